/*
 * Shows channels nine to a page: each ViewPager page is a video_surface_nine layout with nine
 * surfaces, and vsf_play is a flat list in which channel index = page*9 + slot. initControl
 * inflates the pages for Global.currentNVRInfo.mediaType channels. notifyDataSetChanged drops or
 * inflates pages so that vsf_play grows and shrinks nine entries at a time, then binds tag,
 * refresh image and touch handling for each active channel and hides the unused slots on the last
 * page. onPageSelected highlights the first channel of the chosen page.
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
import com.zendevo.foscamnvr.fsenum.EMediaType;
import com.zendevo.foscamnvr.userwidget.VideoSurfaceRelativeLayout;
import com.zendevo.foscamnvr.util.SystemUtil;

/**
 *
 *          视频播放控制 View
 *
 *          9个通道装滚动条
 */
public class MultiChannelSurfaceView_9 extends BaseMultiChannelSurfaceView {

    private static String TAG = "BaseMultiChannelSurfaceView_9";
    /**
     * Holds the last page inflated by initControl; it is only read inside that loop.
     */
    private View mView = null;



    public MultiChannelSurfaceView_9(Context context) {
        super(context);
    }

    public MultiChannelSurfaceView_9(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initControl() {
        LayoutInflater.from(getContext()).inflate(R.layout.multi_channel_surface_view_9, this, true);
        ui_scroll_layout = (ViewPager) findViewById(R.id.ui_scroll_layout_9);
        ui_scroll_layout.setOnPageChangeListener(this);

        super.initControl();

        // 九通道
        int scrNumber = SystemUtil.calcAllScreen(Global.currentNVRInfo.mediaType, EMediaType.NINE_CHANNELS.getValue());
        for(int i=0;i<scrNumber;i++){
            mView = View.inflate(getContext(),R.layout.video_surface_nine,null);
            screenView.add(mView);
            if(mView != null) {
                // num = i*9 equals vsf_play.size() at this point, so each add appends in slot
                // order.
                int num = i * 9;
                vsf_play.add(num, (VideoSurfaceRelativeLayout) mView.findViewById(R.id.vsf_play_nine_channels_0));
                vsf_play.add(num+1, (VideoSurfaceRelativeLayout) mView.findViewById(R.id.vsf_play_nine_channels_1));
                vsf_play.add(num+2, (VideoSurfaceRelativeLayout) mView.findViewById(R.id.vsf_play_nine_channels_2));
                vsf_play.add(num+3, (VideoSurfaceRelativeLayout) mView.findViewById(R.id.vsf_play_nine_channels_3));
                vsf_play.add(num+4, (VideoSurfaceRelativeLayout) mView.findViewById(R.id.vsf_play_nine_channels_4));
                vsf_play.add(num+5, (VideoSurfaceRelativeLayout) mView.findViewById(R.id.vsf_play_nine_channels_5));
                vsf_play.add(num+6, (VideoSurfaceRelativeLayout) mView.findViewById(R.id.vsf_play_nine_channels_6));
                vsf_play.add(num+7, (VideoSurfaceRelativeLayout) mView.findViewById(R.id.vsf_play_nine_channels_7));
                vsf_play.add(num+8, (VideoSurfaceRelativeLayout) mView.findViewById(R.id.vsf_play_nine_channels_8));
            }
        }
        ui_scroll_layout.setAdapter(vpAdapter);
    }

    public void notifyDataSetChanged() {
        int scrNumber = SystemUtil.calcAllScreen(Global.currentNVRInfo.mediaType, EMediaType.NINE_CHANNELS.getValue());
        // Pages are dropped without a cache, unlike in the four-channel view, and their surfaces
        // with them, so that a page added later inserts its surfaces at page*9.
        if( scrNumber < screenView.size()){
            for(int i=screenView.size()-1;i>=scrNumber;i--){
                screenView.remove(i);
                // Example: going from 3 pages to 1 clears 18–26 at i = 2, then 9–17 at i = 1,
                // leaving 0–8. Math.min keeps the sublist in range if vsf_play holds fewer than a
                // full last page.
                vsf_play.subList(i * 9, Math.min(vsf_play.size(), i * 9 + 9)).clear();
            }
        }else if( scrNumber > screenView.size()){
            for(int i=screenView.size();i< scrNumber; i++) {
                View view = View.inflate(getContext(), R.layout.video_surface_nine, null);
                screenView.add(view);
                if (view != null) {
                    // After a shrink the list again ends exactly at page*9, so these adds append.
                    int num = i * 9;
                    vsf_play.add(num, (VideoSurfaceRelativeLayout) view.findViewById(R.id.vsf_play_nine_channels_0));
                    vsf_play.add(num + 1, (VideoSurfaceRelativeLayout) view.findViewById(R.id.vsf_play_nine_channels_1));
                    vsf_play.add(num + 2, (VideoSurfaceRelativeLayout) view.findViewById(R.id.vsf_play_nine_channels_2));
                    vsf_play.add(num + 3, (VideoSurfaceRelativeLayout) view.findViewById(R.id.vsf_play_nine_channels_3));
                    vsf_play.add(num + 4, (VideoSurfaceRelativeLayout) view.findViewById(R.id.vsf_play_nine_channels_4));
                    vsf_play.add(num + 5, (VideoSurfaceRelativeLayout) view.findViewById(R.id.vsf_play_nine_channels_5));
                    vsf_play.add(num + 6, (VideoSurfaceRelativeLayout) view.findViewById(R.id.vsf_play_nine_channels_6));
                    vsf_play.add(num + 7, (VideoSurfaceRelativeLayout) view.findViewById(R.id.vsf_play_nine_channels_7));
                    vsf_play.add(num + 8, (VideoSurfaceRelativeLayout) view.findViewById(R.id.vsf_play_nine_channels_8));
                }
            }
        }
        // Only the first mediaType slots are bound; each gets its channel index as tag and the
        // nine-channel refresh image.
        for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {

            if (vsf_play.get(i) != null) {

                vsf_play.get(i).setTag(new Integer(i));

                vsf_play.get(i).setRefreshImg(EMediaType.NINE_CHANNELS.getValue());

                vsf_play.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });

            }


            vsf_play.get(i).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The channel index is checked against the current mediaType on each event, so
                    // a slot past the channel count neither highlights, notifies nor feeds
                    // gestureDetector, yet ACTION_DOWN still toggles the controls.
                    int tempcurrChannel = (Integer) v.getTag();

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if(tempcurrChannel < Global.currentNVRInfo.mediaType) {
                            showRect(tempcurrChannel);
                            if (mOnClickMultiChannelListener != null) {
                                mOnClickMultiChannelListener.onClickMultiChannel(MultiChannelSurfaceView_9.this, tempcurrChannel);
                            }
                        }
                        mBaseVideoLiveActivity.controlViewShowHide();
                    }
                    if(tempcurrChannel < Global.currentNVRInfo.mediaType) {
                        gestureDetector.onTouchEvent(event);
                    }
                    // Returning true keeps the rest of the gesture coming to this listener.
                    return true;
                }
            });
        }

        // Slots from mediaType up to scrNumber*9 sit on the last page with no channel and are
        // hidden. Example: 10 channels on 2 pages hides slots 10 to 17.
        if(vsf_play != null && Global.currentNVRInfo.mediaType < scrNumber * 9){
            for(int i = Global.currentNVRInfo.mediaType; i < scrNumber*9; i++){
                vsf_play.get(i).setAllViewGONE();
            }
        }

        if(vpAdapter != null) {
            vpAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageSelected(int mCurScreen) {
        super.onPageSelected(mCurScreen);
        // The highlighted index is 9 times the chosen index of rg_index_control_play. Example:
        // chosen index 1 highlights channel 9, the first slot on the second page.
        showRect(EMediaType.NINE_CHANNELS.getValue() * mBaseVideoLiveActivity.rg_index_control_play.getChoseIndex());
    }
}
