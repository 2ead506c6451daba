/*
 * Lets the user search an NVR's recordings for a chosen date, draws them on a timeline and plays
 * the record under the timeline position. The search button opens a date chooser; onResume then
 * either runs a new search or restores the previous position. searchRecordFile runs the native
 * search on Global.es and posts code 2020 to currHandler, which reads the nodes, filters and sorts
 * them through analyseRecodeList, then calls playRecode. Timeline scrub callbacks and
 * updateTimeLine keep the timeline and the host activity's player in step. Playback position, the
 * record list and the maps are static, so they outlive a fragment instance and are read by
 * getNextNode and getTimelineValue.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.sdk.RecordNode;
import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.base.BaseVideoLiveActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.fsenum.ERecordType;
import com.zendevo.foscamnvr.userwidget.TimeLineView;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;
import com.zendevo.foscamnvr.util.NVRMath;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaybackSearchFragment extends BaseFragment
	implements View.OnClickListener, TimeLineView.ScruListener
{

	private static final String TAG="PlaybackSearchFragment";

	/**
	 * Start of current playback, in the units playRecode derives; set to -1 while scrubbing so
	 * updateTimeLine ignores player reports until playRecode or getNextNode sets it again.
	 */
	public static long CURRENTPLAYTIME = 0;
	/**
	 * Last position reported to updateTimeLine; onResume prefers it over CURRENTPLAYTIME when
	 * restoring, and a scrub move resets it to -1.
	 */
	public static long PLAYEXACTLYVALUE = 0;
	/**
	 * When positive, overrides every other value as the position onResume restores.
	 */
	public static long frameTime=0;
	/**
	 * Node last handed to the player by playRecode or advanced to by getNextNode.
	 */
	public static RecordNode CURRENTPLAYNODE = null;

	public View vPlaybackSearch = null;
	private Button btn_playback_search = null;
	public TimeLineView timeline;

	/**
	 * Search window in seconds; analyseRecodeList clamps each node's bounds into it.
	 */
	private long allStartTime;
	private long allEndTime;

	/**
	 * True while the user drags the timeline; blocks player reopening in playRecode and position
	 * updates in updateTimeLine.
	 */
	private boolean isScrubb;

	/**
	 * All valid records keyed by the text stringForTime gives for their start; null means there is
	 * no usable result, which onResume checks before restoring.
	 */
	public static HashMap<String, RecordNode> RECOED_MAP = null;
	/**
	 * Motion and IO-alarm records only, passed with the full map so the timeline can draw them
	 * apart.
	 */
	public static HashMap<String, RecordNode> ALARM_RECOED_MAP = null;

	/**
	 * Record chosen by playRecode; cleared on each scrub move.
	 */
	public RecordNode playNode;
	
	/**
	 * Valid nodes of the last search, left sorted by tmStart by analyseRecodeList; playRecode,
	 * getNextNode and isSearchAvoidEnd index into it relying on that order.
	 */
	public static ArrayList<RecordNode> recordArrayList = new ArrayList<RecordNode>();

	/**搜索视频文件数量*/
	private static final int SEARCH_RECORD_SIZE = 500;

	private TextView tv_playback_file = null;

	/**
	 * Makes onScrubbingSide start playback only once per drag; onScrubbingMove clears it.
	 */
	private boolean isSidePlayed=false;

	/**视频文件的数量*/
	private Integer recordNum = SEARCH_RECORD_SIZE * 10 ;
	
	/**
	 * Host activity, cast in initControl, so the fragment must be hosted by a
	 * BaseVideoLiveActivity.
	 */
	private BaseVideoLiveActivity mBaseVideoLiveActivity;

	private ImageView loading_down;

	private View ly_loading_down;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		this.vPlaybackSearch = inflater.inflate(R.layout.playback_search_fragment, container, false);

		initControl();

		return this.vPlaybackSearch;
	}
	
	/**
	 * Keeps the screen on while this window shows, binds the views and registers this fragment for
	 * button clicks and timeline scrub events.
	 */
	private void initControl()
	{
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mBaseVideoLiveActivity = (BaseVideoLiveActivity) getActivity();
		btn_playback_search = (Button)vPlaybackSearch.findViewById(R.id.btn_playback_search);
		btn_playback_search.setOnClickListener(this);
		
		tv_playback_file = (TextView)vPlaybackSearch.findViewById(R.id.tv_playback_file);
		tv_playback_file.setText("");
		this.timeline = (TimeLineView)vPlaybackSearch.findViewById(R.id.view_timeline);
		this.timeline.setListener(this);
		
		loading_down = (ImageView) vPlaybackSearch.findViewById(R.id.loading_down);
		ly_loading_down = vPlaybackSearch.findViewById(R.id.ly_loading_down);
	}


	/**
	 * Sets the activity's isPlayBack flag before opening the date chooser; returning from it
	 * triggers onResume, which may start the search.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_playback_search:
				mBaseVideoLiveActivity.isPlayBack = true;
				mBaseVideoLiveActivity.startActivity(new Intent(mBaseVideoLiveActivity, ChoseDatePlayBackActivity.class));
				break;
		}
	}
	
	
	/**
	 * Hides the timeline, label and player controls and shows the spinner before searching, so
	 * stale results are not shown while the search runs off the main thread.
	 */
	private void searchRecordFile(String startDateTime, String endDateTime){
		Logs.i(TAG, "searchRecordFile startDateTime=="+startDateTime+",endDateTime=="+endDateTime);
		// 清空键值对
		RECOED_MAP = null;

		if (timeline != null)
		{
			timeline.setVisibility(View.GONE);
		}
		
		this.tv_playback_file.setText("");

		loadingStart();
		
		if(mBaseVideoLiveActivity != null && mBaseVideoLiveActivity.vsrl_play_back != null){
			mBaseVideoLiveActivity.vsrl_play_back.hideProgress();
			mBaseVideoLiveActivity.vsrl_play_back.setPlayPauseINVISIBLE();
		}

		// Date texts become epoch millis, then seconds; for example 1,500,000,000,000 ms gives
		// 1,500,000,000 s, the unit the nodes' tmStart and tmEnd are compared in.
		this.allStartTime =DateAndTimeUtils.getDateTimeMill(startDateTime) / 1000;
		this.allEndTime =DateAndTimeUtils.getDateTimeMill(endDateTime) / 1000;
		
	    Global.es.submit(new Runnable() {
				@Override
				public void run() {
					int searchChannel = NVRMath.powerMethod(Global.currentNVRInfo.mSearchRecord.search_record_channel);
					Logs.i("SyncAssignThread", "FosNVRJNI.SearchRecordFile before allStartTime=="+allStartTime+",allEndTime=="+allEndTime+",searchChannel=="+searchChannel+",recordType=="+Global.currentNVRInfo.mSearchRecord.recordType);
					int re = FosNVRJNI.SearchRecordFiles(Global.currentNVRInfo.nvrSDKHandler, allStartTime, allEndTime, searchChannel, Global.currentNVRInfo.mSearchRecord.recordType, recordNum, SEARCH_RECORD_SIZE);
					Logs.i("SyncAssignThread", "FosNVRJNI.SearchRecordFile after result=="+re +",recordNum=="+String.valueOf(recordNum));

					Message msg = new Message();
					// The code 2020 matches the only case currHandler handles; arg1 carries the
					// native result code.
					msg.what =2020;
					msg.arg1 = re;
					currHandler.sendMessage(msg);
				}
			});
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. On success it reads node
	 * info by index from the same SDK handle the search used, so it must run after
	 * SearchRecordFiles.
	 */
	@SuppressLint("HandlerLeak")
	public Handler currHandler = new Handler(){
		@Override  
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case 2020:
					boolean isResultSuc;
					// Any nonzero result code counts as failure.
					if (msg.arg1 != 0)
					{
						isResultSuc = false;
					}
					else
					{
						isResultSuc = true;
					}
					if (!isResultSuc)
					{
						loadingStop();
						RECOED_MAP = null;
						showTipBottom(R.string.search_failed);
						timeline.setVisibility(View.GONE);
						mBaseVideoLiveActivity.vsrl_play_back.hideProgress();
						mBaseVideoLiveActivity.vsrl_play_back.setIsAllRecodePlayFinish(true);
						return;
					}
					
					recordArrayList.clear();

					// recordNum is SEARCH_RECORD_SIZE * 10, so slots 0 to 4999 are fetched.
					if (recordNum > 0)
					{
						RecordNode[] searchNodeArray = new RecordNode[recordNum + 1];
						for (int i = 0; i < recordNum; i++) {
							searchNodeArray[i] = new RecordNode();
							int re = FosNVRJNI.GetRecordNodeInfo(Global.currentNVRInfo.nvrSDKHandler, i, searchNodeArray[i]);
							Logs.i("SyncAssignThread", "FosNVRJNI.GetRecordNodeInfo after nvrSDKHandler=="+Global.currentNVRInfo.nvrSDKHandler+",result=="+re+",indexNO=="+searchNodeArray[i].indexNO+",recordType=="+searchNodeArray[i].recordType+",tmStart=="+searchNodeArray[i].tmStart+",tmEnd=="+searchNodeArray[i].tmEnd);
						}
						for (int j = 0; j < recordNum; j++) {
							if (searchNodeArray[j] != null)
							{
								// Keeps a node only if indexNO is not -1 and its duration is
								// positive; a node with tmStart 100 and tmEnd 100 is dropped.
								if (searchNodeArray[j].indexNO!=-1 && searchNodeArray[j].tmEnd>searchNodeArray[j].tmStart) {
									recordArrayList.add(searchNodeArray[j]);
								}
							}
						}
					}
					else {
						loadingStop();
						RECOED_MAP = null;
						showTipBottom(R.string.no_record);
						timeline.setVisibility(View.GONE);
						mBaseVideoLiveActivity.vsrl_play_back.hideProgress();
						mBaseVideoLiveActivity.vsrl_play_back.setIsAllRecodePlayFinish(true);
						return;
					}

					loadingStop();
					if (recordArrayList.size() == 0)
					{
						RECOED_MAP = null;
						showTipBottom(R.string.no_record);
						timeline.setVisibility(View.GONE);
						mBaseVideoLiveActivity.vsrl_play_back.hideProgress();
						mBaseVideoLiveActivity.vsrl_play_back.setIsAllRecodePlayFinish(true);
						return;
					}
					timeline.setVisibility(View.VISIBLE);
					// Places the timeline at the current wall-clock time of day in seconds, e.g.
					// 14:30 gives 52200.
					Calendar cal = Calendar.getInstance();
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					int min = cal.get(Calendar.MINUTE);

					timeline.initViewParam((hour * 3600) + (min * 60));

					HashMap<String, RecordNode> map = analyseRecodeList(recordArrayList);
					if (map != null)
					{
						timeline.setCloudVideoMap(map,ALARM_RECOED_MAP);
						isScrubb = false;
						mBaseVideoLiveActivity.vsrl_play_back.showProgress();
						// Starts playback at whatever value the timeline holds after its map is
						// set.
						playRecode(PlaybackSearchFragment.this.timeline.getValue());
					}


					break;
			}
		}
	};
	
	/**
	 * With no stored position (both statics at most 0) it searches anew if a date is set and
	 * isSearch is true; otherwise it redraws the kept map at the stored position without
	 * searching.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (PLAYEXACTLYVALUE <= 0 && CURRENTPLAYTIME <= 0)
		{
			mBaseVideoLiveActivity.vsrl_play_back.hideProgress();
			if (!TextUtils.isEmpty(Global.currentNVRInfo.mSearchRecord.search_record_date) && Global.currentNVRInfo.mSearchRecord.isSearch) {
				if (recordArrayList != null)
				{
					recordArrayList.clear();
				}
				searchRecordFile(Global.currentNVRInfo.mSearchRecord.getStartDateTime(), Global.currentNVRInfo.mSearchRecord.getEndDateTime());
			}
			else {
				mBaseVideoLiveActivity.vsrl_play_back.setIsAllRecodePlayFinish(true);
			}
		}
		else
		{
			if (timeline != null && RECOED_MAP != null)
			{
				loadingStop();
				if (ChoseDatePlayBackActivity.isClickSearch) {
					timeline.setVisibility(View.VISIBLE);
					timeline.setCloudVideoMap(RECOED_MAP,ALARM_RECOED_MAP);
					// Picks PLAYEXACTLYVALUE when positive, else CURRENTPLAYTIME; a positive
					// frameTime then replaces either.
					long time = PLAYEXACTLYVALUE;
					if (CURRENTPLAYTIME > 0)
					{
						if (PLAYEXACTLYVALUE > 0) {
							time = PLAYEXACTLYVALUE;
						}
						else {
							time = CURRENTPLAYTIME;
						}
					}
					if (PlaybackSearchFragment.frameTime>0) {
						time=PlaybackSearchFragment.frameTime;
					}
					String timeLineNode = DateAndTimeUtils.stringForTime(time);

					if (!TextUtils.isEmpty(timeLineNode))
					{
						// The formatted time is turned back into seconds for the timeline.
						PlaybackSearchFragment.this.timeline.updatePosition((int) DateAndTimeUtils.timeToSecond(timeLineNode));
						if (Global.currentNVRInfo.mSearchRecord.search_record_date != null && !TextUtils.isEmpty(Global.currentNVRInfo.mSearchRecord.search_record_date))
						{
							tv_playback_file.setText(Global.currentNVRInfo.mSearchRecord.search_record_date + "  " + timeLineNode + ":" + "00");
						}
						else {
							tv_playback_file.setText("");
						}
					}
					isScrubb = false;
				}
			}
		}


	}
	
	/**
	 * Sorts the given list in place by tmStart, clamps each node to the search window and fills
	 * both maps. RECOED_MAP is nulled when each search starts, so it is rebuilt here.
	 */
	private HashMap<String, RecordNode> analyseRecodeList(List<RecordNode> recode_list)
	{
		Collections.sort(recode_list, new Comparator<RecordNode>() {
			@Override
			public int compare(RecordNode lhs, RecordNode rhs)
			{
				return lhs.tmStart - rhs.tmStart;
			}
		});
		
		if(RECOED_MAP == null)
		{
			RECOED_MAP = new HashMap<String, RecordNode>();
		}
		if (ALARM_RECOED_MAP == null)
		{
			ALARM_RECOED_MAP = new HashMap<String, RecordNode>();
		}
			
		for (RecordNode recode : recode_list)
		{
			if (recode.tmEnd > this.allEndTime)
			{
				// Clamping changes the node itself, which the list shares; a window ending at 1000
				// turns a node spanning 900 to 1200 into 900 to 1000.
				recode.tmEnd = (int)this.allEndTime;
			}
			
			if (recode.tmStart < this.allStartTime)
			{
				recode.tmStart = (int)this.allStartTime;
			}
			// Nodes whose starts format to the same key overwrite each other in the maps, the
			// later one in sort order winning, while the list keeps both.
			String key = DateAndTimeUtils.stringForTime(recode.tmStart);
			if (!TextUtils.isEmpty(key))
			{
				if (recode.recordType == ERecordType.RECORD_MOTION.getValue() || recode.recordType == ERecordType.RECORD_IOALARM.getValue())
				{
					ALARM_RECOED_MAP.put(key, recode);
				}
				RECOED_MAP.put(key, recode);
			}
		}
		return RECOED_MAP;
	}
	
	/**
	 * Marking -1 makes updateTimeLine drop player reports while dragging.
	 */
	@Override
	public void onScrubbingStart()
	{
		this.isScrubb = true;
		CURRENTPLAYTIME = -1;
	}

	/**
	 * Clears the chosen node and both position statics, so a resume during a drag takes onResume's
	 * new-search path; the label follows the dragged time.
	 */
	@Override
	public void onScrubbingMove(long time)
	{
		isScrubb = true;
		isSidePlayed = false;
		playNode = null;
		CURRENTPLAYTIME = -1;	
		PLAYEXACTLYVALUE = -1;
		if (timeline!=null) {
			timeline.setIsDrawInvisible(false);
		}

		this.tv_playback_file.setText(Global.currentNVRInfo.mSearchRecord.search_record_date + "  " + DateAndTimeUtils.secForTime(time) + ":" + "00");
	}

	@Override
	public void onScrubbingEnd(long time)
	{
		this.isScrubb = false;
		if (!this.isScrubb)
		{
			playRecode(time);
		}
	}

	/**
	 * Acts only at the timeline ends, 0 or 86400 (24*3600), playing 10 seconds inside the day, at
	 * 10 or 86390.
	 */
	@Override
	public void onScrubbingSide(long time)
	{
		this.isScrubb = false;
		if (!this.isScrubb && this.isSidePlayed == false)
		{
			if (timeline.getValue() == (24 * 3600))
			{
				playRecode(86400-10);
				isSidePlayed = true;
			}
			else if (timeline.getValue() == 0)
			{
				playRecode(10);
				isSidePlayed = true;
			}
			if (timeline != null) {
				timeline.setIsDrawInvisible(false);
			}
		}


	}

	/**
	 * Takes a timeline value in seconds of day. Choice order: a record whose key matches exactly,
	 * then any map entry whose start-to-end range holds the time (first found in HashMap order),
	 * then from the sorted list the last record, the first starting later, or the first record.
	 * The player is closed and reopened at CURRENTPLAYTIME only when a node was chosen and no drag
	 * is active; in offline mode only a tip is shown.
	 */
	private void playRecode(long currentime)
	{

		CURRENTPLAYTIME = DateAndTimeUtils.dateToSecond(DateAndTimeUtils.secForTime(currentime));

		if (Global.currentNVRInfo.mSearchRecord.isPlayBackOffLine)
		{
			Tip.showBottom(mBaseVideoLiveActivity, R.string.video_live_is_playing, 396);
		}
		else {
			
			boolean hasTime = false;//是否找到包含该时间的录像

			if(null != RECOED_MAP && null != recordArrayList)
			{
				// Matches only if secForTime gives the same text that stringForTime gave for some
				// record start.
				String getKey = DateAndTimeUtils.secForTime(currentime);
				if (!RECOED_MAP.containsKey(getKey))
				{
					for (Map.Entry<String, RecordNode> entry : RECOED_MAP.entrySet())
					{

						if (currentime >= DateAndTimeUtils.timeToSecond(entry.getKey()) && currentime <= DateAndTimeUtils.timeToSecond(DateAndTimeUtils.stringForTime(entry.getValue().tmEnd)))
						{
							hasTime = true;
							//根据key取出相应value值
							playNode = entry.getValue();
							isSearchAvoidEnd();
							break;
						}
					}

				}
				else {
					hasTime = true;
					playNode = RECOED_MAP.get(getKey);
					isSearchAvoidEnd();
					CURRENTPLAYTIME = playNode.tmStart;
				}


				// Fallback used only when no record contains the time.
				if (recordArrayList.size()>0 && hasTime == false)
				{
					if ( recordArrayList.get(recordArrayList.size()-1).tmStart < CURRENTPLAYTIME ) {
						if (recordArrayList.size()>0) {
							playNode = recordArrayList.get(recordArrayList.size()-1);
						}
						isSearchAvoidEnd();
						//如果滑动最后一个节点
						CURRENTPLAYTIME = playNode.tmStart;
					}
					else if ( recordArrayList.get(0).tmStart <= CURRENTPLAYTIME ) {
						//点击的为空白节点
						for (int i = 0; i < recordArrayList.size(); i++) {
							// If no record starts after the time, playNode keeps whatever it
							// already held.
							long nearbytime = DateAndTimeUtils.timeToSecond(DateAndTimeUtils.stringForTime(recordArrayList.get(i).tmStart));
							if (nearbytime > currentime)
							{
								playNode = recordArrayList.get(i);
								CURRENTPLAYTIME = playNode.tmStart;
								break;
							}
						}
					}
					else {
						//点击的为空白节点
						playNode = recordArrayList.get(0);
						CURRENTPLAYTIME = playNode.tmStart;
					}
				}
			}


			if (playNode != null && !isScrubb)
			{
				timeline.updatePosition((int) DateAndTimeUtils.timeToSecond(DateAndTimeUtils.stringForTime(CURRENTPLAYTIME)));
				tv_playback_file.setText(Global.currentNVRInfo.mSearchRecord.search_record_date + "  " + DateAndTimeUtils.stringForTime(CURRENTPLAYTIME) + ":" + "00");
				CURRENTPLAYNODE = playNode;
				if(mBaseVideoLiveActivity != null && mBaseVideoLiveActivity.vsrl_play_back != null){
					mBaseVideoLiveActivity.vsrl_play_back.setPlayPauseINVISIBLE();
					mBaseVideoLiveActivity.vsrl_play_back.closePlayBack();
					mBaseVideoLiveActivity.vsrl_play_back.openPlayBack(CURRENTPLAYTIME);
				}
			}
		
			
		}
	}
	
	/**
	 * Ignored while dragging or while CURRENTPLAYTIME is -1. The second is stored in
	 * PLAYEXACTLYVALUE for onResume, but the screen changes only when stringForTimeSecond's text
	 * ends in "00" or isMustRefreash is set.
	 */
	public void updateTimeLine(final boolean isMustRefreash,final long second)
	{
		if (isScrubb) {
			return;
		}
		if (CURRENTPLAYTIME ==-1)
		{
			return;
		}
		PLAYEXACTLYVALUE = second;
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (DateAndTimeUtils.stringForTimeSecond(second).endsWith("00") || isMustRefreash)
					{
						tv_playback_file.setText(Global.currentNVRInfo.mSearchRecord.search_record_date + "  " + DateAndTimeUtils.stringForTime(second) + ":" + "00");
						timeline.setIsDrawInvisible(false);
						int result = (int)DateAndTimeUtils.timeToSecond(DateAndTimeUtils.stringForTime(second));
						timeline.updatePosition(result);
					}
				}
			});
		}
	}

	/**
	 * Finds the node by equal tmStart and tmEnd and returns the one after it, making that current.
	 * In a list of 3, a match at index 2 gives playIndex 3 and returns null; no match leaves
	 * playIndex 0 and also returns null.
	 */
	public RecordNode getNextNode(RecordNode node)
	{
		RecordNode nextNode = null;
		if (null != recordArrayList)
		{
			int playIndex = 0;
			for (int i = 0; i < recordArrayList.size(); i++)
			{
				if (recordArrayList.get(i).tmStart == node.tmStart && recordArrayList.get(i).tmEnd == node.tmEnd)
				{
					playIndex = i+1;
					break;
				}
			}

			if (playIndex >0 && playIndex < recordArrayList.size())
			{
				nextNode = recordArrayList.get(playIndex);
				CURRENTPLAYNODE = nextNode;
				CURRENTPLAYTIME = CURRENTPLAYNODE.tmStart;
			}
		}
		return nextNode;
	}

	/**
	 * 搜索后首次播放时，若选中的录像接近最后一段录像的结尾，则改为播放前一段录像
	 */
	private void isSearchAvoidEnd() {
		// Clearing isSearch first limits this to the first pick after a search. With the last
		// record ending at 5000 and the chosen one at 4900, the gap of 100 is under 130, so the
		// second-to-last record is played instead.
		if (Global.currentNVRInfo.mSearchRecord.isSearch) {
			Global.currentNVRInfo.mSearchRecord.isSearch = false;
			long lastime = recordArrayList.get(recordArrayList.size()-1).tmEnd;
			if((Math.abs(playNode.tmEnd-lastime)<130))
			{
				if (recordArrayList.size()>1) {
					playNode = recordArrayList.get(recordArrayList.size()-2);
				}
				else  if (recordArrayList.size()>0) {
					playNode = recordArrayList.get(0);
				}
				CURRENTPLAYTIME = playNode.tmStart;
			}
		}
	}

	/**
	 * Converts the timeline value the same way playRecode does; 0 when no timeline exists.
	 */
	public long getTimelineValue() {
		return timeline!=null ? DateAndTimeUtils.dateToSecond(DateAndTimeUtils.secForTime(timeline.getValue())) : 0;
	}

	/**
	 * Starts the spinner only if it is hidden and an activity is attached, so repeated calls don't
	 * restart the animation.
	 */
	private void loadingStart()
	{
		if(ly_loading_down != null
			&& ly_loading_down.getVisibility() == View.GONE
			&& getActivity() != null)
		{
			ly_loading_down.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_progressdialog);
			LinearInterpolator li = new LinearInterpolator();
			anim.setInterpolator(li);
			loading_down.startAnimation(anim);
		}

	}

	/**
	 * Hides the container and stops the spin only if it is showing.
	 */
	private void loadingStop()
	{
		if(ly_loading_down != null && ly_loading_down.getVisibility() == View.VISIBLE)
		{
			ly_loading_down.setVisibility(View.GONE);
			loading_down.clearAnimation();
		}
	}
}
