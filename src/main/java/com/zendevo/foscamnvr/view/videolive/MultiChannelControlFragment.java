/*
 * Shows the layout picker panel of the live-video screen, which has a close button and three
 * buttons for one, four or nine channels at a time, and marks the button that matches the current
 * layout. Every click goes straight to the host activity, which must be a BaseVideoLiveActivity.
 * onCreateView inflates the panel and wires the buttons through initControl, and each onResume
 * calls showMultiChannel so the marked button follows the activity's channelsNum. showMultiChannel
 * is public, so the activity can also refresh the marks while the panel is showing.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.base.BaseVideoLiveActivity;
import com.zendevo.foscamnvr.fsenum.EMediaType;

/**
 *          视频播放控制多窗口 View
 *
 */
public class MultiChannelControlFragment extends BaseFragment {

    private static final String TAG = "MultiChannelControlFragment";

    /**
     * Root of the inflated panel; initControl looks up every child view through it, so it has to
     * be assigned before initControl runs.
     */
    public View vMultiChannelView = null;

    private TextView tv_one_screen = null;
    private TextView tv_four_screen = null;
    private TextView tv_nine_screen = null;

    private BaseVideoLiveActivity  mBaseVideoLiveActivity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        vMultiChannelView = inflater.inflate(R.layout.multi_channel_control_fragment,container,false);

        initControl();

        return vMultiChannelView;
    }

    private void initControl(){

        // The cast throws ClassCastException if the host activity is not a BaseVideoLiveActivity.
        // The same activity object becomes the listener for all four views below, so its handler
        // can tell them apart only by the view it is passed.
        mBaseVideoLiveActivity = (BaseVideoLiveActivity) getActivity();

        vMultiChannelView.findViewById(R.id.iv_screen_control_close).setOnClickListener(mBaseVideoLiveActivity);

        tv_one_screen = (TextView)vMultiChannelView.findViewById(R.id.tv_one_screen);
        tv_four_screen = (TextView)vMultiChannelView.findViewById(R.id.tv_four_screen);
        tv_nine_screen = (TextView)vMultiChannelView.findViewById(R.id.tv_nine_screen);

        tv_one_screen.setOnClickListener(mBaseVideoLiveActivity);
        tv_four_screen.setOnClickListener(mBaseVideoLiveActivity);
        tv_nine_screen.setOnClickListener(mBaseVideoLiveActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        showMultiChannel();
    }

    /**
     * Exactly one button gets its selected icon and the other two their normal icons. If
     * channelsNum matches none of the three values, no icon changes. mBaseVideoLiveActivity is
     * read before the isAdded check, so this needs onCreateView to have run first.
     */
    public void showMultiChannel(){
        if (mBaseVideoLiveActivity.channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
            if (isAdded()){
                // The arguments are left, top, right, bottom resource ids, and 0 means no
                // drawable, so only the top icon is set.
                tv_one_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.one_screen_seleced,0, 0);
                tv_four_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.full_screen_nor,0, 0);
                tv_nine_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nine_screen_nor,0, 0);
            }
        } else if (mBaseVideoLiveActivity.channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
            if (isAdded()){
                tv_one_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.one_screen_nor,0, 0);
                tv_four_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.full_screen_selected,0, 0);
                tv_nine_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nine_screen_nor,0, 0);
            }
        } else if(mBaseVideoLiveActivity.channelsNum == EMediaType.NINE_CHANNELS.getValue()){
            if (isAdded()){
                tv_one_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.one_screen_nor,0, 0);
                tv_four_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.full_screen_nor,0, 0);
                tv_nine_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nine_screen_selected,0, 0);
            }
        }
    }
}
