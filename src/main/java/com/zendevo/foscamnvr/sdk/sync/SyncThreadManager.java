/*
 * Keeps one live-video thread and one playback thread per device mac, creating and starting each
 * on first request and reusing it afterwards. Every method is static synchronized, so lookups,
 * creation and quitAllThread exclude each other on the class lock.
 */
package com.zendevo.foscamnvr.sdk.sync;

import java.util.ArrayList;

public class SyncThreadManager
{
    public static ArrayList<SyncVideoThread> mSyncThreadList = new ArrayList<SyncVideoThread>();
    public static ArrayList<SyncVideoPBThread> mSyncThreadPBList = new ArrayList<SyncVideoPBThread>();

    /**
     * Looks up by mac with equals. A miss creates, starts and registers a new thread, so this
     * never returns null.
     */
    synchronized public static SyncVideoThread getByTAG(String mac)
    {
        for (SyncVideoThread mSyncVideoThread : mSyncThreadList)
        {
            if (mSyncVideoThread.mac.equals(mac))
            {
                return mSyncVideoThread;
            }
        }
        SyncVideoThread thread = new SyncVideoThread(mac);
        thread.start();
        mSyncThreadList.add(thread);
        return thread;
    }

    /**
     * Same lookup-or-create rule as getByTAG, applied to the playback list.
     */
    synchronized public static SyncVideoPBThread getPBThreadByTAG(String mac)
    {
        for (SyncVideoPBThread mSyncVideoPBThread : mSyncThreadPBList)
        {
            if (mSyncVideoPBThread.mac.equals(mac))
            {
                return mSyncVideoPBThread;
            }
        }
        SyncVideoPBThread thread = new SyncVideoPBThread(mac);
        thread.start();
        mSyncThreadPBList.add(thread);
        return thread;
    }

    /**
     * Live-video and playback threads are quit and cleared. Threads whose currHandler is still null
     * are skipped.
     */
    synchronized public static void quitAllThread()
    {
    	try{
    		for (SyncVideoThread mSyncVideoThread : mSyncThreadList) {
                if (mSyncVideoThread.currHandler != null) {
                    mSyncVideoThread.currHandler.getLooper().quit();
                }
            }
    	    // The list is cleared whether or not each looper was quit, so a later getByTAG for the
    	    // same mac starts a new thread.
    	    mSyncThreadList.clear();
    		for (SyncVideoPBThread mSyncVideoPBThread : mSyncThreadPBList) {
                if (mSyncVideoPBThread.currHandler != null) {
                    mSyncVideoPBThread.currHandler.getLooper().quit();
                }
            }
    	    mSyncThreadPBList.clear();
    	}catch(Exception e){
    		e.printStackTrace();
    	}

    }

}
