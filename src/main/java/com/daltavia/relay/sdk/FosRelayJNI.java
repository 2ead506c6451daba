/*
 * Binds static native relay calls (session, video and audio frames into FrameData, talk audio) and
 * routes native state reports to one StateCallback; both libraries load when the class
 * initializes.
 */
package com.daltavia.relay.sdk;

public class FosRelayJNI
{
	static {
    	// Separate try blocks let "FosSdkJni" still load when "faac" fails.
    	try	{
	    	System.loadLibrary("faac");
		}
		catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		try	{
	    	System.out.println("System.loadLibrary('FosRelayJNI') in");
	    	System.loadLibrary("FosSdkJni");
	    	System.out.println("System.loadLibrary('FosRelayJNI') out");
		}
		catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	public static native int Init();
	public static native int Open(String host, int port);
	public static native int Close(String mac, boolean quitApp);
	public static native int GetVideoData(String url, FrameData frame, int secondStream);
	public static native int GetVideoRawData(String Host, FrameData frame);
	public static native int GetAudioData(String url, FrameData frame);
	public static native int OpenTalk(String url);
	public static native int SendTalk(String url, byte[] data, int len);
	public static native int CloseTalk(String url);
	
	// Called from native code to report relay state changes.
	public static void onState(int state)
	{
		// SetImpl must run before native code reports a state, because m_callback starts as null.
		m_callback.callback(state);
	}
	public static void SetImpl(StateCallback callback)
	{
		m_callback = callback;
	}
	
	/**
	 * One shared callback; each SetImpl call replaces the previous one.
	 */
	private static StateCallback m_callback;
}
