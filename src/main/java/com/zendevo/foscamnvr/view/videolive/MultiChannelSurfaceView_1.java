/*
 * Shows one channel per page of a ViewPager, so swiping moves from channel to channel. initControl
 * creates one VideoSurfaceRelativeLayout for each of the Global.currentNVRInfo.mediaType channels,
 * tags each with its channel index, and puts it in both vsf_play and screenView, the page list
 * that vpAdapter serves. A touch on a surface reports its channel to mOnClickMultiChannelListener
 * and toggles the activity's controls. notifyDataSetChanged brings the page list into line with a
 * new mediaType.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.userwidget.VideoSurfaceRelativeLayout;

/**
 *
 *          视频播放控制 View
 *
 *          一个通道
 */
public class MultiChannelSurfaceView_1 extends BaseMultiChannelSurfaceView{

    private static String TAG = "BaseMultiChannelSurfaceView_1";

    public MultiChannelSurfaceView_1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiChannelSurfaceView_1(Context context) {
        super(context);
    }

	@Override
	protected void initControl() {
		LayoutInflater.from(getContext()).inflate(R.layout.multi_channel_surface_view_1, this, true);
        ui_scroll_layout = (ViewPager) findViewById(R.id.ui_scroll_layout_1);
        // This view receives the pager's page events; the four- and nine-channel subclasses
        // override onPageSelected, and this one does not.
        ui_scroll_layout.setOnPageChangeListener(this);

        super.initControl();

        //通道数量
        for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
            vsf_play.add(i,new VideoSurfaceRelativeLayout(getContext()));
            // The tag carries the channel index that the touch listener reads back.
            vsf_play.get(i).setTag(new Integer(i));
            // An empty click listener still marks the view clickable.
            vsf_play.get(i).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v)
                {

                }
            });

            vsf_play.get(i).setOnTouchListener(new OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN reports the channel and toggles the controls, so one tap
                    // notifies once. Every event, moves and up included, goes to gestureDetector,
                    // and returning true keeps the rest of the gesture coming to this listener.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int tempcurrChannel = (Integer) v.getTag();
                        if (mOnClickMultiChannelListener != null) {
                            mOnClickMultiChannelListener
                                    .onClickMultiChannel(MultiChannelSurfaceView_1.this, tempcurrChannel);
                        }
                        mBaseVideoLiveActivity.controlViewShowHide();
                    }
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });

            screenView.add(vsf_play.get(i));
        }
        // The adapter is set after screenView is filled, so the pager sees every page from its
        // first layout.
        ui_scroll_layout.setAdapter(vpAdapter);
	}



    /**
     * Resizes the pages to mediaType. Shrinking only takes surfaces out of screenView, and
     * vsf_play keeps them. Growing starts after the surfaces still shown: a kept surface beyond
     * them is replaced by a new one, and missing indexes are appended.
     */
    public void notifyDataSetChanged() {

        // Example: shrinking from 4 to 1 runs i from 3 down to 1 and removes surfaces 3, 2 and 1
        // from screenView by identity, leaving [s0]. A later grow to 3 runs i = 1, 2, and because
        // vsf_play still has 4 entries both slots get new surfaces; the old one at index 3 is
        // kept.
        if (screenView.size() > Global.currentNVRInfo.mediaType) {
            for (int i = vsf_play.size()-1; i >= Global.currentNVRInfo.mediaType; i--) {
                screenView.remove(vsf_play.get(i));
            }
        }else if(screenView.size() < Global.currentNVRInfo.mediaType){
            for (int i = screenView.size(); i < Global.currentNVRInfo.mediaType; i++) {
                if(i < vsf_play.size()) {
                    vsf_play.set(i,new VideoSurfaceRelativeLayout(getContext()));
                }else{
                    vsf_play.add(i,new VideoSurfaceRelativeLayout(getContext()));
                }
                // New surfaces get the same tag and listeners as in initControl, so a touch
                // reports the right channel.
                vsf_play.get(i).setTag(new Integer(i));
                vsf_play.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {

                    }
                });

                vsf_play.get(i).setOnTouchListener(new OnTouchListener()
                {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            int tempcurrChannel = (Integer) v.getTag();
                            if (mOnClickMultiChannelListener != null) {
                                mOnClickMultiChannelListener
                                        .onClickMultiChannel(MultiChannelSurfaceView_1.this, tempcurrChannel);
                            }
                            mBaseVideoLiveActivity.controlViewShowHide();
                        }
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });
            }
            // screenView is rebuilt from vsf_play[0..mediaType) so that the page order matches the
            // channel index.
            screenView.clear();
            for(int i = 0;i < Global.currentNVRInfo.mediaType;i++){
                screenView.add(vsf_play.get(i));
            }
        }
        // The adapter is told about the change so the pager re-reads its page count.
        if(vpAdapter != null) {
            vpAdapter.notifyDataSetChanged();
        }
	}
}
