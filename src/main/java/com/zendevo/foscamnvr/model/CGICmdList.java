/*
 * Builds the query strings for CGI commands. Each method writes "cmd=" and one of the name
 * constants below, then appends its arguments as &key=value pairs in a fixed order. It logs the
 * text through Logs.i under TAG and returns it. Nothing is kept between calls, so the methods can
 * be called in any order, and the caller decides how the string is sent. Arguments are joined by
 * plain string concatenation, so the text after each = is exactly the value's string form.
 */
package com.zendevo.foscamnvr.model;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fsenum.EResolution;

public class CGICmdList {
    private static final String TAG = "CGICmdList";

    /**
     * Each constant is the exact cmd value the device receives, mixed casing included
     * (GetRecodecVideoPara, SetIntelligetRecord), so changing a value changes the request, not
     * just the Java name.
     */
    public static final String GET_IPC_LIST = "getIPCList";
    public static final String SET_DEV_INFO = "setDevInfo";
    public static final String CHANGE_USER_NAME_AND_PWD_TOGETHER = "changeUserNameAndPwdTogether";
    public static final String GET_DEV_INFO = "getDevInfo";
    public static final String GET_MIRROR_CONFIG = "getMirrorConfig";
    public static final String SET_MIRROR_CONFIG = "setMirrorConfig";
    public static final String GET_USER_P2P_INFO = "getUserP2PInfo";
    public static final String GET_VIDEO_STREAM_PARAM = "getVideoStreamParam";
    public static final String SET_VIDEO_STREAM_PARAM = "setVideoStreamParam";
    public static final String PTZ_GET_ABILITY = "ptzGetAbility";
    public static final String PTZ_CMD = "ptzCMD";
    public static final String SET_SCREEN_SPLIT = "setScreenSplit";
    public static final String GET_RECODEC_VIDEO_PARA = "GetRecodecVideoPara";
    public static final String SET_RECODEC_VIDEO_PARA = "SetRecodecVideoPara";
    public static final String GET_KIT_IPC_MOD = "GetKitIPCMod";
    public static final String PTZ_ADD_PRESETPOINT = "ptzAddPresetPoint";
    public static final String PTZ_DELETE_PRESETPOINT = "ptzDeletePresetPoint";
    public static final String GET_PTZ_PRESET_POINT_LIST = "getPTZPresetPointList";
    public static final String PTZ_GO_TO_PRESET_POINT = "ptzGotoPresetPoint";
    public static final String PTZ_GET_CRUISE_MAP_LIST = "ptzGetCruiseMapList";
    public static final String GET_AUDIO_METHOD = "getAudioMethod";
    public static final String REBOOT_SYSTEM = "rebootSystem";
    public static final String GET_DISK_CONFIG = "getDiskConfig";
    public static final String SET_DISK_CONFIG = "setDiskConfig";
    public static final String SET_INTELLI_GET_RECORD = "SetIntelligetRecord";
    public static final String GET_INTELLI_GET_RECORD = "GetIntelligetRecord";
    public static final String GET_MAINTAIN_CONFIG = "getMaintainConfig";
    public static final String SET_MAINTAIN_CONFIG = "setMaintainConfig";
    public static final String FORMAT_HARD_DISK = "formatHardDisk";
    public static final String SET_WIFI_CHANNEL = "setWifiChannel";
    public static final String GET_WIFI_CHANNEL = "getWifiChannel";

    /**
     * Example: getIPCListCmd(3) returns "cmd=getIPCList&chnnl=3" and logs it with the
     * getIPCListCmd== prefix.
     */
    public static String getIPCListCmd(int chnnl) {
        String cmdStr = "cmd=" + CGICmdList.GET_IPC_LIST + "&chnnl=" + chnnl;
        Logs.i(TAG, "getIPCListCmd==" + cmdStr);
        return cmdStr;
    }

    public static String setDevInfoCmd(String devName) {
        // devName is inserted unchanged, so a name "Hall" yields "cmd=setDevInfo&devName=Hall".
        String cmdStr = "cmd=" + CGICmdList.SET_DEV_INFO + "&devName=" + devName;
        Logs.i(TAG, "setDevInfoCmd==" + cmdStr);
        return cmdStr;
    }

    public static String changeUserNameAndPwdTogetherCmd(String newUsrName, String newPwd) {
        // usrName is always admin and oldPwd is always empty; only newUsrName and newPwd come from
        // the caller. Unlike the log line, the returned string holds the real password.
        String cmdStr = "cmd=" + CGICmdList.CHANGE_USER_NAME_AND_PWD_TOGETHER + "&usrName=" + "admin"
                + "&newUsrName=" + newUsrName + "&oldPwd=" + "" + "&newPwd=" + newPwd;
        // 日志中不输出新密码
        Logs.i(TAG, "changeUserNameAndPwdTogetherCmd==" + "cmd=" + CGICmdList.CHANGE_USER_NAME_AND_PWD_TOGETHER
                + "&usrName=" + "admin" + "&newUsrName=" + newUsrName + "&oldPwd=" + "" + "&newPwd=***");
        return cmdStr;
    }

    public static String getDevInfoCmd() {
        String cmdStr = "cmd=" + CGICmdList.GET_DEV_INFO;
        Logs.i(TAG, "getDevInfoCmd==" + cmdStr);
        return cmdStr;
    }

    public static String ptzGetAbilityCmd(int chnnl) {
        String cmdStr = "cmd=" + CGICmdList.PTZ_GET_ABILITY + "&chnnl=" + chnnl;
        Logs.i(TAG, "ptzGetAbilityCmd==" + cmdStr);
        return cmdStr;
    }

    public static String getUserP2PInfoCmd() {
        String cmdStr = "cmd=" + CGICmdList.GET_USER_P2P_INFO;
        Logs.i(TAG, "getUserP2PInfoCmd==" + cmdStr);
        return cmdStr;
    }

    public static String getMirrorConfigCmd(int chnnl) {
        String cmdStr = "cmd=" + CGICmdList.GET_MIRROR_CONFIG + "&chnnl=" + chnnl;
        Logs.i(TAG, "getMirrorConfigCmd==" + cmdStr);
        return cmdStr;
    }

    public static String setMirrorConfigCmd(int chnnl, int isMirr, int isFlip, int mode) {
        // Java names and wire keys differ here: isMirr goes out as isMirror, isFlip as isFlipped
        // and mode as Mode. For example, (0,1,0,2) gives
        // "cmd=setMirrorConfig&chnnl=0&isMirror=1&isFlipped=0&Mode=2".
        String cmdStr = "cmd=" + CGICmdList.SET_MIRROR_CONFIG + "&chnnl=" + chnnl + "&isMirror=" + isMirr + "&isFlipped=" + isFlip + "&Mode=" + mode;
        Logs.i(TAG, "setMirrorConfigCmd==" + cmdStr);
        return cmdStr;
    }

    /**
     * 获取IPC参数
     *
     * @param chnnl      IPC通道
     * @param streamType 码流类型
     * @return IPC参数命令语句
     */
    public static String getVideoStreamParamCmd(int chnnl, int streamType) {
        // Example: getVideoStreamParamCmd(2, 0) returns
        // "cmd=getVideoStreamParam&chnnl=2&streamType=0".
        String cmdStr = "cmd=" + CGICmdList.GET_VIDEO_STREAM_PARAM + "&chnnl=" + chnnl
                + "&streamType=" + streamType;
        Logs.i(TAG, "getVideoStreamParamCmd==" + cmdStr);
        return cmdStr;
    }

    public static String setVideoStreamParamCmd(int chnnl, int streamType, int resWidth,
                                                int resHeight, int bitRate, int frameRate, int gop, int isVbr) {
        // All eight values are appended in parameter-list order, so (1,0,1920,1080,4096,25,50,1)
        // produces
        // "...&chnnl=1&streamType=0&resWidth=1920&resHeight=1080&bitRate=4096&frameRate=25&gop=50&isVbr=1".
        // No value is range-checked here.
        String cmdStr = "cmd=" + CGICmdList.SET_VIDEO_STREAM_PARAM + "&chnnl=" + chnnl
                + "&streamType=" + streamType + "&resWidth=" + resWidth + "&resHeight=" + resHeight
                + "&bitRate=" + bitRate + "&frameRate=" + frameRate + "&gop=" + gop
                + "&isVbr=" + isVbr;
        Logs.i(TAG, "setVideoStreamParamCmd==" + cmdStr);
        return cmdStr;
    }

    /**
     * Sends ptzCMD with only a value; the overload below adds a name parameter for commands that
     * need a cruise name.
     */
    public static String ptzCmdCmd(int chnnl, int value) {
        String cmdStr = "cmd=" + CGICmdList.PTZ_CMD + "&chnnl=" + chnnl + "&value=" + value;
        // From this method on, the log label is the generic cmdStr== instead of the method name,
        // so later log lines are told apart only by their cmd= text.
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String ptzCmdCmd(int chnnl, int value, String cruiseName) {
        // cruiseName is appended as &name=, so (0,5,"tour") gives
        // "cmd=ptzCMD&chnnl=0&value=5&name=tour".
        String cmdStr = "cmd=" + CGICmdList.PTZ_CMD + "&chnnl=" + chnnl + "&value=" + value
                + "&name=" + cruiseName;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String setScreenSplitCmd(int ChBit, int WndMode) {
        // ChBit and WndMode are passed through unchanged, under keys spelled exactly like the
        // parameters.
        String cmdStr = "cmd=" + CGICmdList.SET_SCREEN_SPLIT + "&ChBit=" + ChBit + "&WndMode=" + WndMode;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String getRecodecVideoParaCmd() {
        String cmdStr = "cmd=" + CGICmdList.GET_RECODEC_VIDEO_PARA;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String setRecodecVideoParaCmd(EResolution mEResolution) {
        // pqmode carries mEResolution.getValue(), so a null argument throws NullPointerException
        // before anything is logged.
        String cmdStr = "cmd=" + CGICmdList.SET_RECODEC_VIDEO_PARA + "&pqmode=" + mEResolution.getValue();
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String GetKitIPCModCmd() {
        String cmdStr = "cmd=" + CGICmdList.GET_KIT_IPC_MOD;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String ptzAddPresetPointCmd(int chnnl, String pointName) {
        // The preset name goes out under the key point. Delete and goto below use the same key, so
        // a caller passes the same name back to remove or recall that preset.
        String cmdStr = "cmd=" + CGICmdList.PTZ_ADD_PRESETPOINT + "&chnnl=" + chnnl
                + "&point=" + pointName;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String ptzDeletePresetPointCmd(int chnnl, String pointName) {
        String cmdStr = "cmd=" + CGICmdList.PTZ_DELETE_PRESETPOINT + "&chnnl=" + chnnl
                + "&point=" + pointName;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String getPTZPresetPointListCmd(int chnnl) {
        String cmdStr = "cmd=" + CGICmdList.GET_PTZ_PRESET_POINT_LIST + "&chnnl=" + chnnl;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String ptzGotoPresetPointCmd(int chnnl, String point) {
        String cmdStr = "cmd=" + CGICmdList.PTZ_GO_TO_PRESET_POINT + "&chnnl=" + chnnl
                + "&point=" + point;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String ptzGetCruiseMapListCmd(int chnnl) {
        String cmdStr = "cmd=" + CGICmdList.PTZ_GET_CRUISE_MAP_LIST + "&chnnl=" + chnnl;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String getAudioMethodCmd(int chnnl) {
        String cmdStr = "cmd=" + CGICmdList.GET_AUDIO_METHOD + "&chnnl=" + chnnl;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }


    public static String rebootSystemCmd() {
        // The reboot command takes no parameters, so the string is just the cmd pair.
        String cmdStr = "cmd=" + CGICmdList.REBOOT_SYSTEM;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String getDiskConfigCmd() {
        String cmdStr = "cmd=" + CGICmdList.GET_DISK_CONFIG;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String setDiskConfigCmd(int diskRewrite, int previewTime) {
        // Example: setDiskConfigCmd(1, 30) gives "cmd=setDiskConfig&diskRewrite=1&previewTime=30".
        // These are the same two settings GetDiskConfigModel reads back.
        String cmdStr = "cmd=" + CGICmdList.SET_DISK_CONFIG + "&diskRewrite=" + diskRewrite + "&previewTime=" + previewTime;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String SetIntelligetRecordCmd(int enable) {
        // The key is Enable with a capital E, unlike the lower-case enable used by
        // setWifiChannelCmd.
        String cmdStr = "cmd=" + CGICmdList.SET_INTELLI_GET_RECORD + "&Enable=" + enable;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String GetIntelligetRecordCmd() {
        String cmdStr = "cmd=" + CGICmdList.GET_INTELLI_GET_RECORD;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String getMaintainConfigCmd() {
        String cmdStr = "cmd=" + CGICmdList.GET_MAINTAIN_CONFIG;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String setMaintainConfigCmd(int date, int hour, int minute, int second) {
        // The four fields match MaintainConfigModel's date, hour, minute and second, so values
        // read back there can be passed in unchanged. For example, (1,3,0,0) yields
        // "...&date=1&hour=3&minute=0&second=0".
        String cmdStr = "cmd=" + CGICmdList.SET_MAINTAIN_CONFIG + "&date=" + date + "&hour=" + hour + "&minute=" + minute + "&second=" + second;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String formatHardDiskCmd() {
        // Disk number and type are fixed at 0 in the text, so this method cannot address any other
        // disk or type.
        String cmdStr = "cmd=" + CGICmdList.FORMAT_HARD_DISK + "&diskNum=0&type=0";
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String getWifiChannelCmd() {
        String cmdStr = "cmd=" + CGICmdList.GET_WIFI_CHANNEL;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }

    public static String setWifiChannelCmd(int enable, int channel) {
        // Example: setWifiChannelCmd(1, 6) gives "cmd=setWifiChannel&enable=1&channel=6",
        // mirroring the enable and channel fields of GetWiFiChannelModel.
        String cmdStr = "cmd=" + CGICmdList.SET_WIFI_CHANNEL + "&enable=" + enable + "&channel=" + channel;
        Logs.i(TAG, "cmdStr==" + cmdStr);
        return cmdStr;
    }
}
