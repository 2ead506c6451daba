/*
 * A playback-search setup screen: the user picks a channel, a record type and a date, and each
 * choice is held in the shared Global.currentNVRInfo.mSearchRecord. initControl fills in defaults
 * wherever that shared record holds -1 or null, and copies the values into the labels. Two
 * full-screen popups feed channel and type taps back into onClick, and the date comes back from
 * CalendarSetActivity through onActivityResult. The search button checks that the three labels are
 * non-empty, resets PlaybackSearchFragment's static state, stores the channel, sets isSearch and
 * finishes. The back key, the navigate-left button and the search button each set Global.isSkip to
 * ESkip.MyNVRSetActivity.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Constant;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.fsenum.ERecordType;
import com.zendevo.foscamnvr.fsenum.ESkip;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;

@SuppressLint("CutPasteId")
public class ChoseDatePlayBackActivity extends BaseActivity implements OnClickListener 
{
    
	private static final String TAG = ChoseDatePlayBackActivity.class.getSimpleName();
	
    private LinearLayout ll_chose_date_playback_all = null; 
    
    private RelativeLayout rl_chose_channel_pop = null; 
    
    private TextView tv_chose_channel = null;
    
    private Button btn_start_search_record = null;
    
    private  PopupWindow channelPopWindow = null;
    
    /**
     * Arrays are sized by Global.MAX_CHANNELS, but showChoseChannelPop fills indexes 0 to 8 by
     * fixed ids, so MAX_CHANNELS must be at least 9. Entries stay null until the channel popup is
     * first shown.
     */
    private TextView[] tv_channel = new TextView[Global.MAX_CHANNELS];
    
    private ImageView[] iv_arrow_channel = new ImageView[Global.MAX_CHANNELS];
    
    private View[] view_channel_line = new View[Global.MAX_CHANNELS];
    
    private RelativeLayout rl_chose_channel = null;
    
    private TextView tv_search_date = null;
    
    private RelativeLayout rl_search_date = null;
    
    private RelativeLayout rl_record_type = null;
    
    /**
     * Zero-based channel index picked in this screen. It is copied into the shared search record
     * only when the search button passes validation.
     */
    private int choseChannel = 0;
    
    private PopupWindow recordTypePopWindow = null;
    
    private TextView tv_all_record = null;
    
    private TextView tv_normal_record = null;
    
    private TextView tv_alert_record = null;

    
    /**
     * Index 0 is the all-records arrow, 1 the normal-records arrow and 2 the alarm-records arrow,
     * the same numbering that checkRecordType and the onClick record cases use.
     */
    private ImageView[] iv_arrow_record = new ImageView[3];
    
    private TextView tv_record_type = null;
    
    private RelativeLayout rl_chose_record_type = null;

    /**
     * Static, so it outlives this activity instance. It is set true only on a validated search,
     * and nothing in this class sets it back to false.
     */
    public static boolean isClickSearch = false;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initControl, because every findViewById there resolves
        // against it.
        setContentView(R.layout.chose_date_playback_activity);
        
        initControl();
    }

	private void initControl() {
        findViewById(R.id.navigate_left).setOnClickListener(this);
        
    	TextView navigate_title = (TextView) findViewById(R.id.navigate_title);
    	navigate_title.setText(getResources().getString(R.string.playback_search));
    	tv_record_type = (TextView) findViewById(R.id.tv_record_type);
    	rl_chose_channel = (RelativeLayout) findViewById(R.id.rl_chose_channel);
    	rl_chose_channel.setOnClickListener(this);
    	rl_search_date = (RelativeLayout) findViewById(R.id.rl_search_date);
    	rl_search_date.setOnClickListener(this);
    	ll_chose_date_playback_all = (LinearLayout) findViewById(R.id.ll_chose_date_playback_all);
    	tv_chose_channel = (TextView) findViewById(R.id.tv_chose_channel);
    	btn_start_search_record = (Button) findViewById(R.id.btn_start_search_record);
    	btn_start_search_record.setOnClickListener(this);
    	tv_search_date = (TextView) findViewById(R.id.tv_search_date);
    	rl_record_type = (RelativeLayout) findViewById(R.id.rl_record_type);
    	rl_record_type.setOnClickListener(this);
    	// A channel of -1 means none chosen yet. Channel 1 is shown, and index 0 is written back
    	// so later readers see a real index; the choseChannel field already starts at 0, so the
    	// two agree.
    	if (Global.currentNVRInfo.mSearchRecord.search_record_channel == -1) {
    	    tv_chose_channel.setText(R.string.channel_1);
    	    Global.currentNVRInfo.mSearchRecord.search_record_channel = 0;
		}else {
			// A saved index both sets the label text and becomes the selection that the channel
			// popup will mark with its arrow.
			choseChannel (Global.currentNVRInfo.mSearchRecord.search_record_channel);
			choseChannel = Global.currentNVRInfo.mSearchRecord.search_record_channel;
		}
    	// A recordType of -1 means unset and defaults to RECORD_ALL, which is written back into
    	// the shared record.
    	if (Global.currentNVRInfo.mSearchRecord.recordType == -1) {
    		tv_record_type.setText(R.string.record_all);
    		Global.currentNVRInfo.mSearchRecord.recordType = ERecordType.RECORD_ALL.getValue();
    	}else {
    		// Normal is stored as RECORD_MANUAL plus RECORD_SCHEDULE, and alarm as RECORD_MOTION
    		// plus RECORD_IOALARM. A stored value matching none of the three leaves the label at
    		// its layout text.
    		if (Global.currentNVRInfo.mSearchRecord.recordType == ERecordType.RECORD_ALL.getValue()) {
    			tv_record_type.setText(R.string.record_all);
        		
        	}else if (Global.currentNVRInfo.mSearchRecord.recordType == 
        	        ERecordType.RECORD_MANUAL.getValue()+ERecordType.RECORD_SCHEDULE.getValue()) {
        		tv_record_type.setText(R.string.record_normal);
        	}else if (Global.currentNVRInfo.mSearchRecord.recordType == 
        	        ERecordType.RECORD_MOTION.getValue()+ERecordType.RECORD_IOALARM.getValue()) {
        		tv_record_type.setText(R.string.record_alarm);
        	}
		}
    	// A null date defaults to today's date from DateAndTimeUtils and is stored back, so the
    	// label is never filled from null.
    	if (Global.currentNVRInfo.mSearchRecord.search_record_date == null) {
    	    Global.currentNVRInfo.mSearchRecord.search_record_date = DateAndTimeUtils.getTodayDate();
		}
    	tv_search_date.setText(Global.currentNVRInfo.mSearchRecord.search_record_date);
    	// Cleared each time the screen opens, so the shared record signals a search only after the
    	// search button sets it true again.
    	Global.currentNVRInfo.mSearchRecord.isSearch = false;
    	
    }
	
	/**
	 * Inflates a new chose_channel view on each call but creates the PopupWindow only when none is
	 * held. Because hideChoseChannelPop nulls the field, a popup closed through it is rebuilt on
	 * the next call.
	 */
	private void showChoseChannelPop() {
        if (null == null) {
        	LayoutInflater mLayoutInflater = null;
        	if(mLayoutInflater == null) mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View choseView = mLayoutInflater.inflate(R.layout.chose_channel, null, true);
			choseView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideChoseChannelPop();
				}
			});
			if (channelPopWindow == null) {
			    channelPopWindow = new PopupWindow(choseView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,true);
			}
			
			channelPopWindow.setAnimationStyle(R.style.AnimFade);
			channelPopWindow.setOutsideTouchable(true);
			channelPopWindow.setFocusable(false);
			
			// Centered over the activity's root layout, which must already be laid out, as it is
			// once the user can tap the row.
			channelPopWindow.showAtLocation(ll_chose_date_playback_all, Gravity.CENTER, 0, 0);

			tv_channel[0] = (TextView) choseView.findViewById(R.id.tv_channel_1);
			tv_channel[1] = (TextView) choseView.findViewById(R.id.tv_channel_2);
			tv_channel[2] = (TextView) choseView.findViewById(R.id.tv_channel_3);
			tv_channel[3] = (TextView) choseView.findViewById(R.id.tv_channel_4);
            tv_channel[4] = (TextView) choseView.findViewById(R.id.tv_channel_5);
            tv_channel[5] = (TextView) choseView.findViewById(R.id.tv_channel_6);
            tv_channel[6] = (TextView) choseView.findViewById(R.id.tv_channel_7);
            tv_channel[7] = (TextView) choseView.findViewById(R.id.tv_channel_8);
            tv_channel[8] = (TextView) choseView.findViewById(R.id.tv_channel_9);
			// Each channel row uses this activity as its listener, so taps arrive at the
			// tv_channel_N cases in onClick.
			tv_channel[0].setOnClickListener(this);
			tv_channel[1].setOnClickListener(this);
			tv_channel[2].setOnClickListener(this);
			tv_channel[3].setOnClickListener(this);
			tv_channel[4].setOnClickListener(this);
            tv_channel[5].setOnClickListener(this);
            tv_channel[6].setOnClickListener(this);
            tv_channel[7].setOnClickListener(this);
            tv_channel[8].setOnClickListener(this);
            
            iv_arrow_channel[0] = (ImageView) choseView.findViewById(R.id.iv_arrow_channel_1);
            iv_arrow_channel[1] = (ImageView) choseView.findViewById(R.id.iv_arrow_channel_2);
            iv_arrow_channel[2] = (ImageView) choseView.findViewById(R.id.iv_arrow_channel_3);
            iv_arrow_channel[3] = (ImageView) choseView.findViewById(R.id.iv_arrow_channel_4);
            iv_arrow_channel[4] = (ImageView) choseView.findViewById(R.id.iv_arrow_channel_5);
            iv_arrow_channel[5] = (ImageView) choseView.findViewById(R.id.iv_arrow_channel_6);
            iv_arrow_channel[6] = (ImageView) choseView.findViewById(R.id.iv_arrow_channel_7);
            iv_arrow_channel[7] = (ImageView) choseView.findViewById(R.id.iv_arrow_channel_8);
            iv_arrow_channel[8] = (ImageView) choseView.findViewById(R.id.iv_arrow_channel_9);

            view_channel_line[0] = choseView.findViewById(R.id.v_chose_channel_line_1);
            view_channel_line[1] = choseView.findViewById(R.id.v_chose_channel_line_2);
            view_channel_line[2] = choseView.findViewById(R.id.v_chose_channel_line_3);
            view_channel_line[3] = choseView.findViewById(R.id.v_chose_channel_line_4);
            view_channel_line[4] = choseView.findViewById(R.id.v_chose_channel_line_5);
            view_channel_line[5] = choseView.findViewById(R.id.v_chose_channel_line_6);
            view_channel_line[6] = choseView.findViewById(R.id.v_chose_channel_line_7);
            view_channel_line[7] = choseView.findViewById(R.id.v_chose_channel_line_8);
            view_channel_line[8] = choseView.findViewById(R.id.v_chose_channel_line_9);
            
            if(Global.currentNVRInfo != null)
            {
                // mediaType serves as the channel count: rows 0 to mediaType-1 are made visible
                // and the others keep their layout visibility. It must not exceed 9, because only
                // indexes 0 to 8 are filled.
                for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
                    tv_channel[i].setVisibility(View.VISIBLE);
                    view_channel_line[i].setVisibility(View.VISIBLE);
                }
            }
			
			// A tap on the popup's background container closes it without changing the selection.
			rl_chose_channel_pop = (RelativeLayout) choseView.findViewById(R.id.rl_chose_channel_pop);
			rl_chose_channel_pop.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideChoseChannelPop();
				}
			});
		}
        // Runs after the arrow lookups so the arrow for the current choseChannel is shown as the
        // popup opens.
        checkChoseChannel(choseChannel);
    }
	
	
	/**
	 * 
	 * 方法描述:  勾出用户已选中的通道
	 * @param num
	 */
	private void checkChoseChannel(int num)
	{
        // Checks 8 arrows, or 9 when mediaType is exactly 9. For example, with mediaType 4 and num
        // 2, indexes 0 to 7 are visited, only arrow 2 is shown, and arrow 8 is left untouched.
        int _num = 8;
        if(Global.currentNVRInfo != null && Global.currentNVRInfo.mediaType == 9) {
            _num = 9;
        }
        
		for (int i = 0; i < _num; i++) {
		    // The null check covers calls made before any popup has filled the array.
		    if(iv_arrow_channel[i] != null) {
    			if (i == num) {
    				iv_arrow_channel[i].setVisibility(ImageView.VISIBLE);
    			} else {
    				iv_arrow_channel[i].setVisibility(ImageView.GONE);
    			}
		    }
		}
	}
	
	/**
	 * 
	 * 方法描述: 设置所选通道的显示文字
	 * @param channel
	 */
	private void choseChannel (int channel) {
		
		// Maps index 0 to 8 onto channel_1 to channel_9. Any other value leaves the label
		// unchanged.
		switch (channel) {
		case 0:
			tv_chose_channel.setText(R.string.channel_1);
			break;
		case 1:
			tv_chose_channel.setText(R.string.channel_2);
			break;
		case 2:
			tv_chose_channel.setText(R.string.channel_3);
			break;
		case 3:
			tv_chose_channel.setText(R.string.channel_4);
			break;
		case 4:
            tv_chose_channel.setText(R.string.channel_5);
            break;
        case 5:
            tv_chose_channel.setText(R.string.channel_6);
            break;
        case 6:
            tv_chose_channel.setText(R.string.channel_7);
            break;
        case 7:
            tv_chose_channel.setText(R.string.channel_8);
            break;
        case 8:
            tv_chose_channel.setText(R.string.channel_9);
            break;

		default:
			break;
		}
	}
	
	private void hideChoseChannelPop() {
		if (channelPopWindow != null) {
			// Dismisses the popup and drops the reference, so the next showChoseChannelPop builds
			// a fresh popup around a newly inflated view.
			channelPopWindow.dismiss();
			channelPopWindow = null;
		}
	}
	
	
	@SuppressLint("CutPasteId")
	private void showChoseDatePop() {
		 if (null == null) {
			 	LayoutInflater mLayoutInflater = null;
	        	if(mLayoutInflater == null) mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each channel case updates the arrows, the field and the label, then closes the popup.
		// The shared search record is not touched until the search button is pressed.
		case R.id.tv_channel_1:
			checkChoseChannel(0);
			choseChannel = 0;
			tv_chose_channel.setText(R.string.channel_1);
			hideChoseChannelPop();
			break;
		case R.id.tv_channel_2:
			checkChoseChannel(1);
			choseChannel = 1;
			tv_chose_channel.setText(R.string.channel_2);
			hideChoseChannelPop();
			break;
		case R.id.tv_channel_3:
			checkChoseChannel(2);
			choseChannel = 2;
			tv_chose_channel.setText(R.string.channel_3);
			hideChoseChannelPop();
			break;
		case R.id.tv_channel_4:
			checkChoseChannel(3);
			choseChannel = 3;
			tv_chose_channel.setText(R.string.channel_4);
			hideChoseChannelPop();
			break;
		case R.id.tv_channel_5:
            checkChoseChannel(4);
            choseChannel = 4;
            tv_chose_channel.setText(R.string.channel_5);
            hideChoseChannelPop();
            break;
        case R.id.tv_channel_6:
            checkChoseChannel(5);
            choseChannel = 5;
            tv_chose_channel.setText(R.string.channel_6);
            hideChoseChannelPop();
            break;
        case R.id.tv_channel_7:
            checkChoseChannel(6);
            choseChannel = 6;
            tv_chose_channel.setText(R.string.channel_7);
            hideChoseChannelPop();
            break;
        case R.id.tv_channel_8:
            checkChoseChannel(7);
            choseChannel = 7;
            tv_chose_channel.setText(R.string.channel_8);
            hideChoseChannelPop();
            break;
        case R.id.tv_channel_9:
            checkChoseChannel(8);
            choseChannel = 8;
            tv_chose_channel.setText(R.string.channel_9);
            hideChoseChannelPop();
            break;
		case R.id.rl_chose_channel:
			showChoseChannelPop();
			break;
		case R.id.rl_record_type:
			showChoseRecordType();
			break;
		case R.id.rl_search_date:
			// Started with request code 1, but onActivityResult acts on result code 2 alone and
			// ignores the request code.
			Intent intent = new Intent(this, CalendarSetActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_start_search_record:
		    // Set before validation, so the flag changes even when a tip is shown and the screen
		    // stays open.
		    Global.isSkip = ESkip.MyNVRSetActivity;
			// Checks the labels in order: channel, then record type, then date. Only the first
			// empty one produces a tip.
			if (tv_chose_channel != null && !TextUtils.isEmpty(tv_chose_channel.getText().toString())) {
				
				if (tv_record_type != null && !TextUtils.isEmpty(tv_record_type.getText().toString())) {
					
					if (tv_search_date != null && !TextUtils.isEmpty(tv_search_date.getText().toString())) {
					    Global.currentNVRInfo.mSearchRecord.isPlayBackOffLine = false;
						Global.currentNVRInfo.mSearchRecord.isSearch = true;
						isClickSearch = true;
						// Resets PlaybackSearchFragment's static playback position and frame time,
						// and empties its cached record list and maps, so the next search starts
						// without old results. The null checks cover collections that were never
						// created.
						PlaybackSearchFragment.PLAYEXACTLYVALUE = 0;
    					PlaybackSearchFragment.CURRENTPLAYTIME = 0;
    					PlaybackSearchFragment.frameTime = 0;
    					if (PlaybackSearchFragment.recordArrayList != null)  PlaybackSearchFragment.recordArrayList.clear();
                        if (PlaybackSearchFragment.RECOED_MAP != null) PlaybackSearchFragment.RECOED_MAP.clear();
                        if (PlaybackSearchFragment.ALARM_RECOED_MAP != null) PlaybackSearchFragment.ALARM_RECOED_MAP.clear();
						// The channel is committed only here; the record type and date were
						// already written to the shared record when they were picked.
						Global.currentNVRInfo.mSearchRecord.search_record_channel = choseChannel;
						finish();
					}else {
						Tip.show(this, R.string.no_chose_start_time);
					}
				}else {
					Tip.show(this, R.string.no_chose_record_type);
				}
			}else {
				Tip.show(this, R.string.no_chose_channel);
			}
			break;
		// Unlike the channel cases, the record type cases write the shared record at once, so
		// picking a type is kept even if the user then backs out.
		case R.id.tv_all_record:
			checkRecordType(0);
			Global.currentNVRInfo.mSearchRecord.recordType = ERecordType.RECORD_ALL.getValue();
			tv_record_type.setText(R.string.record_all);
			hideChoseRecordType();
			break;
		case R.id.tv_normal_record:
			checkRecordType(1);
			Global.currentNVRInfo.mSearchRecord.recordType = ERecordType.RECORD_MANUAL.getValue()+ERecordType.RECORD_SCHEDULE.getValue();
			tv_record_type.setText(R.string.record_normal);
			hideChoseRecordType();
			break;
		case R.id.tv_alert_record:
			checkRecordType(2);
			Global.currentNVRInfo.mSearchRecord.recordType = ERecordType.RECORD_MOTION.getValue()+ERecordType.RECORD_IOALARM.getValue();
			tv_record_type.setText(R.string.record_alarm);
			hideChoseRecordType();
			break;
		// Leaving through the navigate-left button sets the same skip flag as onBackPressed.
		case R.id.navigate_left:
		    Global.isSkip = ESkip.MyNVRSetActivity;
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 carries a date; any other result leaves the date as it was.
		if (resultCode == 2) {
			onActivityGetDate(data);
		}
	}
	
	private void onActivityGetDate (Intent data) {
		// A null Intent is ignored. A missing date extra falls back to the current time, formatted
		// by getRecodeCurrentDate, and is written both to the label and to the shared record.
		if (data != null) {
			String ymd = data.getStringExtra(Constant.CALENDAR_CLICK_DATE);
			if(ymd==null){
				ymd = DateAndTimeUtils.getRecodeCurrentDate(System.currentTimeMillis());
			}
			tv_search_date.setText(ymd);
			Global.currentNVRInfo.mSearchRecord.search_record_date = ymd;
		}
	}
	
	/**
	 * 显示录像类型选择弹出框
	 */
	private void showChoseRecordType() {
		if (null == null) {
			LayoutInflater mLayoutInflater = null;
        	if(mLayoutInflater == null) mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        	final View choseView = mLayoutInflater.inflate(R.layout.chose_record_type, null, true);
    		// Same reuse rule as the channel popup: a held popup is kept, while the views and
    		// arrows are looked up again from the newly inflated layout.
    		if (recordTypePopWindow == null) {
    		    recordTypePopWindow = new PopupWindow(choseView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,true);
    		}
			tv_all_record = (TextView) choseView.findViewById(R.id.tv_all_record);
			tv_all_record.setOnClickListener(this);
			tv_normal_record = (TextView) choseView.findViewById(R.id.tv_normal_record);
			tv_normal_record.setOnClickListener(this);
			tv_alert_record = (TextView) choseView.findViewById(R.id.tv_alert_record);
			tv_alert_record.setOnClickListener(this);
			
			iv_arrow_record[0] = (ImageView) choseView.findViewById(R.id.iv_arrow_all_record);
			iv_arrow_record[1] = (ImageView) choseView.findViewById(R.id.iv_arrow_normal_record);
			iv_arrow_record[2] = (ImageView) choseView.findViewById(R.id.iv_arrow_alert_record);
			// Marks the arrow for the shared recordType by the same sums used in initControl. An
			// unmatched value leaves all three arrows at their layout visibility.
			if (Global.currentNVRInfo.mSearchRecord.recordType == ERecordType.RECORD_ALL.getValue()) {
				checkRecordType(0);
			}else if (Global.currentNVRInfo.mSearchRecord.recordType == 
			        ERecordType.RECORD_MANUAL.getValue()+ERecordType.RECORD_SCHEDULE.getValue()) {
				checkRecordType(1);
			}else if (Global.currentNVRInfo.mSearchRecord.recordType == 
			        ERecordType.RECORD_MOTION.getValue()+ERecordType.RECORD_IOALARM.getValue()) {
				checkRecordType(2);
			}
			rl_chose_record_type = (RelativeLayout) choseView.findViewById(R.id.rl_chose_record_type);
			rl_chose_record_type.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideChoseRecordType();
				}
			});
			recordTypePopWindow.setAnimationStyle(R.style.AnimFade);
			recordTypePopWindow.setOutsideTouchable(true);
			recordTypePopWindow.setFocusable(false);
			
			recordTypePopWindow.showAtLocation(ll_chose_date_playback_all, Gravity.CENTER, 0, 0);
			
			// A tap anywhere on the popup's root view closes it, just as a tap on its container
			// does.
			choseView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideChoseRecordType();
				}
			});
		}
	}
	
	private void checkRecordType(int num)
	{
		// Shows arrow num and hides the other two; for example, num 1 shows the normal arrow and
		// hides arrows 0 and 2. A num outside 0 to 2 hides all three, and null entries from a
		// popup never shown are skipped.
		for (int i = 0; i < 3; i++) {
			if(iv_arrow_record[i] != null) {
			    if (i == num) {
    				iv_arrow_record[i].setVisibility(ImageView.VISIBLE);
    			} else {
    				iv_arrow_record[i].setVisibility(ImageView.GONE);
    			}
		    }
		}
	}
	
	@Override
	public void onBackPressed() {
		// The flag is set after super.onBackPressed, matching the other two ways of leaving the
		// screen.
		super.onBackPressed();
		Global.isSkip = ESkip.MyNVRSetActivity;
	}
	
	/**隐藏录像类型选择弹出框*/
	private void hideChoseRecordType() {
		if (recordTypePopWindow != null) {
			// Dropping the reference after dismiss makes the next showChoseRecordType create a new
			// popup.
			recordTypePopWindow.dismiss();
			recordTypePopWindow = null;
		}
	}
}
