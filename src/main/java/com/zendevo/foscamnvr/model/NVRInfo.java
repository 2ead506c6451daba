/*
 * Holds one NVR's connection settings, device details, per-channel arrays sized
 * Global.MAX_CHANNELS and cached ability models. It routes live-video and playback requests to
 * worker threads looked up from SyncThreadManager by mac. Each send method re-fetches those
 * threads first, so it still works after stopVideoThread has cleared them. Login state comes from
 * the native SDK through nvrSDKHandler, and clone makes a copy that shares most nested objects.
 */
package com.zendevo.foscamnvr.model;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.ObservationHandler;
import com.zendevo.foscamnvr.common.SearchRecord;
import com.zendevo.foscamnvr.fsenum.EResolution;
import com.zendevo.foscamnvr.fsenum.EUpgradeStatue;
import com.zendevo.foscamnvr.sdk.sync.ISyncNVRSDKAll;
import com.zendevo.foscamnvr.sdk.sync.SyncThreadManager;
import com.zendevo.foscamnvr.sdk.sync.SyncVideoPBThread;
import com.zendevo.foscamnvr.sdk.sync.SyncVideoThread;
import com.zendevo.foscamnvr.view.proxy.KitIPCModMin;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * NVR描述类
 */
public class NVRInfo implements Cloneable, Serializable {

    @Override
    public NVRInfo clone() {
        NVRInfo mNVRInfo = new NVRInfo();
        mNVRInfo.nvrSDKHandler = this.nvrSDKHandler;
        mNVRInfo.conType = this.conType;
        mNVRInfo.seqno = this.seqno;
        mNVRInfo.mac = this.mac;
        mNVRInfo.productType = this.productType;
        mNVRInfo.devName = this.devName;
        mNVRInfo.uid = this.uid;
        mNVRInfo.ip = this.ip;
        mNVRInfo.ddns = this.ddns;
        mNVRInfo.port = this.port;
        mNVRInfo.user = this.user;
        mNVRInfo.pwd = this.pwd;
        mNVRInfo.mediaType = this.mediaType;
        mNVRInfo.ipcid = this.ipcid;
        // Every instance allocates these arrays with Global.MAX_CHANNELS entries, so looping over
        // either length copies each channel.
        for (int i = 0; i < mNVRInfo.ptFlag.length; i++) {
            mNVRInfo.ptFlag[i] = this.ptFlag[i];
        }
        for (int i = 0; i < mNVRInfo.zoomFlag.length; i++) {
            mNVRInfo.zoomFlag[i] = this.zoomFlag[i];
        }
        for (int i = 0; i < this.modelName.length; i++) {
            mNVRInfo.modelName[i] = this.modelName[i];
        }
        for (int i = 0; i < this.model.length; i++) {
            mNVRInfo.model[i] = this.model[i];
        }
        for (int i = 0; i < this.appver.length; i++) {
            mNVRInfo.appver[i] = this.appver[i];
        }
        for (int i = 0; i < this.sysver.length; i++) {
            mNVRInfo.sysver[i] = this.sysver[i];
        }
        mNVRInfo.firmwareVersion = this.firmwareVersion;
        mNVRInfo.hardwareVersion = this.hardwareVersion;

        mNVRInfo.mNVRFirmwareModel = this.mNVRFirmwareModel;
        mNVRInfo.mENVRUpgradeStatue = this.mENVRUpgradeStatue;
        mNVRInfo.mEIPCUpgradeStatue = this.mEIPCUpgradeStatue;

        mNVRInfo.mEResolution = this.mEResolution;

        mNVRInfo.isSupportRecode = this.isSupportRecode;

        mNVRInfo.mNVRAbilityInitModel = this.mNVRAbilityInitModel;
        mNVRInfo.mKitIPCModModel = this.mKitIPCModModel;
        for (int i = 0; i < this.mNVRChannelsStatus.length; i++) {
            mNVRInfo.mNVRChannelsStatus[i] = this.mNVRChannelsStatus[i];
        }

        mNVRInfo.mKitIPCModMin = this.mKitIPCModMin;

        // The live-video thread is looked up again by mac rather than copied. The playback thread
        // is not set and stays null until a send method calls startVideoThread.
        mNVRInfo.mSyncVideoThread = SyncThreadManager.getByTAG(this.mac);

        // Fields not assigned here keep the defaults of a new instance: isOnAudio, audioStatue,
        // isOpenedVideoChannel, mSearchRecord and isSendLoginMsg.
        mNVRInfo.currHandler = this.currHandler;
        return mNVRInfo;
    }

    private static final long serialVersionUID = 7872028878655153496L;

    private static String TAG = "NVRInfo";

    /**
     * Starts at -1 and is the handle that isLogined passes to the native CheckHandle call.
     */
    public int nvrSDKHandler = -1; // SDK句柄
    public int conType = -1; // 連接狀態
    public int seqno; // 序列號
    public String mac = ""; // MAC
    public String productType = ""; // 產品型號
    public String devName = ""; // 設備名字
    public String uid = ""; // uid
    public String ip = ""; // ip
    public String ddns = ""; // ddns
    public int port; // port
    public String user = ""; // user
    public String pwd = ""; // pwd
    public int mediaType = 8; // mediaType
    public String ipcid = ""; // ipcid

    public int[] ptFlag = new int[Global.MAX_CHANNELS];
    public int[] zoomFlag = new int[Global.MAX_CHANNELS];
    public String[] modelName = new String[Global.MAX_CHANNELS];
    public int[] model = new int[Global.MAX_CHANNELS];
    public String[] appver = new String[Global.MAX_CHANNELS];
    public String[] sysver = new String[Global.MAX_CHANNELS];

    public String firmwareVersion;
    public String hardwareVersion;

    public FirmwareModel mNVRFirmwareModel = new FirmwareModel();
    public EUpgradeStatue mENVRUpgradeStatue = EUpgradeStatue.NO_GET_UPGRADE; // NVR升級状态
    public EUpgradeStatue mEIPCUpgradeStatue = EUpgradeStatue.NO_GET_UPGRADE; // IPC升級状态

    public EResolution mEResolution = EResolution.FLUENT;

    public boolean isOnAudio=true; // 是否开启音频 默认开启
    public int[] audioStatue=new int[Global.MAX_CHANNELS]; // 音频状态

    public String isSupportRecode ="0"; // 是否支持recode 默认不支持
    public NVRAbilityInitModel mNVRAbilityInitModel = null;
    public KitIPCModModel mKitIPCModModel = null;
    /**
     * Entries start as null until assigned.
     */
    public NVRChannelsStatus[] mNVRChannelsStatus = new NVRChannelsStatus[Global.MAX_CHANNELS]; // IPC通道状态

    public ArrayList<KitIPCModMin> mKitIPCModMin = new ArrayList<>(); //缓存IPC通道


    /**
     * Both thread fields are private and are set only by startVideoThread (or, for the live one,
     * by clone) and cleared by stopVideoThread.
     */
    private SyncVideoThread mSyncVideoThread = null; // 视频线程
    private SyncVideoPBThread mSyncVideoPBThread = null; // 回放线程

    public ObservationHandler currHandler = null;

    public int isOpenedVideoChannel = 0;
    public SearchRecord mSearchRecord = new SearchRecord();

    public Integer isSendLoginMsg = 0;


    public void startVideoThread() {
        // Fetches from SyncThreadManager keyed by mac on every call, so the fields take its
        // current entries for that mac.
        mSyncVideoThread = SyncThreadManager.getByTAG(this.mac);
        mSyncVideoPBThread = SyncThreadManager.getPBThreadByTAG(this.mac);
    }

    public void stopVideoThread() {
        if (mSyncVideoThread != null) {
            // Quits each looper that is present, then clears both fields so that a later send
            // method fetches the threads anew.
            mSyncVideoThread.quitLooperSafely();
        }
        if (mSyncVideoPBThread != null) {
            mSyncVideoPBThread.quitLooperSafely();
        }

        mSyncVideoThread = null;
        mSyncVideoPBThread = null;
    }


    public void sendOpenVideoMsg(int channel, int isMainStream, int videoMode, int qcMode, int chMode, ISyncNVRSDKAll mISyncNVRSDKAll) {
        // The live thread receives this instance as the target NVR.
        startVideoThread();
        mSyncVideoThread.sendOpenVideoMsg(channel, isMainStream, videoMode, qcMode, chMode, this, mISyncNVRSDKAll);
    }

    public void sendCloseVideoMsg(int channel, ISyncNVRSDKAll mISyncNVRSDKAll) {
        startVideoThread();
        mSyncVideoThread.sendCloseVideoMsg(channel, this, mISyncNVRSDKAll);
    }

    public void sendOpenPlayBackMsg(NVRInfo mNVRInfo, int channel, long intervalTime, ISyncNVRSDKAll mISyncNVRSDKAll) {
        // Unlike the live-video methods, playback passes the mNVRInfo argument as the target, not
        // this; only the thread comes from this instance's mac.
        startVideoThread();
        mSyncVideoPBThread.sendOpenPlayBackMsg(mNVRInfo, channel, intervalTime, mISyncNVRSDKAll);
    }

    public void sendClosePlaybackMsg(NVRInfo mNVRInfo, ISyncNVRSDKAll mISyncNVRSDKAll) {
        startVideoThread();
        mSyncVideoPBThread.sendClosePlaybackMsg(mNVRInfo, mISyncNVRSDKAll);
    }

    /**
     * 是否可用
     */
    public static boolean isUsable(NVRInfo mNVRInfo) {
        // Usable means a non-null instance with a non-null, non-empty user; any failing case is
        // logged as an error and returns false.
        boolean b = (mNVRInfo != null && mNVRInfo.user != null && !mNVRInfo.user.equals(""));
        if (!b) {
            Logs.e(TAG, "mNVRInfo == null || mNVRInfo.user == null || mNVRInfo.user==\"\"");
        }
        return b;
    }

    /**
     * 返回是否登录成功
     */
    public boolean isLogined() {
        // True only when the native CheckHandle for nvrSDKHandler returns 2; the default handle of
        // -1 is passed as it stands.
        return (FosNVRJNI.CheckHandle(nvrSDKHandler) == 2);
    }

    /**
     * 添加登录回调
     */
    public void addOnLoginResult(ObservationHandler.OnLoginResult mOnResult) {
        // With no currHandler the callback is dropped without notice, so currHandler must be set
        // before registering.
        if (currHandler != null)
            currHandler.addOnResult(mOnResult);
    }

}
