/*
 * Every callback does nothing, so an instance registered with NVREventListHandler ignores each
 * event it does not override. NVREventListHandler calls all of these on the main looper, in the
 * order the listeners were added.
 */
package com.zendevo.foscamnvr.sdk;

import com.daltavia.nvr.sdk.FosEvent_Data;
import com.zendevo.foscamnvr.model.EventAbilityModel;
import com.zendevo.foscamnvr.model.EventInitInfo;
import com.zendevo.foscamnvr.model.EventVideoStateCHG;
import com.zendevo.foscamnvr.model.NVRAbilityInitModel;

/**
 * INVREventMsg with empty methods, so a listener overrides only the events it needs.
 */
public class NVREventMsg implements INVREventMsg {

	/**
	 * Called after the handler has updated the NVR's channel online states. The model is never
	 * null here, because a parse failure skips the call.
	 */
	@Override
	public void onNVREventVideoStateCHG(EventVideoStateCHG mEventVideoStateCHG, FosEvent_Data eventMsg) {
	}

	/**
	 * Events without a dedicated model pass only the raw event; eventMsg.data holds the unparsed
	 * payload for the listener to read.
	 */
	@Override
	public void onNVREventRecordStateCHG(FosEvent_Data eventMsg) {
	}

	@Override
	public void onNVREventImgSettingCHG(FosEvent_Data eventMsg) {
	}

	@Override
	public void onNVREventLEDStateCHG(FosEvent_Data eventMsg) {
	}

	@Override
	public void onNVREventAlarmStateCHG(FosEvent_Data eventMsg) {
	}

	@Override
	public void onNVREventDiskStateCHG(FosEvent_Data eventMsg) {
	}

	@Override
	public void onNVREventWorkModeCHG(FosEvent_Data eventMsg) {
	}

	@Override
	public void onNVREventPWRFreqCHG(FosEvent_Data eventMsg) {
	}

	@Override
	public void onNVREventStreamTypeCHG(FosEvent_Data eventMsg) {
	}

	@Override
	public void onNVREventStreamParamCHG(FosEvent_Data eventMsg) {
	}

	@Override
	public void onNVREventPresetPointCHG(FosEvent_Data eventMsg) {
	}

	@Override
	public void onNVREventCruiseMapCHG(FosEvent_Data eventMsg) {
	}

	@Override
	public void onNVREventMirrorFlipCHG(FosEvent_Data eventMsg) {
	}

	@Override
	public void onNVREventRecordErrorResolutionChange(FosEvent_Data eventMsg) {
	}

	@Override
	public void onNVREventRecordErrorUnknow(FosEvent_Data eventMsg) {
	}

	@Override
	public void onNVREventRecordErrorFilePathNoExist(FosEvent_Data eventMsg) {
	}

	@Override
	public void onNVREventRecordErrorAchieveFileMaxSize(FosEvent_Data eventMsg) {
	}

	@Override
	public void onNVREventRecordErrorNoEnougeSpace(FosEvent_Data eventMsg) {
	}

	/**
	 * mEventInitInfo comes straight from the parser, and the handler does not store it on the NVR.
	 */
	@Override
	public void onNVREventInitInfo(EventInitInfo mEventInitInfo, FosEvent_Data eventMsg) {
	}

	/**
	 * May receive a null model when parsing yields none; a non-null one has already been stored on
	 * the current NVR.
	 */
	@Override
	public void onNVREventAbilityResp(NVRAbilityInitModel mNVRAbilityInitModel, FosEvent_Data eventMsg) {
	}

	/**
	 * state is the int the parser returned for the upgrade reply.
	 */
	@Override
	public void onNVREventAppUpgradeResp(int state, FosEvent_Data eventMsg) {
	}

	/**
	 * Called even when the login reply failed to parse.
	 */
	@Override
	public void onNVREventLoginResp(FosEvent_Data eventMsg) {
	}

	@Override
	public void onNVREventIPCLoginResp(FosEvent_Data eventMsg) {
	}

	@Override
	public void onNVREventIPCAppUpgradeIPCResp(FosEvent_Data eventMsg) {
	}

	/**
	 * Called with a non-null model, after the handler copied the channel's flags into the NVR when
	 * chn was in range.
	 */
	@Override
	public void onNVREventAbilityCHG(EventAbilityModel mEventAbilityModel, FosEvent_Data eventMsg) {
	}
}
