/*
 * Declares the Java side of a native NVR SDK as static native methods and loads the shared
 * libraries that implement them. Nothing here holds state: every call goes straight into native
 * code, and most methods take an int handle as their first argument. The static initializer runs
 * once, when the class is first initialized, so the libraries are loaded before any native method
 * is bound. A library that fails to load only prints a stack trace and the class still
 * initializes. A native method whose implementation never loaded throws UnsatisfiedLinkError when
 * it is called.
 */
package com.daltavia.nvr.sdk;

public class FosNVRJNI {


	public native static int Init();

	public native static void Release(int nHandle);

	public native static int Create(String bySrvstr, int nPort, String strDeviceID, int wCookie, 
					String strName, String strPass, String strMoble, String strEmail);

	public native static int CheckHandle(int nHandle);


	public native static int Discovery(NVR_Node[] nodes, int maxNode, Integer pNodeNu);

	public native static int DiscoveryCurrentNVR(int nHandle,NVR_Node[] nodes, int maxNode, int nWaitTimeMs);

	public native static int StopDiscovery();

	public native static int RestartDiscovery();

	public native static int SetConnectLevl(int nHandle,int sid, int level);

	public native static int ReInitP2P();

	public native static int Login(int nHandle,Integer status, Integer errCode, int nTimeOut);

	public native static void Logout(int nHandle,int checktime);

	public native static void DeInit();


	public native static int OpenVideo(int nHandle, int nChannel, int nStreamType, int nWidth, int nHeight, int nHz, int quality, int nBufNum);

	public native static int CloseVideo(int nHandle, int nChannel, int nStreamType);


	/**
	 * The raw variant fills a byte buffer that the caller owns, with its size given as nLen. The
	 * FrameData variants below take a filled-in object and a timeout in milliseconds instead.
	 */
	public native static int GetRawVideoData(int nHandle, int nChannel, byte[] pBuf, int nLen, Integer pFrameNo);

	public native static int GetVideoData(int nHandle, int nChannel, FrameData framedata, int nTimeoutMs);

	public native static int GetRawVideoData2(int nHandle, int nChannel, FrameData framedata, int nTimeoutMs, ScreenSplitInfo ssinfo);

	public native static int GetVideoData2(int nHandle, int nChannel, FrameData framedata, int nTimeoutMs, ScreenSplitInfo ssinfo);

	public native static int GetAudioData(int nHandle, int nChannel, FrameData framedata);


	public native static int SearchRecordFiles(int nHandle, long startT, long endT, int nCahnnel, int nRecordType, Integer pRecvNo, int limit);

	public native static int GetRecordNodeInfo(int nHandle, int nNo, RecordNode pRecordInfo);

	public native static void SetLogLevel(int nLevel);

	public native static void SetLogPath(String path, int file_num);

	public native static String GetSdkVersion();
	
	//PB
	public native static int OpenPlayBack(int nHandle, int nChannel, long startT, long endT, long seektime, int getKey, int GetAudio);
	public native static int PlayBackCmd(int nHandle, int cmd, int nChannel, int arg1, int arg2);
	public native static int GetPBVideoData(int nHandle, int nChannel, FrameData framedata, int nTimeoutMs);
	public native static int GetPBRawVideoData2(int nHandle, int nChannel, FrameData framedata, int nTimeoutMs);
	public native static int GetPBRawVideoData(int nHandle, int nChannel, byte[] pBuf, int nTimeoutMs, Integer pFrameNo);
	public native static int GetPBAudioData(int nHandle, int nChannel, FrameData framedata);
	public native static int GetPBCacheInfo(int nHandle, int nChannel, CacheInfo Temp);
	public native static int ClosePlayback(int nHandle, int nTimeoutMs);
	
	
	public native static int SnapPicRawdataFile(int nHandle, int nChannel, String bufPath);
    public native static int SnapPicRawdataBuffer(int nHandle, int nChannel, byte[] imgbuf, Integer imgBufSize);
	public native static int SnapPic2File( int nHandle, int nChannel, String szStrFile);
	public native static int SnapPic2Buffer( int nHandle, int nChannel, byte[] imgbuf, Integer imgBufSize);
	 
	public native static int SetDownLoadPath(int nHandle, String path);
	public native static int DownLoadRecord(int nHandle, RecordNode pRD, int nChannel);
	public native static int StartRecord(int nHandle, int type, String filename,int threads);
	public native static int StopRecord(int nHandle, int type);
	public native static int DownLoadCancel( int nHandle);	
	public native static int GetEvent(int h, FosEvent_Data Event);
	
	//升级
	public native static int UpgradeNvrByFile(int nHandle, String filename, int fsize);
	public native static int UpgradeIpcByFile(int nHandle, String filename, int fsize, int nChannel);
	public native static int UpgradeNvrByRemote(int nHandle, String upgradeUrl, int upgradeItemType);
	public native static int UpgradeIpcByRemote(int nHandle, String upgradeUrl, int upgradeItemType, int channel);
	
	public native static int GetCGIResult(int nHandle, String cgiUrl, StrData datalist, Integer datalength,int time);

	public native static int GetCGIResult2(int nHandle, String cgiUrl, StrData datalist, Integer datalength, int time);

	
	public native static int GetIPCList(int nHandle,IpcNode pIpcList, Integer pNum, int limit);
	
	public native static int GetIPCCGIResult(int nHandle, int nCh, String cgiUrl, StrData datalist, Integer datalength, int time);
	static {
		try{
			// System.loadLibrary maps the name to the platform file, for example faac to
			// libfaac.so on Android, and looks for it on the app's native library path.
			System.loadLibrary("faac");
		}
		catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		
		try{				
			System.loadLibrary("mp4v2");
		}
		catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}		

		try{	
			// openal and openal_aec share one try block, so if openal fails, openal_aec is never
			// attempted.
			System.loadLibrary("openal");
			System.loadLibrary("openal_aec");
		}
		catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		
		try{
			System.loadLibrary("crypto");
		}
		catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}	
	
		try{
			// Same grouping as above: a failure on ssl skips p2pJni.
			System.loadLibrary("ssl");
			System.loadLibrary("p2pJni");			
		}
		catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}

		try{	
			// A failure on IOTCAPIs skips RDTAPIs.
			System.loadLibrary("IOTCAPIs");
			System.loadLibrary("RDTAPIs");			
		}
		catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		
		try{	
			System.loadLibrary("cooee");			
		}
		catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		
		try{
			// The two prints bracket the load of the main JNI library. If only the first one
			// appears in the log, FosNVRSdkJni failed and its stack trace follows.
			System.out.println("System.loadLibrary('it is FosNVRJni nvr') in");		
			System.loadLibrary("FosNVRSdkJni");	
			System.out.println("System.loadLibrary('it is FosNVRJni nvr') out");			
		}
		catch (UnsatisfiedLinkError e) {
			// The failure is only logged. The class initializes anyway, so the problem shows up
			// later as UnsatisfiedLinkError from whichever native call is made first.
			e.printStackTrace();
		}
		
	}
}
