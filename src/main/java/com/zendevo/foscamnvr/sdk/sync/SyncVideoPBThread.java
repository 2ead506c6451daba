/*
 * Runs playback open and close requests for one NVR on its own looper thread, so the blocking
 * FosNVRJNI calls stay off the caller's thread. The send methods wrap each request in a Message
 * and record it in msgPBList. They then deliver it to currHandler or, if run() has not yet created
 * that handler, park it in noExeMsgList for run() to flush. handleMessage calls the SDK, posts the
 * result through mUIHandler to the optional ISyncNVRSDKAll callback, then prunes msgPBList so
 * stale queued requests are dropped. Code that takes both locks always takes msgPBList before
 * noExeMsgList.
 */
package com.zendevo.foscamnvr.sdk.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;
import com.zendevo.foscamnvr.util.NVRMath;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 * 线程处理类
 * */
public class SyncVideoPBThread extends BaseSyncFilterThread {
	
	private static final String TAG = "SyncVideoPBThread";
	
	/**
	 * Timeout argument passed to every OpenPlayBack and ClosePlayback call.
	 */
	private static final int TIME_OUT = 1000;
	public String mac = "";
	/**
	 * Created by the field initializer on whichever thread constructs this object, so it binds to
	 * that thread's Looper, which must already exist, and callbacks run there rather than on this
	 * worker thread.
	 */
	private Handler mUIHandler = new Handler();
	/**
	 * Every request sent and not yet pruned, in send order, including the one being handled;
	 * guarded by its own monitor and shared by the send methods and filterPBCmdMsg.
	 */
	public ArrayList<Message> msgPBList = new ArrayList<Message>();
	

	public void run() {
		// Must come before creating currHandler so that handler is bound to this thread's looper.
		Looper.prepare();
		Logs.i(TAG,"SyncVideoThread start working");
		// Creating the handler and flushing under this lock means a concurrent send either sees
		// currHandler null and parks its message before the flush, or sees it set after the flush,
		// so parked requests stay ahead of new ones.
		synchronized (noExeMsgList) {
			currHandler = new Handler() {
				public void handleMessage(Message msg) {
				
					HashMap<String, Object> paramHashMap = new HashMap<String, Object>();
					int re;
					switch(msg.what)
					{
						case SyncConstant.MSG_SYNC_OPEN_PLAYBACK:
							final NVRInfo mNVRInfo = (NVRInfo) msg.getData().getSerializable("mNVRInfo");

							// A missing NVRInfo ends handling here, so no callback fires and the
							// list is not pruned for this message.
							if (mNVRInfo == null) {
								Logs.e(TAG, "MSG_SYNC_OPEN_PLAYBACK mNVRInfo == null");
								break;
							}

							final int channel = msg.getData().getInt("channel");
							final long intervalTime = msg.getData().getLong("intervalTime");
							// The time range comes from the global current NVR's search record,
							// not from the message's NVRInfo; each bound is divided by 1000 before
							// it reaches OpenPlayBack.
							long startTime =DateAndTimeUtils.getDateTimeMill(Global.currentNVRInfo.mSearchRecord.getStartDateTime())/1000;
							long endTime =DateAndTimeUtils.getDateTimeMill(Global.currentNVRInfo.mSearchRecord.getEndDateTime())/1000;

							Logs.i(TAG, "FosNVRJNI.OpenPlayBack before startTime==" + DateAndTimeUtils.getDateTime(startTime)  + ",endTime==" + DateAndTimeUtils.getDateTime(endTime)+ ",intervalTime==" + DateAndTimeUtils.getDateTime(intervalTime));
							 // Blocks this thread until the SDK returns or the timeout runs out;
							 // the channel number goes through NVRMath.powerMethod first.
							 re = FosNVRJNI.OpenPlayBack(mNVRInfo.nvrSDKHandler,
									NVRMath.powerMethod(channel), startTime, endTime, intervalTime, 0, TIME_OUT);
							Logs.i(TAG, "FosNVRJNI.OpenPlayBack after result==" + re
									+ ",powerMethod(channel)==" + NVRMath.powerMethod(channel)
									+ ",nvrSDKHandler==" + mNVRInfo.nvrSDKHandler);

							// Results go into a map because the posted runnable runs later, on the
							// UI handler's thread.
							paramHashMap.put("re", re);
							paramHashMap.put("channel", channel);
							paramHashMap.put("intervalTime",intervalTime);

							// Without a callback in the bundle the result is only logged.
							if(msg.getData().getSerializable("mISyncNVRSDKAll")!=null){
								paramHashMap.put("mISyncNVRSDKAll",(ISyncNVRSDKAll) msg.getData().getSerializable("mISyncNVRSDKAll"));
							}

							if (mUIHandler != null) {
								mUIHandler.post(new SyncRunnable(paramHashMap) {
									@Override
									public void run() {
										ISyncNVRSDKAll t = (ISyncNVRSDKAll) paramHashMap.get("mISyncNVRSDKAll");
										if(t != null){

											t.onOpenPlayBack(
													(Integer) paramHashMap.get("re"),
													(Integer) paramHashMap.get("channel"),
													(Long)paramHashMap.get("intervalTime"));
										}
									}
								});
							}

							// Pruning runs after the SDK call, under the same lock the send
							// methods hold while appending.
							synchronized (msgPBList) {
								filterPBCmdMsg(msg);
							}


							break ;
						case SyncConstant.MSG_SYNC_CLOSE_PLAYBACK:
						
							final NVRInfo mNVRInfo1 = (NVRInfo) msg.getData().getSerializable("mNVRInfo");

							if (mNVRInfo1 == null) {
								Logs.e(TAG, "MSG_SYNC_CLOSE_PLAYBACK mNVRInfo == null");
								break;
							}
							Logs.i(TAG,"FosNVRJNI.ClosePlayback before nvrSDKHandler==" + mNVRInfo1.nvrSDKHandler);

							 // Closes playback on the SDK handle as a whole; no channel is passed.
							 re = FosNVRJNI.ClosePlayback(mNVRInfo1.nvrSDKHandler, TIME_OUT);

							
							Logs.i(TAG, "FosNVRJNI.ClosePlayback after result==" + re
									+ ",nvrSDKHandler==" + mNVRInfo1.nvrSDKHandler);

							paramHashMap.put("re", re);

							if(msg.getData().getSerializable("mISyncNVRSDKAll")!=null){
								paramHashMap.put("mISyncNVRSDKAll",(ISyncNVRSDKAll) msg.getData().getSerializable("mISyncNVRSDKAll"));
							}

							if (mUIHandler != null) {
								mUIHandler.post(new SyncRunnable(paramHashMap) {
									@Override
									public void run() {

										ISyncNVRSDKAll t = (ISyncNVRSDKAll) paramHashMap.get("mISyncNVRSDKAll");

										if(t != null){
											t.onClosePlayback((Integer) paramHashMap.get("re"));
										}
									}
								});
							}
							synchronized (msgPBList) {
								filterPBCmdMsg(msg);
							}

							break ;
						default:break;
					}
					
					
				}
			};
			// Pending messages are re-sent from the head of the list, oldest first.
			for (int i = noExeMsgList.size()-1; i >=0; i--) {
				Logs.i(TAG,"noExeMsgList");
				currHandler.sendMessage(noExeMsgList.remove(0));
			}
		}
		Looper.loop();
	}

	public SyncVideoPBThread(String mac) {
		this.mac = mac;
	}

	/**
	 * @param mISyncNVRSDKAll - 回调接口
	 */
	public void sendOpenPlayBackMsg(NVRInfo mNVRInfo,int channel,long intervalTime,ISyncNVRSDKAll mISyncNVRSDKAll){

		// Returns without waiting; the result arrives later through mISyncNVRSDKAll on the thread
		// that built this object.
		Message msg = new Message();
		msg.what = SyncConstant.MSG_SYNC_OPEN_PLAYBACK;
		Bundle mBundle = new Bundle();
		mBundle.putInt("channel", channel);
		mBundle.putLong("intervalTime",intervalTime);
		mBundle.putSerializable("mNVRInfo",mNVRInfo);
		if(mISyncNVRSDKAll!=null){
			mBundle.putSerializable("mISyncNVRSDKAll",mISyncNVRSDKAll);
		}
		msg.setData(mBundle);
		// The message is its own token, so filterPBCmdMsg can remove it from the queue.
		msg.obj = msg;

		// Appending before dispatch ensures the handler's pruning sees this request even if it is
		// handled at once.
		synchronized (msgPBList) {
			msgPBList.add(msg);
			synchronized (noExeMsgList) {
				if (currHandler != null) {
					currHandler.sendMessage(msg);
				} else {
					noExeMsgList.add(msg);
					Logs.e(TAG, "the thread start,but not work");
				}
			}
		}
	}


	public void sendClosePlaybackMsg(NVRInfo mNVRInfo,ISyncNVRSDKAll mISyncNVRSDKAll){

			// Same flow as the open request but carrying only the NVRInfo; it is queued even if
			// playback was never opened.
			Message msg = new Message();
			msg.what = SyncConstant.MSG_SYNC_CLOSE_PLAYBACK;
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("mNVRInfo",mNVRInfo);

			if(mISyncNVRSDKAll!=null){
				mBundle.putSerializable("mISyncNVRSDKAll",mISyncNVRSDKAll);
			}
			msg.setData(mBundle);
			// Own token, as in the open path, so pruning can pull it from the handler's queue.
			msg.obj = msg;


		synchronized (msgPBList) {
			msgPBList.add(msg);
			synchronized (noExeMsgList) {
				if (currHandler != null) {
					currHandler.sendMessage(msg);
				} else {
					noExeMsgList.add(msg);
					Logs.e(TAG, "the thread start,but not work");
				}
			}
		}
	}
	
	/**
	 * Called on the worker thread after each request while msgPBList is locked. Example: after an
	 * open is handled with [O1, C1, O2, C2, O3], it keeps C2 and O3 and drops the rest.
	 */
	private void filterPBCmdMsg(Message currMsg) {
		// With one entry or none there is nothing older to drop.
		if (currHandler == null || msgPBList.size() <= 1) {
			return;
		} else if (currMsg.what == SyncConstant.MSG_SYNC_OPEN_PLAYBACK) {
			if (msgPBList.get(msgPBList.size() - 1).what == SyncConstant.MSG_SYNC_CLOSE_PLAYBACK) {
				// Newest is a close: every older entry is dropped and only that close stays.
				for (int i = msgPBList.size() - 2; i >= 0; i--) {
					currHandler.removeCallbacksAndMessages(msgPBList.remove(i));
				}
			} else if (msgPBList.get(msgPBList.size() - 1).what == SyncConstant.MSG_SYNC_OPEN_PLAYBACK) {
				boolean isSaved = false;
				// Scanning from newest to oldest, the first close met is kept so the newest open
				// still follows a close; every other older entry goes.
				for (int i = msgPBList.size() - 2; i >= 0; i--) {
					if (!isSaved && msgPBList.get(i).what == SyncConstant.MSG_SYNC_CLOSE_PLAYBACK) {
						isSaved = true;
					}else
					{
						currHandler.removeCallbacksAndMessages(msgPBList.remove(i));
					}
				}
			}
		} else if (currMsg.what == SyncConstant.MSG_SYNC_CLOSE_PLAYBACK) {
			// A close was handled and an open is newest: only that open stays.
			if (msgPBList.get(msgPBList.size() - 1).what == SyncConstant.MSG_SYNC_OPEN_PLAYBACK) {
				for (int i = msgPBList.size() - 2; i >= 0; i--) {
					currHandler.removeCallbacksAndMessages(msgPBList.remove(i));
				}
			} else if (msgPBList.get(msgPBList.size() - 1).what == SyncConstant.MSG_SYNC_CLOSE_PLAYBACK) {
				// Handled and newest are both closes: the whole list is cleared, newest included,
				// and those messages are taken off the queue.
				for (int i = msgPBList.size() - 1; i >= 0; i--) {
					currHandler.removeCallbacksAndMessages(msgPBList.remove(i));
				}
			}
		}
	}
}
