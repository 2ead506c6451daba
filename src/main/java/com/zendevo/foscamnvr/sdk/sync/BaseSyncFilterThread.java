/*
 * Base for worker threads that run their work through a Handler kept in currHandler, with a way to
 * end that handler's looper. On API 18 and later quitLooperSafely calls quitSafely. Before that, a
 * helper thread loops until hasMessages finds none of the codes it checks, then quits the looper
 * and clears currHandler.
 */
package com.zendevo.foscamnvr.sdk.sync;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.zendevo.foscamnvr.common.Logs;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseSyncFilterThread extends Thread {
    private static final String TAG = "BaseSyncFilterThread";

    public Handler currHandler = null;

    protected ArrayList<Message> noExeMsgList = new ArrayList<Message>();

    /**
     * Task carrying a parameter map; run does nothing here, so subclasses override it.
     */
    protected class SyncRunnable implements Runnable {
        public HashMap<String, Object> paramHashMap = null;

        public SyncRunnable(HashMap<String, Object> paramHashMap) {
            this.paramHashMap = paramHashMap;
        }

        @Override
        public void run() {

        }
    }

	/**
     * 线程的安全停止方案
     */
    public void quitLooperSafely() {
        if (currHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                currHandler.getLooper().quitSafely();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (hasMessages(currHandler)) {

                        }
                        if (currHandler != null) {
                            currHandler.getLooper().quit();
                            Logs.e(TAG, "quit");
                        }
                        currHandler = null;
                    }
                }).start();
            }
        }
    }

    /**
     * Scans every what from MSG_SYNC_LOGIN_IN to MSG_ADD_I_CLOSE_RECODEC_VIDEO inclusive (1000 to
     * 1217) and returns true at the first one still queued. Codes outside that range are not seen.
     */
    private boolean hasMessages(Handler mHandler) {
        if (mHandler != null) {
            for (int i = SyncConstant.MSG_SYNC_LOGIN_IN; i <= SyncConstant.MSG_ADD_I_CLOSE_RECODEC_VIDEO; i++) {
                if (mHandler.hasMessages(i)) {
                    return true;
                }
            }
            Logs.e(TAG, "Handler no msg");
        } else {
            Logs.i(TAG, "Handler no msg");
        }
        return false;
    }
}
