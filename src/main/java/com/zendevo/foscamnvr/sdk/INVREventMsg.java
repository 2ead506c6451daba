/*
 * Listener contract for NVR event notifications; implementations are added and removed through
 * GlobalEvent's addSDKMessage and removeSDKMessage. Each callback receives the raw FosEvent_Data,
 * and several also get a model already built from that event.
 */
package com.zendevo.foscamnvr.sdk;

import com.daltavia.nvr.sdk.FosEvent_Data;
import com.zendevo.foscamnvr.model.EventAbilityModel;
import com.zendevo.foscamnvr.model.EventInitInfo;
import com.zendevo.foscamnvr.model.EventVideoStateCHG;
import com.zendevo.foscamnvr.model.NVRAbilityInitModel;

public interface INVREventMsg {

	public void onNVREventVideoStateCHG(EventVideoStateCHG mEventVideoStateCHG,
			FosEvent_Data eventMsg);

	public void onNVREventRecordStateCHG(FosEvent_Data eventMsg);

	public void onNVREventImgSettingCHG(FosEvent_Data eventMsg);

	public void onNVREventLEDStateCHG(FosEvent_Data eventMsg);

	public void onNVREventAlarmStateCHG(FosEvent_Data eventMsg);

	public void onNVREventDiskStateCHG(FosEvent_Data eventMsg);

	public void onNVREventWorkModeCHG(FosEvent_Data eventMsg);

	public void onNVREventPWRFreqCHG(FosEvent_Data eventMsg);

	public void onNVREventStreamTypeCHG(FosEvent_Data eventMsg);

	public void onNVREventStreamParamCHG(FosEvent_Data eventMsg);

	public void onNVREventPresetPointCHG(FosEvent_Data eventMsg);

	public void onNVREventCruiseMapCHG(FosEvent_Data eventMsg);

	public void onNVREventMirrorFlipCHG(FosEvent_Data eventMsg);

	/**
	 * The record error callbacks from here through onNVREventRecordErrorNoEnougeSpace each report
	 * one kind of recording failure and carry only the raw event.
	 */
	public void onNVREventRecordErrorResolutionChange(FosEvent_Data eventMsg);

	public void onNVREventRecordErrorUnknow(FosEvent_Data eventMsg);

	public void onNVREventRecordErrorFilePathNoExist(FosEvent_Data eventMsg);

	public void onNVREventRecordErrorAchieveFileMaxSize(FosEvent_Data eventMsg);

	public void onNVREventRecordErrorNoEnougeSpace(FosEvent_Data eventMsg);

	public void onNVREventInitInfo(EventInitInfo mEventInitInfo,
								   FosEvent_Data eventMsg);

	/**
	 * Gets the ability model together with the raw event it was built from, so an implementation
	 * can read either.
	 */
	public void onNVREventAbilityResp(NVRAbilityInitModel mNVRAbilityInitModel,
			FosEvent_Data eventMsg);

	/**
	 * state arrives as a separate int beside the raw event; its values are set by whoever
	 * dispatches the call.
	 */
	public void onNVREventAppUpgradeResp(int state, FosEvent_Data eventMsg);

	public void onNVREventLoginResp(FosEvent_Data eventMsg);

	public void onNVREventIPCLoginResp(FosEvent_Data eventMsg);

	public void onNVREventIPCAppUpgradeIPCResp(FosEvent_Data eventMsg);

	public void onNVREventAbilityCHG(
			EventAbilityModel mEventAbilityModel, FosEvent_Data eventMsg);

}
