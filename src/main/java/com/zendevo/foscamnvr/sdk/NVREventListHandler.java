/*
 * Dispatches SDK events to registered INVREventMsg listeners by switching on msg.what. For
 * video-state, ability-response and ability-change events it first parses e.data through
 * ParseNVRReturn and writes the result into the current NVRInfo, so listeners called afterwards
 * see the updated NVR. Callers register with addBaseNVREventMsg and choose the target NVR with
 * setNVRInfo. When no NVR is set, only the listeners are called.
 */
package com.zendevo.foscamnvr.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daltavia.nvr.sdk.FosEvent_Data;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fsenum.EOnLine;
import com.zendevo.foscamnvr.model.EventAbilityModel;
import com.zendevo.foscamnvr.model.EventInitInfo;
import com.zendevo.foscamnvr.model.EventVideoStateCHG;
import com.zendevo.foscamnvr.model.NVRAbilityInitModel;
import com.zendevo.foscamnvr.model.NVRChannelsStatus;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.util.ParseNVRReturn;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the events of the polled NVR on the main thread (what = event id, obj =
 * FosEvent_Data), parses them, keeps the NVR's state they carry and calls every listener.
 */
public class NVREventListHandler extends Handler {

	private static final String TAG = "NVREventListHandler";

	/** Event ids (FosEvent_Data.id), in INVREventMsg order. */
	public static final int EVENT_VIDEO_STATE_CHG = 1;
	public static final int EVENT_RECORD_STATE_CHG = 2;
	public static final int EVENT_IMG_SETTING_CHG = 3;
	public static final int EVENT_LED_STATE_CHG = 4;
	public static final int EVENT_ALARM_STATE_CHG = 5;
	public static final int EVENT_DISK_STATE_CHG = 6;
	public static final int EVENT_WORK_MODE_CHG = 7;
	public static final int EVENT_PWR_FREQ_CHG = 8;
	public static final int EVENT_STREAM_TYPE_CHG = 9;
	public static final int EVENT_STREAM_PARAM_CHG = 10;
	public static final int EVENT_PRESET_POINT_CHG = 11;
	public static final int EVENT_CRUISE_MAP_CHG = 12;
	public static final int EVENT_MIRROR_FLIP_CHG = 13;
	public static final int EVENT_RECORD_ERROR_RESOLUTION_CHANGE = 14;
	public static final int EVENT_RECORD_ERROR_UNKNOW = 15;
	public static final int EVENT_RECORD_ERROR_FILE_PATH_NO_EXIST = 16;
	public static final int EVENT_RECORD_ERROR_ACHIEVE_FILE_MAX_SIZE = 17;
	public static final int EVENT_RECORD_ERROR_NO_ENOUGE_SPACE = 18;
	public static final int EVENT_INIT_INFO = 19;
	public static final int EVENT_ABILITY_RESP = 20;
	public static final int EVENT_APP_UPGRADE_RESP = 21;
	public static final int EVENT_LOGIN_RESP = 22;
	public static final int EVENT_IPC_LOGIN_RESP = 23;
	public static final int EVENT_IPC_APP_UPGRADE_IPC_RESP = 24;
	public static final int EVENT_ABILITY_CHG = 25;

	/**
	 * volatile makes a setNVRInfo from another thread visible here. handleMessage reads it once
	 * into a local, so one event works on a single NVR even if it is swapped during dispatch.
	 */
	private volatile NVRInfo mNVRInfo = null;
	/** Iterated as a snapshot, so a listener may remove itself while it is called. */
	private CopyOnWriteArrayList<INVREventMsg> mListeners = new CopyOnWriteArrayList<INVREventMsg>();

	/**
	 * Bound to the main looper, so handleMessage and every listener callback run on the UI thread,
	 * whichever thread sends the message.
	 */
	public NVREventListHandler() {
		super(Looper.getMainLooper());
	}

	public NVRInfo getNVRInfo() {
		return mNVRInfo;
	}

	public void setNVRInfo(NVRInfo mNVRInfo) {
		this.mNVRInfo = mNVRInfo;
	}

	/**
	 * Null is ignored, and addIfAbsent stops a listener from being registered twice, so each
	 * listener is called once per event.
	 */
	public void addBaseNVREventMsg(INVREventMsg l) {
		if (l != null) {
			mListeners.addIfAbsent(l);
		}
	}

	/**
	 * Removing a listener that is not registered, or null, changes nothing.
	 */
	public void removeBaseNVREventMsg(INVREventMsg l) {
		mListeners.remove(l);
	}

	@Override
	public void handleMessage(Message msg) {
		// instanceof is false for null, so a message without a FosEvent_Data payload is dropped
		// before any parsing or callback.
		if (!(msg.obj instanceof FosEvent_Data)) {
			return;
		}
		FosEvent_Data e = (FosEvent_Data) msg.obj;
		NVRInfo nvr = mNVRInfo;
		Logs.i(TAG, "event id==" + msg.what + ",data==" + e.data);
		switch (msg.what) {
		case EVENT_VIDEO_STATE_CHG:
			EventVideoStateCHG vs;
			try {
				// A parse failure skips both the NVR update and the listeners for this event.
				vs = ParseNVRReturn.EventVideoStateCHGData(e.data);
			} catch (Exception ex) {
				Logs.e(TAG, "video state parse fail: " + ex);
				break;
			}
			if (nvr != null) {
				// The loop stops at the smallest of mediaType, the status array length and the
				// event array length; for example, mediaType 8 with 16-slot arrays updates
				// channels 0 to 7. Null slots are created first.
				for (int i = 0; i < nvr.mediaType && i < nvr.mNVRChannelsStatus.length && i < vs.enCh.length; i++) {
					if (nvr.mNVRChannelsStatus[i] == null) {
						nvr.mNVRChannelsStatus[i] = new NVRChannelsStatus();
					}
					// A disabled channel (enCh 0) becomes NO_DEVICE, and an enabled one takes its
					// raw state value; for example, enCh[2]=1 with state[2]=0 stores 0 for channel
					// 2.
					nvr.mNVRChannelsStatus[i].isOnLine = vs.enCh[i] == 0 ? EOnLine.NO_DEVICE.getValue() : vs.state[i];
				}
			}
			// Listeners run after the NVR update, so they can read the new isOnLine values.
			for (INVREventMsg l : mListeners) l.onNVREventVideoStateCHG(vs, e);
			break;
		case EVENT_RECORD_STATE_CHG:
			// For this and the other events without a parsed model, listeners get only the raw
			// event, whose data field holds the payload.
			for (INVREventMsg l : mListeners) l.onNVREventRecordStateCHG(e);
			break;
		case EVENT_IMG_SETTING_CHG:
			for (INVREventMsg l : mListeners) l.onNVREventImgSettingCHG(e);
			break;
		case EVENT_LED_STATE_CHG:
			for (INVREventMsg l : mListeners) l.onNVREventLEDStateCHG(e);
			break;
		case EVENT_ALARM_STATE_CHG:
			for (INVREventMsg l : mListeners) l.onNVREventAlarmStateCHG(e);
			break;
		case EVENT_DISK_STATE_CHG:
			for (INVREventMsg l : mListeners) l.onNVREventDiskStateCHG(e);
			break;
		case EVENT_WORK_MODE_CHG:
			for (INVREventMsg l : mListeners) l.onNVREventWorkModeCHG(e);
			break;
		case EVENT_PWR_FREQ_CHG:
			for (INVREventMsg l : mListeners) l.onNVREventPWRFreqCHG(e);
			break;
		case EVENT_STREAM_TYPE_CHG:
			for (INVREventMsg l : mListeners) l.onNVREventStreamTypeCHG(e);
			break;
		case EVENT_STREAM_PARAM_CHG:
			for (INVREventMsg l : mListeners) l.onNVREventStreamParamCHG(e);
			break;
		case EVENT_PRESET_POINT_CHG:
			for (INVREventMsg l : mListeners) l.onNVREventPresetPointCHG(e);
			break;
		case EVENT_CRUISE_MAP_CHG:
			for (INVREventMsg l : mListeners) l.onNVREventCruiseMapCHG(e);
			break;
		case EVENT_MIRROR_FLIP_CHG:
			for (INVREventMsg l : mListeners) l.onNVREventMirrorFlipCHG(e);
			break;
		case EVENT_RECORD_ERROR_RESOLUTION_CHANGE:
			for (INVREventMsg l : mListeners) l.onNVREventRecordErrorResolutionChange(e);
			break;
		case EVENT_RECORD_ERROR_UNKNOW:
			for (INVREventMsg l : mListeners) l.onNVREventRecordErrorUnknow(e);
			break;
		case EVENT_RECORD_ERROR_FILE_PATH_NO_EXIST:
			for (INVREventMsg l : mListeners) l.onNVREventRecordErrorFilePathNoExist(e);
			break;
		case EVENT_RECORD_ERROR_ACHIEVE_FILE_MAX_SIZE:
			for (INVREventMsg l : mListeners) l.onNVREventRecordErrorAchieveFileMaxSize(e);
			break;
		case EVENT_RECORD_ERROR_NO_ENOUGE_SPACE:
			for (INVREventMsg l : mListeners) l.onNVREventRecordErrorNoEnougeSpace(e);
			break;
		case EVENT_INIT_INFO:
			// The parsed init info goes to the listeners only; nothing is stored on the NVR here.
			EventInitInfo info = ParseNVRReturn.EventInitInfoData(e.data);
			for (INVREventMsg l : mListeners) l.onNVREventInitInfo(info, e);
			break;
		case EVENT_ABILITY_RESP:
			// The parsed model may be null; the NVR then keeps its previous ability, and the
			// listeners receive null.
			NVRAbilityInitModel ability = ParseNVRReturn.NVRAbilityInitResult(e.data);
			if (nvr != null && ability != null) {
				nvr.mNVRAbilityInitModel = ability;
				// isSupportRecode changes only when res0 is present, so a reply without res0 keeps
				// the earlier value.
				if (ability.res0 != null) {
					nvr.isSupportRecode = ability.res0;
				}
			}
			for (INVREventMsg l : mListeners) l.onNVREventAbilityResp(ability, e);
			break;
		case EVENT_APP_UPGRADE_RESP:
			// The parsed upgrade state is passed to the listeners unchanged.
			int state = ParseNVRReturn.AppUpgradeResult(e.data);
			for (INVREventMsg l : mListeners) l.onNVREventAppUpgradeResp(state, e);
			break;
		case EVENT_LOGIN_RESP:
			try {
				// Nothing is taken from this call here; a parse failure is only logged, and the
				// listeners still run.
				ParseNVRReturn.loginInfo(e.data);
			} catch (Exception ex) {
				Logs.e(TAG, "login resp parse fail: " + ex);
			}
			for (INVREventMsg l : mListeners) l.onNVREventLoginResp(e);
			break;
		case EVENT_IPC_LOGIN_RESP:
			for (INVREventMsg l : mListeners) l.onNVREventIPCLoginResp(e);
			break;
		case EVENT_IPC_APP_UPGRADE_IPC_RESP:
			for (INVREventMsg l : mListeners) l.onNVREventIPCAppUpgradeIPCResp(e);
			break;
		case EVENT_ABILITY_CHG:
			EventAbilityModel am;
			try {
				// A failed parse skips the listeners as well as the NVR update.
				am = ParseNVRReturn.EventAbilityData(e.data);
			} catch (Exception ex) {
				Logs.e(TAG, "ability parse fail: " + ex);
				break;
			}
			// chn is bounded by Global.MAX_CHANNELS before it indexes the NVR's per-channel
			// arrays. An out-of-range channel skips the update, but the listeners still get the
			// event.
			if (nvr != null && am.chn >= 0 && am.chn < Global.MAX_CHANNELS) {
				nvr.ptFlag[am.chn] = am.ptFlag;
				nvr.zoomFlag[am.chn] = am.zoomFlag;
				nvr.model[am.chn] = am.model;
				nvr.modelName[am.chn] = am.modelName;
			}
			for (INVREventMsg l : mListeners) l.onNVREventAbilityCHG(am, e);
			break;
		// Unknown ids reach no listener.
		default:
			break;
		}
	}
}
