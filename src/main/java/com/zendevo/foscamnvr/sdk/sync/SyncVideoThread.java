/*
 * Runs live-video open and close requests for one NVR on its own looper thread, in the same way as
 * SyncVideoPBThread. The send methods record each Message in msgVideoList and hand it to
 * currHandler, or park it in noExeMsgList until run() creates the handler. handleMessage
 * normalises the stream parameters, calls FosNVRJNI, posts the result to the optional
 * ISyncNVRSDKAll on mUIHandler's thread, then prunes msgVideoList. NVRInfo.isOpenedVideoChannel
 * carries state between requests: open sets it to the channel mask, close uses it as the mask to
 * close and then sets it to -1, and -1 makes later closes return early.
 */
package com.zendevo.foscamnvr.sdk.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.util.NVRMath;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 * 线程处理类
 * */
public class SyncVideoThread extends BaseSyncFilterThread {
	
	private static final String TAG = "SyncVideoThread";
	
	/**
	 * Timeout argument for every OpenVideo and CloseVideo call.
	 */
	private static final int TIME_OUT = 1000;
	public String mac = "";
	/**
	 * Sent requests not yet pruned, in send order; locked before noExeMsgList wherever both are
	 * held.
	 */
	public ArrayList<Message> msgVideoList = new ArrayList<Message>();
	
	/**
	 * Built on the constructing thread, so it binds to that thread's Looper and the callbacks run
	 * there.
	 */
	private Handler mUIHandler = new Handler();
	
	public void run() {
		Looper.prepare();
		Logs.i(TAG, "SyncVideoThread start working");
		// Holding this lock across handler creation and the flush keeps parked requests ahead of
		// any sent meanwhile.
		synchronized (noExeMsgList) {
			currHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					HashMap<String, Object> paramHashMap = new HashMap<String, Object>();
					int re;
					switch (msg.what) {

					case SyncConstant.MSG_SYNC_OPEN_VIDEO:
						
						final NVRInfo mNVRInfo = (NVRInfo) msg.getData().getSerializable("mNVRInfo");
						
						// Missing bundle keys read as 0.
						int isMainStream = msg.getData().getInt("isMainStream");

						int videoMode = msg.getData().getInt("videoMode");

						int qcMode = msg.getData().getInt("qcMode");
						// -1 is mapped to 0 for both qcMode and chMode.
						qcMode = qcMode == -1 ? 0 : qcMode;
						int chMode = msg.getData().getInt("chMode");
						chMode = chMode == -1 ? 0 : chMode;

						// chMode 5, 6 or 7 is clamped to 4, so 6 becomes 4; other values pass
						// unchanged.
						chMode = (chMode > 4 && chMode < 8) ? 4 : chMode;

						int multiChannel = msg.arg1;

						// Keeps the caller's channel value even when videoMode 1 replaces
						// multiChannel below.
						final int reDecChs = multiChannel;

						if (videoMode == 1) {

							// In videoMode 1 the mask comes from the NVR's mediaType via
							// NVRMath.powerMethod instead of the requested channel.
							multiChannel = NVRMath.powerMethod(mNVRInfo.mediaType);

						}
						

						// Resetting to 0 before the OR makes the stored mask exactly this
						// request's multiChannel, dropping any earlier value, including -1.
						mNVRInfo.isOpenedVideoChannel = 0;

						mNVRInfo.isOpenedVideoChannel |= multiChannel;

						Logs.i(TAG, "FosNVRJNI.OpenVideo before nvrSDKHandler=="
								+ mNVRInfo.nvrSDKHandler + ",uid==" + mNVRInfo.uid
								+ ",multiChannel==" + multiChannel + ",isMainStream=="
								+ isMainStream + ",videoMode==" + videoMode
								+ ",qcMode==" + qcMode + ",chMode==" + chMode
								+ ",reDecChs==" + reDecChs);

						// Blocks this thread until the SDK returns or times out.
						re = FosNVRJNI.OpenVideo(mNVRInfo.nvrSDKHandler,
								multiChannel, isMainStream, videoMode, qcMode,
								chMode, reDecChs, TIME_OUT);

						Logs.i(TAG, "FosNVRJNI.OpenVideo after result==" + re
								+ ",uid==" + mNVRInfo.uid + ",isMainStream=="
								+ isMainStream);

						// Copied into a map because the callback runs later, on the UI handler's
						// thread.
						paramHashMap.put("re", re);
						paramHashMap.put("multiChannel", multiChannel);

						if(msg.getData().getSerializable("mISyncNVRSDKAll")!=null){

							paramHashMap.put("mISyncNVRSDKAll",(ISyncNVRSDKAll) msg.getData().getSerializable("mISyncNVRSDKAll"));
						}
						if (mUIHandler != null) {
							mUIHandler.post(new SyncRunnable(paramHashMap) {
								@Override
								public void run() {


									final ISyncNVRSDKAll t = (ISyncNVRSDKAll) paramHashMap.get("mISyncNVRSDKAll");

									if(null!= t){


										t.onOpenVideo((Integer) paramHashMap.get("re"),
												(Integer) paramHashMap.get("multiChannel"));
									}

								}
							});
						}
						// Pruning happens after the SDK call, under the lock the send methods hold
						// while appending.
						synchronized (msgVideoList) {
							filterVideoCmdMsg(msg);
						}
						break;
						
					case SyncConstant.MSG_SYNC_CLOSE_VIDEO:
						
						final NVRInfo mNVRInfo2= (NVRInfo) msg.getData()
								.getSerializable("mNVRInfo");

						// The requested channel is overwritten below; the close mask comes from
						// isOpenedVideoChannel instead.
						multiChannel = msg.arg1;

						int powerMethod = NVRMath.powerMethod(mNVRInfo2.mediaType) - 1;


						// -1 means nothing is open; returning here skips the SDK call, the
						// callback and pruning, so this message stays in msgVideoList.
						if(mNVRInfo2.isOpenedVideoChannel==-1){

							Logs.e(TAG,"FosNVRJNI.CloseVideo no need execute,because isOpenedVideoChannel==-1,multiChannel=="+ multiChannel);

							return;

						}


						// When isSupportRecode is "1" and the stored mask exceeds 9, the mediaType
						// value from powerMethod is ORed into the mask; otherwise the stored mask
						// is used as is.
						if(mNVRInfo2.isSupportRecode.equals("1") && mNVRInfo2.isOpenedVideoChannel>9){

							multiChannel = mNVRInfo2.isOpenedVideoChannel|NVRMath.powerMethod(mNVRInfo2.mediaType);
						}else{

							multiChannel = mNVRInfo2.isOpenedVideoChannel;
						}
						

						Logs.i(TAG, "FosNVRJNI.CloseVideo before nvrSDKHandler=="
								+ mNVRInfo2.nvrSDKHandler + ",uid=="
								+ mNVRInfo2.uid + ",multiChannel==" + multiChannel);

						re = FosNVRJNI.CloseVideo(mNVRInfo2.nvrSDKHandler,
								multiChannel, TIME_OUT);

						Logs.i(TAG, "FosNVRJNI.CloseVideo after result==" + re
								+ ",uid==" + mNVRInfo2.uid + ",multiChannel=="
								+ multiChannel);

						paramHashMap.put("re", re);

						// Marking the NVR closed makes later close requests stop at the -1 checks
						// in both this handler and sendCloseVideoMsg.
						mNVRInfo2.isOpenedVideoChannel = -1;

						if(msg.getData().getSerializable("mISyncNVRSDKAll")!=null){

							paramHashMap.put("mISyncNVRSDKAll",(ISyncNVRSDKAll) msg.getData().getSerializable("mISyncNVRSDKAll"));
						}


						if (mUIHandler != null) {
							mUIHandler.post(new SyncRunnable(paramHashMap) {
								@Override
								public void run() {

									ISyncNVRSDKAll t = (ISyncNVRSDKAll) paramHashMap.get("mISyncNVRSDKAll");

									if(null!=t){

										t.onCloseVideo((Integer) paramHashMap.get("re"));
									}
								}
							});
						}
						synchronized (msgVideoList) {
							filterVideoCmdMsg(msg);
						}
						break;
					default:break;
					}

				}
			};
			for (int i = noExeMsgList.size()-1; i >= 0; i--) {
				Logs.i(TAG, "noExeMsgList");
				currHandler.sendMessage(noExeMsgList.remove(0));
			}
		}
		Looper.loop();
	}

	public SyncVideoThread(String mac) {
		this.mac = mac;
	}

	/**
	 * @param mISyncNVRSDKAll - 回调接口
	 */
	public void sendOpenVideoMsg(int channel, int isMainStream, int videoMode,int qcMode, int chMode, NVRInfo mNVRInfo,ISyncNVRSDKAll mISyncNVRSDKAll) {
		// Returns at once; the channel travels in arg1, which pruning compares to spot a repeated
		// open of the same channel.
		Message msg = new Message();
		msg.what = SyncConstant.MSG_SYNC_OPEN_VIDEO;
		msg.arg1 = channel;
		Bundle mBundle = new Bundle();
		mBundle.putInt("isMainStream", isMainStream);
		mBundle.putInt("videoMode", videoMode);
		mBundle.putInt("qcMode", qcMode);
		mBundle.putInt("chMode", chMode);
		mBundle.putSerializable("mNVRInfo", mNVRInfo);
		if(mISyncNVRSDKAll!=null){
			mBundle.putSerializable("mISyncNVRSDKAll",mISyncNVRSDKAll);
		}
		msg.setData(mBundle);
		synchronized (msgVideoList) {
			msgVideoList.add(msg);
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

	public void sendCloseVideoMsg(int channel,NVRInfo mNVRInfo,ISyncNVRSDKAll mISyncNVRSDKAll){

		// When the NVR is already marked closed, nothing is queued and no callback fires.
		if(mNVRInfo.isOpenedVideoChannel==-1){

			Logs.e(TAG,"sendCloseVideoMsg FosNVRJNI.CloseVideo no need execute,because isOpenedVideoChannel==-1,channel=="+ channel);

			return;
		}


		Message msg = new Message();
		msg.what = SyncConstant.MSG_SYNC_CLOSE_VIDEO;
		msg.arg1 = channel;
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("mNVRInfo", mNVRInfo);

		if(mISyncNVRSDKAll!=null){
			mBundle.putSerializable("mISyncNVRSDKAll",mISyncNVRSDKAll);
		}
		msg.setData(mBundle);
		// Appended before dispatch so pruning sees this request even if it is handled at once.
		synchronized (msgVideoList) {
			msgVideoList.add(msg);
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
	 * Runs on the worker thread after each handled request while msgVideoList is locked, dropping
	 * entries that the newest one makes stale. Example: after an open of channel 1 is handled with
	 * [O1, C, O2, O3], channel 3 differs from 1, so the scan keeps C, drops O2 and O1, and leaves
	 * [C, O3].
	 */
	private void filterVideoCmdMsg(Message currMsg) {
		if (currHandler == null || msgVideoList.size() <= 1) {
			return;
		} else if (currMsg.what == SyncConstant.MSG_SYNC_OPEN_VIDEO) {
			// Newest is a close: only that close stays.
			if (msgVideoList.get(msgVideoList.size() - 1).what == SyncConstant.MSG_SYNC_CLOSE_VIDEO) {
				for (int i = msgVideoList.size() - 2; i >= 0; i--) {
					currHandler.removeCallbacksAndMessages(msgVideoList.remove(i));
				}
			} else if (msgVideoList.get(msgVideoList.size() - 1).what == SyncConstant.MSG_SYNC_OPEN_VIDEO) {
				// Newest open is for the same channel as the open just handled, so the whole list
				// is cleared, newest included.
				if (msgVideoList.get(msgVideoList.size() - 1).arg1 == currMsg.arg1) {
					for (int i = msgVideoList.size() - 1; i >= 0; i--) {
						currHandler.removeCallbacksAndMessages(msgVideoList.remove(i));
					}
				} else {
					boolean isSaved = false;
					// Scanning from newest to oldest, the first close met is kept; every other
					// older entry goes.
					for (int i = msgVideoList.size() - 2; i >= 0; i--) {
						if (!isSaved && msgVideoList.get(i).what == SyncConstant.MSG_SYNC_CLOSE_VIDEO) {
							isSaved = true;
						}else
						{
							currHandler.removeCallbacksAndMessages(msgVideoList.remove(i));
						}
					}
				}
			}
		} else if (currMsg.what == SyncConstant.MSG_SYNC_CLOSE_VIDEO) {
			// A close was handled and an open is newest: only that open stays.
			if (msgVideoList.get(msgVideoList.size() - 1).what == SyncConstant.MSG_SYNC_OPEN_VIDEO) {
				for (int i = msgVideoList.size() - 2; i >= 0; i--) {
					currHandler.removeCallbacksAndMessages(msgVideoList.remove(i));
				}
			} else if (msgVideoList.get(msgVideoList.size() - 1).what == SyncConstant.MSG_SYNC_CLOSE_VIDEO) {
				// Handled and newest are both closes: the whole list is cleared.
				for (int i = msgVideoList.size() - 1; i >= 0; i--) {
					currHandler.removeCallbacksAndMessages(msgVideoList.remove(i));
				}
			}
		}
	}
}
