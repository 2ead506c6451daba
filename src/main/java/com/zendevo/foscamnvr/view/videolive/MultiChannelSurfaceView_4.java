/*
 * Shows channels four to a page: each ViewPager page is a video_surface_four layout with four
 * surfaces, and vsf_play is a flat list in which channel index = page*4 + slot. initControl builds
 * the pages for Global.currentNVRInfo.mediaType channels. notifyDataSetChanged adds or removes
 * pages, keeping removed pages in cacheView for reuse, binds tag, refresh image and listeners for
 * each active channel, and hides the unused slots on the last page. onPageSelected highlights the
 * first channel of the chosen page through showRect.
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
 *          四个通道 View
 */
public class MultiChannelSurfaceView_4 extends BaseMultiChannelSurfaceView {

    private static String TAG = "BaseMultiChannelSurfaceView_4";

    public MultiChannelSurfaceView_4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiChannelSurfaceView_4(Context context) {
        super(context);
    }

    @Override
    protected void initControl() {
        LayoutInflater.from(getContext()).inflate(R.layout.multi_channel_surface_view_4, this, true);
        ui_scroll_layout = (ViewPager) findViewById(R.id.ui_scroll_layout_4);
        ui_scroll_layout.setOnPageChangeListener(this);

        super.initControl();

        // 四通道
        int scrNumber = SystemUtil.calcAllScreen(Global.currentNVRInfo.mediaType, EMediaType.FOUR_CHANNELS.getValue());

        for (int i = 0; i < scrNumber; i++) {
            View view = View.inflate(getContext(), R.layout.video_surface_four, null);
            screenView.add(view);

            // num is the first channel index on page i; adding at num appends because the earlier
            // pages have already filled 0..num-1.
            int num = i * 4;
            vsf_play.add(num, (VideoSurfaceRelativeLayout) view.findViewById(R.id.vsrl_four_channels_temp_0));
            vsf_play.add(num+1, (VideoSurfaceRelativeLayout) view.findViewById(R.id.vsrl_four_channels_temp_1));
            vsf_play.add(num+2, (VideoSurfaceRelativeLayout) view.findViewById(R.id.vsrl_four_channels_temp_2));
            vsf_play.add(num+3, (VideoSurfaceRelativeLayout) view.findViewById(R.id.vsrl_four_channels_temp_3));
        }
        ui_scroll_layout.setAdapter(vpAdapter);
    }



    public void notifyDataSetChanged() {
        int scrNumber = SystemUtil.calcAllScreen(Global.currentNVRInfo.mediaType, EMediaType.FOUR_CHANNELS.getValue());
        // Removed pages go last first into cacheView, and their surfaces stay in vsf_play.
        if (scrNumber < screenView.size()) {
            for(int i= screenView.size()-1;i >= scrNumber;i--){
                cacheView.add(screenView.remove(i));
            }
        } else if (scrNumber > screenView.size()) {
            for (int i = screenView.size(); i < scrNumber; i++) {
                int num = i * 4;
                View view = null;
                // Cached pages are reused from the front. Example: going from 3 pages to 1 leaves
                // cacheView = [page2, page1], so growing back to 2 puts page2 at position 1 and
                // writes its surfaces into slots 4–7.
                if(cacheView.size()> 0){
                    view = cacheView.remove(0);
                }else{
                    view = View.inflate(getContext(),R.layout.video_surface_four,null);
                }
                screenView.add(view);

                // set overwrites a slot that a dropped page left in vsf_play, and add appends when
                // the slot is new.
                if(num < vsf_play.size()){
                    vsf_play.set(num,(VideoSurfaceRelativeLayout)view.findViewById(R.id.vsrl_four_channels_temp_0));
                }else{
                    vsf_play.add(num,(VideoSurfaceRelativeLayout)view.findViewById(R.id.vsrl_four_channels_temp_0));
                }
                if(num+1 < vsf_play.size()){
                    vsf_play.set(num+1,(VideoSurfaceRelativeLayout)view.findViewById(R.id.vsrl_four_channels_temp_1));
                }else{
                    vsf_play.add(num+1,(VideoSurfaceRelativeLayout)view.findViewById(R.id.vsrl_four_channels_temp_1));
                }
                if(num+2 < vsf_play.size()){
                    vsf_play.set(num+2,(VideoSurfaceRelativeLayout)view.findViewById(R.id.vsrl_four_channels_temp_2));
                }else{
                    vsf_play.add(num+2,(VideoSurfaceRelativeLayout)view.findViewById(R.id.vsrl_four_channels_temp_2));
                }
                if(num+3 < vsf_play.size()){
                    vsf_play.set(num+3,(VideoSurfaceRelativeLayout)view.findViewById(R.id.vsrl_four_channels_temp_3));
                }else{
                    vsf_play.add(num+3,(VideoSurfaceRelativeLayout)view.findViewById(R.id.vsrl_four_channels_temp_3));
                }

            }
        }

        // Only the first mediaType slots are bound; each gets its channel index as tag and the
        // four-channel refresh image.
        for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {

            if (vsf_play.get(i) != null) {
                vsf_play.get(i).setTag(new Integer(i));
                vsf_play.get(i).setRefreshImg(EMediaType.FOUR_CHANNELS.getValue());
                vsf_play.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
            }


            vsf_play.get(i).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The tag is compared with the current mediaType on each event, so a slot past
                    // the channel count neither highlights, notifies nor feeds gestureDetector,
                    // yet ACTION_DOWN still toggles the controls. Exceptions are caught and
                    // printed so the touch still returns true.
                    int index = (Integer) v.getTag();
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        try {
                            if(index < Global.currentNVRInfo.mediaType) {
                                showRect(index);
                                if (mOnClickMultiChannelListener != null) {
                                    mOnClickMultiChannelListener.onClickMultiChannel(MultiChannelSurfaceView_4.this, index);
                                }
                            }
                            mBaseVideoLiveActivity.controlViewShowHide();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if(index < Global.currentNVRInfo.mediaType){
                        gestureDetector.onTouchEvent(event);
                    }
                    return true;
                }
            });
        }

        // Slots from mediaType up to scrNumber*4 sit on the last page with no channel and are
        // hidden. Example: 6 channels on 2 pages hides slots 6 and 7.
        if(vsf_play != null && Global.currentNVRInfo.mediaType < scrNumber * 4){
            for(int i = Global.currentNVRInfo.mediaType; i < scrNumber*4; i++){
                if(vsf_play.get(i) != null){
                    vsf_play.get(i).setAllViewGONE();
                }
            }
        }

        if(vpAdapter != null) {
            vpAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageSelected(int mCurScreen) {
        super.onPageSelected(mCurScreen);
        // The highlighted index comes from the chosen index of rg_index_control_play, not from
        // mCurScreen. Example: chosen index 1 highlights channel 4, the first slot on the second
        // page.
        showRect(EMediaType.FOUR_CHANNELS.getValue() * mBaseVideoLiveActivity.rg_index_control_play.getChoseIndex());
    }
}
