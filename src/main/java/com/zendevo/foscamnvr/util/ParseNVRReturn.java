/*
 * Pulls single values out of the NVR's tag-delimited text replies by plain substring search, and
 * turns a JSON device list into NVRInfo records. Each parser finds an opening and a closing tag
 * with indexOf or lastIndexOf and cuts out the text between them. Where the target field is
 * numeric it then calls Integer.parseInt, so no XML parser or unescaping is involved. Several
 * parsers first read the <cmd> value and fill their model only when it names the expected command.
 * loginInfo writes tokens into the shared Global.mToken, and parseMark and its callers size
 * per-channel arrays from Global.currentNVRInfo.mediaType, so that value must be set before they
 * run. Most parse failures are caught and printed, and the caller gets back a partly filled model
 * whose untouched fields keep their defaults.
 */
package com.zendevo.foscamnvr.util;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.model.CmdResultModel;
import com.zendevo.foscamnvr.model.DevInfoModel;
import com.zendevo.foscamnvr.model.EventAbilityModel;
import com.zendevo.foscamnvr.model.EventInitInfo;
import com.zendevo.foscamnvr.model.EventVideoStateCHG;
import com.zendevo.foscamnvr.model.GetDiskConfigModel;
import com.zendevo.foscamnvr.model.GetPTZPresetPointListModel;
import com.zendevo.foscamnvr.model.GetWiFiChannelModel;
import com.zendevo.foscamnvr.model.IPCListModel;
import com.zendevo.foscamnvr.model.InitInfoModel;
import com.zendevo.foscamnvr.model.KitIPCModModel;
import com.zendevo.foscamnvr.model.MaintainConfigModel;
import com.zendevo.foscamnvr.model.MirrorConfigModel;
import com.zendevo.foscamnvr.model.NVRAbilityInitModel;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.model.PtzGetCruiseMapListModel;
import com.zendevo.foscamnvr.model.UserP2PInfoModel;
import com.zendevo.foscamnvr.model.VideoStreamParamModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and keeps no instance state; the only shared state involved is the
 * Global fields that some methods read or write.
 */
public class ParseNVRReturn {
	/**
	 * Log tag passed to Logs for the token notices in loginInfo and for the JSON failure message
	 * in analyseReturnJson.
	 */
	private static final String TAG = "ParseNVRReturn";
	
	public static String getResult(String mQCMsgData){
		// Default returned when the input is null, when either tag is missing, or when cutting the
		// substring fails, so callers cannot tell these cases apart from a device that actually
		// answered 1.
		String re = "1";
		try{
			// A null input returns here, before any search, with the default still in place.
			if(null == mQCMsgData)
				return re;
			// Both searches take the first occurrence. For "<cmd>x</cmd><result>0</result>",
			// startIndex is 12, the value starts at 12+8=20 and ends at endIndex 21, giving "0".
			// If </result> comes before <result>, substring throws, the catch prints it, and "1"
			// is kept because the assignment never completed.
			if(mQCMsgData.contains("<result>")&&mQCMsgData.contains("</result>")){
				int startIndex = mQCMsgData.indexOf("<result>");
				int endIndex = mQCMsgData.indexOf("</result>");
				re = mQCMsgData.substring(startIndex+"<result>".length(), endIndex);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}
	
	/**
	 * Fills cmd and result independently, so either can be present without the other. The model is
	 * created before the try, so the return is never null, and a missing tag leaves that field at
	 * the CmdResultModel default.
	 */
	public static CmdResultModel getCmdResultModelModel(String mQCMsgData){
		CmdResultModel mCmdResultModel = new CmdResultModel();
		try{
			// The null test is repeated inside each condition because the method has no early
			// return for a null input.
			if(mQCMsgData!=null&&mQCMsgData.contains("<cmd>")&&mQCMsgData.contains("</cmd>")){
				int startIndex = mQCMsgData.indexOf("<cmd>");
				int endIndex = mQCMsgData.indexOf("</cmd>");
				mCmdResultModel.cmd = mQCMsgData.substring(startIndex+"<cmd>".length(), endIndex);
			}
			// Located independently of <cmd>, again by first occurrence, so
			// "<result>0</result><result>1</result>" yields "0".
			if(mQCMsgData!=null&&mQCMsgData.contains("<result>")&&mQCMsgData.contains("</result>")){
				int startIndex = mQCMsgData.indexOf("<result>");
				int endIndex = mQCMsgData.indexOf("</result>");
				mCmdResultModel.result = mQCMsgData.substring(startIndex+"<result>".length(), endIndex);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return mCmdResultModel;
		
	}
    
    /**
     * Copies each login token found in the reply into the shared Global.mToken, in the order cgi,
     * dl, pb, and returns the <result> text only when a pbtoken is present; otherwise it returns
     * null even though tokens may have been stored. A token whose tags are absent keeps whatever
     * value Global.mToken already held, so a partial reply leaves fresh and earlier tokens side by
     * side.
     */
    public static String loginInfo(String mQCMsgData){
		String temp = null;
		String s = null;
		int startIndex,endIndex;
		// Every token block repeats the null test, so a null reply stores nothing and the method
		// returns null.
		if((mQCMsgData!=null)&&(mQCMsgData.contains("<cgitoken>"))&&(mQCMsgData.contains("</cgitoken>"))){
			temp = mQCMsgData;
			startIndex = temp.indexOf("<cgitoken>");
			// lastIndexOf for the closing tag means that if the tag appears twice, the value runs
			// from the first opening tag to the last closing tag, inner tags included.
			endIndex = temp.lastIndexOf("</cgitoken>");
			temp = temp.substring(startIndex+"<cgitoken>".length(), endIndex);
			// Written straight into shared static state; this method does no synchronization
			// around the write.
			Global.mToken.CGI_TOKEN =temp;
			// Only the fact of receipt is logged, never the token text.
			Logs.i(TAG, "loginInfo cgitoken received");
		}
		if((mQCMsgData!=null)&&(mQCMsgData.contains("<dltoken>"))&&(mQCMsgData.contains("</dltoken>"))){
			temp = mQCMsgData;
			startIndex = temp.indexOf("<dltoken>");
			endIndex = temp.lastIndexOf("</dltoken>");
			temp = temp.substring(startIndex+"<dltoken>".length(), endIndex);
			Global.mToken.DL_TOKEN =temp;
			Logs.i(TAG, "loginInfo  dltoken received");
		}
		// pbtoken is the only token whose presence also causes the result to be read and returned.
		if((mQCMsgData!=null)&&(mQCMsgData.contains("<pbtoken>"))&&(mQCMsgData.contains("</pbtoken>"))){
			temp = mQCMsgData;
			startIndex = temp.indexOf("<pbtoken>");
			endIndex = temp.lastIndexOf("</pbtoken>");
			temp = temp.substring(startIndex+"<pbtoken>".length(), endIndex);
			Global.mToken.PB_TOKEN =temp;
			Logs.i(TAG, "loginInfo pbtoken received");
			// The result is read only inside this branch and without checking that its tags exist.
			// If a reply carries pbtoken but no <result>, indexOf returns -1, substring throws,
			// and because this method has no try, the exception reaches the caller.
			temp = mQCMsgData;
			startIndex = temp.indexOf("<result>");
			endIndex = temp.lastIndexOf("</result>");
			s = temp.substring(startIndex+"<result>".length(), endIndex);
		}   	
		return s;
	 }
	 
	    /**
	     * 解析用户P2P信息
	     * @param mQCMsgData 服务器的返回数据xml格式的字符串
	     * @return UserP2PInfoModel，命令不匹配时为null
	     */
	    public static UserP2PInfoModel cgiUserP2PInfo(String mQCMsgData){
	    	// Stays null unless the <cmd> value is exactly getUserP2PInfo, so a null return means
	    	// the command was different or absent, not that parsing failed.
	    	UserP2PInfoModel mUserP2PInfo = null;
	    	
	    	String _cmd=null;
	    	try {
				if (mQCMsgData!=null&&mQCMsgData.contains("<cmd>")&&mQCMsgData.contains("</cmd>")) {
					// +5 is the length of "<cmd>", and the +8 below is the length of "<result>";
					// both lookups use the first occurrence of each tag.
					_cmd=mQCMsgData.substring(mQCMsgData.indexOf("<cmd>")
							+5,mQCMsgData.indexOf("</cmd>"));
				}
				
				if(mQCMsgData!=null&&_cmd!=null&&_cmd.equals("getUserP2PInfo")){
					mUserP2PInfo = new UserP2PInfoModel();
					// result is kept as text; when its tags are missing the field keeps the
					// UserP2PInfoModel default.
					if (mQCMsgData.contains("<result>")&&mQCMsgData.contains("</result>")) {
						mUserP2PInfo.result = mQCMsgData.substring(mQCMsgData.indexOf("<result>")
								+8,mQCMsgData.indexOf("</result>"));
					}
					
					if(mQCMsgData!=null&&mQCMsgData.contains("<isEnable>")&&mQCMsgData.contains("</isEnable>")){
						String isEnable = mQCMsgData.substring(mQCMsgData.indexOf("<isEnable>")+"<isEnable>".length(), mQCMsgData.indexOf("</isEnable>"));
						// A non-numeric isEnable throws NumberFormatException, which the catch
						// below absorbs, so the model comes back with result set but nothing after
						// isEnable filled in.
						mUserP2PInfo.isEnable=Integer.parseInt(isEnable);
					}
					
					// type and uid are copied as raw text with no decoding, and they are read
					// after isEnable, so they depend on that parse succeeding.
					if(mQCMsgData.contains("<type>")&&mQCMsgData.contains("</type>")){
						String type = mQCMsgData.substring(mQCMsgData.indexOf("<type>")+"<type>".length(), mQCMsgData.indexOf("</type>"));
						mUserP2PInfo.type=type;
					}
					
					if(mQCMsgData.contains("<uid>")&&mQCMsgData.contains("</uid>")){
						String uid = mQCMsgData.substring(mQCMsgData.indexOf("<uid>")+"<uid>".length(), mQCMsgData.indexOf("</uid>"));
						mUserP2PInfo.uid=uid;
					}
				}
	    		
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	return mUserP2PInfo;
	    }
	 
	    
	    /**
	     * Builds InitInfoModel from scalar tags plus per-channel values joined by '&'. Order
	     * matters: machineType is parsed before the per-channel loops because it caps how many
	     * slots they fill, and if it is missing the cap is whatever InitInfoModel starts with.
	     * Returns null only for a null input; any exception stops parsing and returns the model
	     * with the fields read so far.
	     */
	    @Deprecated
	    public static InitInfoModel initInfo(String mQCMsgData){		
	    	InitInfoModel mInitInfo = new InitInfoModel();  	
	    	if(null == mQCMsgData){
	    		return null;
	    	}

	    	String temp = null;
	    	int startIndex,endIndex;
	    	int i,j;
	    	try {
				// NVRioAlarmFlag is parsed as an int and, like the other scalar fields here, is
				// left at its InitInfoModel default when absent.
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<NVRioAlarmFlag>"))&&(mQCMsgData.contains("</NVRioAlarmFlag>"))){
					temp = mQCMsgData;
					startIndex = temp.indexOf("<NVRioAlarmFlag>");
					endIndex = temp.lastIndexOf("</NVRioAlarmFlag>");
					// With indexOf for the opening tag and lastIndexOf for the closing one, this
					// guard skips the field when the closing tag does not come after the opening
					// tag, instead of letting substring throw.
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<NVRioAlarmFlag>".length(), endIndex);
						mInitInfo.NVRioAlarmFlag = Integer.parseInt(temp); 				
					}
				}
				
				// Must be read before every per-channel loop below, because its value is the cap
				// in j < machineType; with machineType 0 those loops store nothing.
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<machineType>"))&&(mQCMsgData.contains("</machineType>"))){
					temp = mQCMsgData;
					startIndex = temp.indexOf("<machineType>");
					endIndex = temp.lastIndexOf("</machineType>");
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<machineType>".length(), endIndex);
						mInitInfo.machineType = Integer.parseInt(temp);	
					}
				}
				
				// The MAC text is kept exactly as it appears between the tags.
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<mac>"))&&(mQCMsgData.contains("</mac>"))){
					temp = mQCMsgData;
					startIndex = temp.indexOf("<mac>");
					endIndex = temp.lastIndexOf("</mac>");
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<mac>".length(), endIndex);
						mInitInfo.mac = temp;	
					}
				}
				
				// usrRight goes through parseInt; a failure here also cancels all the per-channel
				// parsing below, since everything shares one try.
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<usrRight>"))&&(mQCMsgData.contains("</usrRight>"))){
					temp = mQCMsgData;
					startIndex = temp.indexOf("<usrRight>");
					endIndex = temp.lastIndexOf("</usrRight>");
					if(startIndex<endIndex)
						mInitInfo.usrRight = Integer.parseInt(temp.substring(startIndex+"<usrRight>".length(), endIndex));
				}
				
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<isFlip>"))&&(mQCMsgData.contains("</isFlip>"))){
					temp = mQCMsgData;
					startIndex = temp.indexOf("<isFlip>");
					endIndex = temp.lastIndexOf("</isFlip>");
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<isFlip>".length(), endIndex);
						// Reads one character per channel and skips '&' separators: "1&0&1" with
						// machineType 3 gives isFlip[0]=1, isFlip[1]=0, isFlip[2]=1. Each value
						// must be a single digit, because "10" would be read as two channels, 1
						// and 0. Once j reaches machineType the remaining characters are ignored.
						for(i=0,j=0;i<temp.length();i++){
							if(j < mInitInfo.machineType)
								if(temp.charAt(i)!='&'){
									mInitInfo.isFlip[j] = Integer.parseInt(String.valueOf(temp.charAt(i)));
									j++;
								}				
						}
					}
				}
				
				// isMirror uses the same single-digit, '&'-separated scheme as isFlip, capped by
				// machineType.
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<isMirror>"))&&(mQCMsgData.contains("</isMirror>"))){
					temp = mQCMsgData;
					startIndex = temp.indexOf("<isMirror>");
					endIndex = temp.lastIndexOf("</isMirror>");
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<isMirror>".length(), endIndex);
						for(i=0,j=0;i<temp.length();i++){
							if(j < mInitInfo.machineType)
								if(temp.charAt(i)!='&'){
									mInitInfo.isMirror[j] = Integer.parseInt(String.valueOf(temp.charAt(i)));
									j++;
								}				
						}
					}
				}
				
				// sensorType uses the same one-digit-per-channel loop, so sensor codes above 9
				// cannot be represented here.
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<sensorType>"))&&(mQCMsgData.contains("</sensorType>"))){
					temp = mQCMsgData;
					startIndex = temp.indexOf("<sensorType>");
					endIndex = temp.lastIndexOf("</sensorType>");
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<sensorType>".length(), endIndex);
						for(i=0,j=0;i<temp.length();i++){
							if(j < mInitInfo.machineType)
								if(temp.charAt(i)!='&'){
									mInitInfo.sensorType[j] = Integer.parseInt(String.valueOf(temp.charAt(i)));
									j++;
								}				
						}
					}
				}
				
				// ptFlag is filled the same way, one digit per channel up to machineType.
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<ptFlag>"))&&(mQCMsgData.contains("</ptFlag>"))){
					temp = mQCMsgData;
					startIndex = temp.indexOf("<ptFlag>");
					endIndex = temp.lastIndexOf("</ptFlag>");
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<ptFlag>".length(), endIndex);
						for(i=0,j=0;i<temp.length();i++){
							if(j < mInitInfo.machineType)
								if(temp.charAt(i)!='&'){
									mInitInfo.ptFlag[j] = Integer.parseInt(String.valueOf(temp.charAt(i)));
									j++;
								}				
						}
					}
				}
				
				// zoomFlag is filled the same way, one digit per channel up to machineType.
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<zoomFlag>"))&&(mQCMsgData.contains("</zoomFlag>"))){
					temp = mQCMsgData;
					startIndex = temp.indexOf("<zoomFlag>");
					endIndex = temp.lastIndexOf("</zoomFlag>");
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<zoomFlag>".length(), endIndex);
						for(i=0,j=0;i<temp.length();i++){
							if(j < mInitInfo.machineType)
								if(temp.charAt(i)!='&'){
									mInitInfo.zoomFlag[j] = Integer.parseInt(String.valueOf(temp.charAt(i)));
									j++;
								}				
						}
					}
				}
				
				// A separate temp1 is used here. Unlike the loops above, the number of slots
				// follows Global.currentNVRInfo.mediaType through parseMark, not machineType.
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<modelName>"))&&(mQCMsgData.contains("</modelName>"))){
					String temp1 = mQCMsgData;
					startIndex = temp1.indexOf("<modelName>");
					endIndex = temp1.lastIndexOf("</modelName>");
					if(startIndex<endIndex){
						// parseMark splits on '&' into mediaType slots, so multi-character names
						// are kept whole, and slots beyond the names supplied stay null.
						mInitInfo.modelName = parseMark(temp1.substring(startIndex+"<modelName>".length(), endIndex));
						for(i=0;i<mInitInfo.modelName.length;i++){
							if(mInitInfo.modelName[i] != null){
								mInitInfo.modelName[i] = mInitInfo.modelName[i];			
							}
						}
					}
				}
				
				// The search includes the closing '>', so "<model>" does not match inside
				// "<modelName>", which starts with the same letters; the same holds for "</model>"
				// against "</modelName>".
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<model>"))&&(mQCMsgData.contains("</model>"))){
					String temp1 = mQCMsgData;
					startIndex = temp1.indexOf("<model>");
					endIndex = temp1.lastIndexOf("</model>");
					if(startIndex<endIndex){
						String[] temp2 = parseMark(temp1.substring(startIndex+"<model>".length(), endIndex));
						for(i=0;i<temp2.length;i++){
							// Unlike the character loops, entries here may be multi-digit. Null
							// slots from parseMark are skipped, but an empty field, as in "1&&2",
							// gives "", parseInt throws, and the rest of the method is abandoned.
							if(temp2[i] != null){
								mInitInfo.model[i] = Integer.parseInt(temp2[i]);			
							}
						}		

					}
				}
				
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<appVer>"))&&(mQCMsgData.contains("</appVer>"))){
					String temp1 = mQCMsgData;
					startIndex = temp1.indexOf("<appVer>");
					endIndex = temp1.lastIndexOf("</appVer>");
					// appVer is kept as the raw slot array from parseMark, with no conversion to
					// numbers.
					if(startIndex<endIndex)
						mInitInfo.appVer = parseMark(temp1.substring(startIndex+"<appVer>".length(), endIndex));
				}
				

				// Values from the enCh tag go into isEnable, not into a field named after the tag,
				// one digit per channel under the same machineType cap.
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<enCh>"))&&(mQCMsgData.contains("</enCh>"))){
					temp = mQCMsgData;
					startIndex = temp.indexOf("<enCh>");
					endIndex = temp.lastIndexOf("</enCh>");
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<enCh>".length(), endIndex);
						for(i=0,j=0;i<temp.length();i++){
							if(j < mInitInfo.machineType)
								if(temp.charAt(i)!='&'){
									mInitInfo.isEnable[j] = Integer.parseInt(String.valueOf(temp.charAt(i)));
									j++;
								}				
						}
					}
				}
				
				// state is the last per-channel field and follows the same single-digit loop.
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<state>"))&&(mQCMsgData.contains("</state>"))){
					temp = mQCMsgData;
					startIndex = temp.indexOf("<state>");
					endIndex = temp.lastIndexOf("</state>");
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<state>".length(), endIndex);
						for(i=0,j=0;i<temp.length();i++){
							if(j < mInitInfo.machineType)
								if(temp.charAt(i)!='&'){
									mInitInfo.state[j] = Integer.parseInt(String.valueOf(temp.charAt(i)));
									j++;
								}				
						}	
					}
				}
	    	} catch (Exception e) {
	    		e.printStackTrace();
			}
			   	
			return mInitInfo;
		}
		
	    
		/**
		 * Splits an '&'-separated string into exactly Global.currentNVRInfo.mediaType slots. Trace
		 * with mediaType 4 and "a&b&c": a trailing '&' makes "a&b&c&", the separators sit at 1, 3
		 * and 5, and mMark[3] stays 0. That gives mStr[0]="a", then "b" and "c", while slot 3
		 * stays null because 6 <= 0 fails. With mediaType 2, only 1 and 3 are recorded, so "c" is
		 * dropped.
		 */
		private static String[] parseMark(String temp){
			// Slots with no matching field remain null, and the callers test for null before using
			// a slot.
			String[] mStr = new String[Global.currentNVRInfo.mediaType];
			// The appended terminator lets the last field be cut off like the others. A string
			// already ending in '&' gets none, so "a&" and "a" split the same way.
			if(!temp.endsWith("&"))
				temp+="&";
			
			int[] mMark = new int[Global.currentNVRInfo.mediaType];
			// Records the position of each '&' until mediaType separators have been found;
			// unfilled entries keep the int default 0.
			for(int i=0,j=0;i<temp.length()&&j<Global.currentNVRInfo.mediaType;i++){
				if(temp.charAt(i)=='&'){
					mMark[j] = i;
					j++;
				}
			}

			// The first field runs from index 0 to the first separator, which always exists
			// because of the appended '&'. mediaType must be at least 1, since mMark[0] is read
			// here unconditionally.
			mStr[0] = temp.substring(0, mMark[0]);
			
			// Runs mediaType times but fills only slots 1 onward; the i+1 < mMark.length check
			// ends the last pass before reading past mMark.
			for(int i=0;i<Global.currentNVRInfo.mediaType;i++){
				// The mMark[i]+1 <= mMark[i+1] test stops at the first unrecorded separator, whose
				// 0 is smaller than any real position. Equal values mean an empty field, such as
				// the middle of "a&&b", which becomes "".
				if((i+1<mMark.length)&&(mMark[i]+1<=mMark[i+1])){
					mStr[i+1] = temp.substring(mMark[i]+1, mMark[i+1]);
				}
			}		
			// The array length always equals mediaType, whatever number of fields temp held.
			return mStr;
		}
		
	    /**
	     * Returns null unless the <cmd> value is exactly getDevInfo. When it matches, every field
	     * is stored as raw text, so only tags out of order can raise an exception; that exception
	     * is caught and leaves the later fields unset.
	     */
	    public static DevInfoModel cgiDevInfo(String mQCMsgData){		
	    	DevInfoModel devInfo = null;
	    	
			String _cmd=null;
			try {
				if (mQCMsgData!=null&&mQCMsgData.contains("<cmd>")&&mQCMsgData.contains("</cmd>")) {
					_cmd=mQCMsgData.substring(mQCMsgData.indexOf("<cmd>")
							+5,mQCMsgData.indexOf("</cmd>"));
				}
				// The comparison is exact and case-sensitive, so "getdevinfo" would also give
				// null.
				if(mQCMsgData!=null&&_cmd!=null&&_cmd.equals("getDevInfo")){
					devInfo = new DevInfoModel();
					if (mQCMsgData.contains("<result>")&&mQCMsgData.contains("</result>")) {
						devInfo.result = mQCMsgData.substring(mQCMsgData.indexOf("<result>")
								+8,mQCMsgData.indexOf("</result>"));
					}

					// productType, devName, firmwareVersion and hardwareVersion are plain strings,
					// so nothing in this method can raise NumberFormatException.
					if(mQCMsgData.contains("<productType>")&&mQCMsgData.contains("</productType>")){
						String productType = mQCMsgData.substring(mQCMsgData.indexOf("<productType>")+"<productType>".length(), mQCMsgData.indexOf("</productType>"));
						devInfo.productType = productType;
					}
					
					if(mQCMsgData.contains("<devName>")&&mQCMsgData.contains("</devName>")){
						String devName = mQCMsgData.substring(mQCMsgData.indexOf("<devName>")+"<devName>".length(), mQCMsgData.indexOf("</devName>"));
						devInfo.devName = devName;
					}
					
					if(mQCMsgData.contains("<firmwareVersion>")&&mQCMsgData.contains("</firmwareVersion>")){
						String firmwareVersion = mQCMsgData.substring(mQCMsgData.indexOf("<firmwareVersion>")+"<firmwareVersion>".length(), mQCMsgData.indexOf("</firmwareVersion>"));
						devInfo.firmwareVersion = firmwareVersion;
					}
					
					if(mQCMsgData.contains("<hardwareVersion>")&&mQCMsgData.contains("</hardwareVersion>")){
						String hardwareVersion = mQCMsgData.substring(mQCMsgData.indexOf("<hardwareVersion>")+"<hardwareVersion>".length(), mQCMsgData.indexOf("</hardwareVersion>"));
						devInfo.hardwareVersion = hardwareVersion;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return devInfo;
		}
		
				
	    /**
	     * Null unless the command is getIPCList. Every tag lookup uses its first occurrence, so
	     * when a tag repeats in the reply only its first value is kept. The numeric fields chnnl,
	     * httpPort, isEnable, mediaPort and status go through parseInt, and the first non-number
	     * ends parsing with all later fields unset.
	     */
	    public static IPCListModel cgiIPCList(String mQCMsgData){		
	    	IPCListModel mIPCListModel = null;
			String _cmd=null;
			try {
				if (mQCMsgData!=null&&mQCMsgData.contains("<cmd>")&&mQCMsgData.contains("</cmd>")) {
					_cmd=mQCMsgData.substring(mQCMsgData.indexOf("<cmd>")
							+5,mQCMsgData.indexOf("</cmd>"));
				}
				
				// An exact, case-sensitive match on the command name decides whether any model is
				// created at all.
				if(mQCMsgData!=null&&_cmd!=null&&_cmd.equals("getIPCList")){
					mIPCListModel = new IPCListModel();
					if (mQCMsgData.contains("<result>")&&mQCMsgData.contains("</result>")) {
						mIPCListModel.result = mQCMsgData.substring(mQCMsgData.indexOf("<result>")
								+8,mQCMsgData.indexOf("</result>"));
					}
					
					if(mQCMsgData.contains("<chnnl>")&&mQCMsgData.contains("</chnnl>")){
						String chnnl = mQCMsgData.substring(mQCMsgData.indexOf("<chnnl>")+"<chnnl>".length(), mQCMsgData.indexOf("</chnnl>"));
						mIPCListModel.chnnl = Integer.parseInt(chnnl);
					}
					
					if(mQCMsgData.contains("<devName>")&&mQCMsgData.contains("</devName>")){
						String devName = mQCMsgData.substring(mQCMsgData.indexOf("<devName>")+"<devName>".length(), mQCMsgData.indexOf("</devName>"));
						mIPCListModel.devName = devName;
					}
					
					// httpPort and mediaPort must be decimal integers; an empty tag such as
					// <httpPort></httpPort> throws and stops parsing before ipAddr and the rest.
					if(mQCMsgData.contains("<httpPort>")&&mQCMsgData.contains("</httpPort>")){
						String httpPort = mQCMsgData.substring(mQCMsgData.indexOf("<httpPort>")+"<httpPort>".length(), mQCMsgData.indexOf("</httpPort>"));
						mIPCListModel.httpPort = Integer.parseInt(httpPort);
					}
					
					if(mQCMsgData.contains("<ipAddr>")&&mQCMsgData.contains("</ipAddr>")){
						String ipAddr = mQCMsgData.substring(mQCMsgData.indexOf("<ipAddr>")+"<ipAddr>".length(), mQCMsgData.indexOf("</ipAddr>"));
						mIPCListModel.ipAddr = ipAddr;
					}
					
					if(mQCMsgData.contains("<isEnable>")&&mQCMsgData.contains("</isEnable>")){
						String isEnable = mQCMsgData.substring(mQCMsgData.indexOf("<isEnable>")+"<isEnable>".length(), mQCMsgData.indexOf("</isEnable>"));
						mIPCListModel.isEnable = Integer.parseInt(isEnable);
					}
					
					if(mQCMsgData.contains("<mediaPort>")&&mQCMsgData.contains("</mediaPort>")){
						String mediaPort = mQCMsgData.substring(mQCMsgData.indexOf("<mediaPort>")+"<mediaPort>".length(), mQCMsgData.indexOf("</mediaPort>"));
						mIPCListModel.mediaPort = Integer.parseInt(mediaPort);
					}
					
					if(mQCMsgData.contains("<productType>")&&mQCMsgData.contains("</productType>")){
						String productType = mQCMsgData.substring(mQCMsgData.indexOf("<productType>")+"<productType>".length(), mQCMsgData.indexOf("</productType>"));
						mIPCListModel.productType = productType;
					}
					
					if(mQCMsgData.contains("<ptcls>")&&mQCMsgData.contains("</ptcls>")){
						String ptcls = mQCMsgData.substring(mQCMsgData.indexOf("<ptcls>")+"<ptcls>".length(), mQCMsgData.indexOf("</ptcls>"));
						mIPCListModel.ptcls = ptcls;
					}
					
					if(mQCMsgData.contains("<status>")&&mQCMsgData.contains("</status>")){
						String status = mQCMsgData.substring(mQCMsgData.indexOf("<status>")+"<status>".length(), mQCMsgData.indexOf("</status>"));
						mIPCListModel.status = Integer.parseInt(status);
					}
					
					if(mQCMsgData.contains("<userName>")&&mQCMsgData.contains("</userName>")){
						String userName = mQCMsgData.substring(mQCMsgData.indexOf("<userName>")+"<userName>".length(), mQCMsgData.indexOf("</userName>"));
						mIPCListModel.userName = userName;
					}
					
					// The tag searched here is lowercase appver, which is a different tag from the
					// appVer read elsewhere, because the search is case-sensitive.
					if(mQCMsgData.contains("<appver>")&&mQCMsgData.contains("</appver>")){
						String appver = mQCMsgData.substring(mQCMsgData.indexOf("<appver>")+"<appver>".length(), mQCMsgData.indexOf("</appver>"));
						mIPCListModel.appver = appver;
					}
					
					if(mQCMsgData.contains("<sysver>")&&mQCMsgData.contains("</sysver>")){
						String sysver = mQCMsgData.substring(mQCMsgData.indexOf("<sysver>")+"<sysver>".length(), mQCMsgData.indexOf("</sysver>"));
						mIPCListModel.sysver = sysver;
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mIPCListModel;
		}
		
		
		/**
		 * 获取视频参数翻转镜像
		 * @param mQCMsgData
		 */
	    public static MirrorConfigModel CGIGetMirrorConfig(String mQCMsgData){	    	
	    	// Created before the try and returned even when the command is not getMirrorConfig,
	    	// unlike cgiDevInfo, so a mismatched reply yields a model whose fields stay at their
	    	// defaults.
	    	MirrorConfigModel mMirrorConfigModel = new MirrorConfigModel();
	    	
	    	String _cmd=null;
			try {
				if (mQCMsgData!=null&&mQCMsgData.contains("<cmd>")&&mQCMsgData.contains("</cmd>")) {
					_cmd=mQCMsgData.substring(mQCMsgData.indexOf("<cmd>")
							+5,mQCMsgData.indexOf("</cmd>"));
				}
				
				// If the reply has no <cmd> tag, _cmd stays null and the empty model is returned
				// without any field being read.
				if(mQCMsgData!=null&&_cmd!=null&&_cmd.equals("getMirrorConfig")){
					
					if(mQCMsgData.contains("<chnnl>")&&mQCMsgData.contains("</chnnl>")){
						String chnnl = mQCMsgData.substring(mQCMsgData.indexOf("<chnnl>")+"<chnnl>".length(), mQCMsgData.indexOf("</chnnl>"));
						mMirrorConfigModel.chnnl=Integer.parseInt(chnnl);
					}
					
					// isMirror and isFlipped are each one integer here, whereas initInfo reads
					// them as digit lists per channel.
					if(mQCMsgData.contains("<isMirror>")&&mQCMsgData.contains("</isMirror>")){
						String isMirror = mQCMsgData.substring(mQCMsgData.indexOf("<isMirror>")+"<isMirror>".length(), mQCMsgData.indexOf("</isMirror>"));
						mMirrorConfigModel.isMirror=Integer.parseInt(isMirror);
					}
					
					// Reads the isFlipped tag, not the isFlip tag that initInfo parses.
					if(mQCMsgData.contains("<isFlipped>")&&mQCMsgData.contains("</isFlipped>")){
						String isFlipped = mQCMsgData.substring(mQCMsgData.indexOf("<isFlipped>")+"<isFlipped>".length(), mQCMsgData.indexOf("</isFlipped>"));
						mMirrorConfigModel.isFlipped=Integer.parseInt(isFlipped);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	    	return mMirrorConfigModel;
	    	
	    }
		
	    
	    
	    /**
		 * 查询当前录像通道的视频流参数
		 * @param mQCMsgData
		 */
	    public static VideoStreamParamModel CGIGetVideoStreamParam(String mQCMsgData){
	    	VideoStreamParamModel mVideoStreamParamModel = new VideoStreamParamModel();
	    	
	    	String _cmd=null;
			try {
				if (mQCMsgData!=null&&mQCMsgData.contains("<cmd>")&&mQCMsgData.contains("</cmd>")) {
					_cmd=mQCMsgData.substring(mQCMsgData.indexOf("<cmd>")
							+5,mQCMsgData.indexOf("</cmd>"));
				}
				
				// All eight fields are integers. For a reply with <resWidth>1280</resWidth> the
				// width becomes 1280, while "1280p" would throw and stop before resHeight and
				// streamType.
				if(mQCMsgData!=null&&_cmd!=null&&_cmd.equals("getVideoStreamParam")){
					if(mQCMsgData.contains("<chnnl>")&&mQCMsgData.contains("</chnnl>")){
						String chnnl = mQCMsgData.substring(mQCMsgData.indexOf("<chnnl>")+"<chnnl>".length(), mQCMsgData.indexOf("</chnnl>"));
						mVideoStreamParamModel.chnnl=Integer.parseInt(chnnl);
					}
					
					if(mQCMsgData.contains("<bitRate>")&&mQCMsgData.contains("</bitRate>")){
						String bitRate = mQCMsgData.substring(mQCMsgData.indexOf("<bitRate>")+"<bitRate>".length(), mQCMsgData.indexOf("</bitRate>"));
						mVideoStreamParamModel.bitRate=Integer.parseInt(bitRate);
					}
					
					if(mQCMsgData.contains("<frameRate>")&&mQCMsgData.contains("</frameRate>")){
						String frameRate = mQCMsgData.substring(mQCMsgData.indexOf("<frameRate>")+"<frameRate>".length(), mQCMsgData.indexOf("</frameRate>"));
						mVideoStreamParamModel.frameRate=Integer.parseInt(frameRate);
					}
					
					// The tags are probed in the order chnnl, bitRate, frameRate, gop, isVbr,
					// resWidth, resHeight, streamType, which is also the order in which a failed
					// parse cuts off the rest.
					if(mQCMsgData.contains("<gop>")&&mQCMsgData.contains("</gop>")){
						String gop = mQCMsgData.substring(mQCMsgData.indexOf("<gop>")+"<gop>".length(), mQCMsgData.indexOf("</gop>"));
						mVideoStreamParamModel.gop=Integer.parseInt(gop);
					}
					
					if(mQCMsgData.contains("<isVbr>")&&mQCMsgData.contains("</isVbr>")){
						String isVbr = mQCMsgData.substring(mQCMsgData.indexOf("<isVbr>")+"<isVbr>".length(), mQCMsgData.indexOf("</isVbr>"));
						mVideoStreamParamModel.isVbr=Integer.parseInt(isVbr);
					}
					
					if(mQCMsgData.contains("<resWidth>")&&mQCMsgData.contains("</resWidth>")){
						String resWidth = mQCMsgData.substring(mQCMsgData.indexOf("<resWidth>")+"<resWidth>".length(), mQCMsgData.indexOf("</resWidth>"));
						mVideoStreamParamModel.resWidth=Integer.parseInt(resWidth);
					}
					
					if(mQCMsgData.contains("<resHeight>")&&mQCMsgData.contains("</resHeight>")){
						String resHeight = mQCMsgData.substring(mQCMsgData.indexOf("<resHeight>")+"<resHeight>".length(), mQCMsgData.indexOf("</resHeight>"));
						mVideoStreamParamModel.resHeight=Integer.parseInt(resHeight);
					}
					
					if(mQCMsgData.contains("<streamType>")&&mQCMsgData.contains("</streamType>")){
						String streamType = mQCMsgData.substring(mQCMsgData.indexOf("<streamType>")+"<streamType>".length(), mQCMsgData.indexOf("</streamType>"));
						mVideoStreamParamModel.streamType=Integer.parseInt(streamType);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	    	return mVideoStreamParamModel;
	    	
	    }
	    
	    public static MaintainConfigModel CGIGetMaintainConfig(String mQCMsgData){
	    	MaintainConfigModel mMaintainConfigModel = new MaintainConfigModel();
	    	
	    	String _cmd=null;
			try {
				if (mQCMsgData!=null&&mQCMsgData.contains("<cmd>")&&mQCMsgData.contains("</cmd>")) {
					_cmd=mQCMsgData.substring(mQCMsgData.indexOf("<cmd>")
							+5,mQCMsgData.indexOf("</cmd>"));
				}
				
				// Any <cmd> value is accepted here. The block only requires that a cmd tag was
				// present, so a reply for another command that carries date or hour tags is still
				// parsed.
				if(mQCMsgData!=null&&_cmd!=null){
					
					if(mQCMsgData.contains("<date>")&&mQCMsgData.contains("</date>")){
						String date = mQCMsgData.substring(mQCMsgData.indexOf("<date>")+"<date>".length(), mQCMsgData.indexOf("</date>"));
						// date, hour, minute and second are parsed as int in that order; the first
						// non-numeric one stops parsing, and the model keeps defaults from that
						// field on.
						mMaintainConfigModel.date=Integer.parseInt(date);
					}
					
					if(mQCMsgData.contains("<hour>")&&mQCMsgData.contains("</hour>")){
						String hour = mQCMsgData.substring(mQCMsgData.indexOf("<hour>")+"<hour>".length(), mQCMsgData.indexOf("</hour>"));
						mMaintainConfigModel.hour=Integer.parseInt(hour);
					}
					
					if(mQCMsgData.contains("<minute>")&&mQCMsgData.contains("</minute>")){
						String minute = mQCMsgData.substring(mQCMsgData.indexOf("<minute>")+"<minute>".length(), mQCMsgData.indexOf("</minute>"));
						mMaintainConfigModel.minute=Integer.parseInt(minute);
					}
					
					if(mQCMsgData.contains("<second>")&&mQCMsgData.contains("</second>")){
						String second = mQCMsgData.substring(mQCMsgData.indexOf("<second>")+"<second>".length(), mQCMsgData.indexOf("</second>"));
						mMaintainConfigModel.second=Integer.parseInt(second);
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	    	return mMaintainConfigModel;
	    	
	    }
	    
	    
	    public static GetWiFiChannelModel CGIGetWifiChannel(String mQCMsgData){
	    	GetWiFiChannelModel mGetWiFiChannelModel = new GetWiFiChannelModel();
	    	
	    	String _cmd=null;
			try {
				if (mQCMsgData!=null&&mQCMsgData.contains("<cmd>")&&mQCMsgData.contains("</cmd>")) {
					_cmd=mQCMsgData.substring(mQCMsgData.indexOf("<cmd>")
							+5,mQCMsgData.indexOf("</cmd>"));
				}
				
				// As in CGIGetMaintainConfig, any command name is accepted as long as a <cmd> tag
				// exists.
				if(mQCMsgData!=null&&_cmd!=null){
					
					if(mQCMsgData.contains("<result>")&&mQCMsgData.contains("</result>")){
						String result = mQCMsgData.substring(mQCMsgData.indexOf("<result>")+"<result>".length(), mQCMsgData.indexOf("</result>"));
						// result is an int in this model, while CmdResultModel, UserP2PInfoModel
						// and DevInfoModel keep their result as text.
						mGetWiFiChannelModel.result=Integer.parseInt(result);
					}
					
					if(mQCMsgData.contains("<enable>")&&mQCMsgData.contains("</enable>")){
						String enable = mQCMsgData.substring(mQCMsgData.indexOf("<enable>")+"<enable>".length(), mQCMsgData.indexOf("</enable>"));
						mGetWiFiChannelModel.enable=Integer.parseInt(enable);
					}
					
					if(mQCMsgData.contains("<channel>")&&mQCMsgData.contains("</channel>")){
						String channel = mQCMsgData.substring(mQCMsgData.indexOf("<channel>")+"<channel>".length(), mQCMsgData.indexOf("</channel>"));
						mGetWiFiChannelModel.channel=Integer.parseInt(channel);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	    	return mGetWiFiChannelModel;
	    	
	    }
	    
	    
	    /**
	     * Returns the number inside <upgradeResult>, or -1 when the input is null, the tag is
	     * missing or the text is not an integer, so a device value of -1 cannot be told apart from
	     * these. +15 is the length of "<upgradeResult>", so "<upgradeResult>2</upgradeResult>"
	     * gives 2.
	     */
	    public static int AppUpgradeResult(String mQCMsgData){
	    	String value=null;
			try {
				// The null test comes first, so a null input never reaches contains and ends at
				// the -1 return.
				if (mQCMsgData!=null&&mQCMsgData.contains("<upgradeResult>")&&mQCMsgData.contains("</upgradeResult>")) {
					value=mQCMsgData.substring(mQCMsgData.indexOf("<upgradeResult>")
							+15,mQCMsgData.indexOf("</upgradeResult>"));
				}
				// value stays null when the tag is missing, which skips parseInt and falls through
				// to -1.
				if(value!=null){
					return Integer.parseInt(value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	return -1;
	    }
	    
	    /**
	     * +18 is the length of "<ipcUpgradeResult>". The search for "<upgradeResult>" in
	     * AppUpgradeResult cannot match inside this tag, since there the '<' must directly precede
	     * the name, so the two readers stay independent.
	     */
	    public static int IPCUpgradeResult(String mQCMsgData){
	    	String value=null;
			try {
				if (mQCMsgData!=null&&mQCMsgData.contains("<ipcUpgradeResult>")&&mQCMsgData.contains("</ipcUpgradeResult>")) {
					value=mQCMsgData.substring(mQCMsgData.indexOf("<ipcUpgradeResult>")
							+18,mQCMsgData.indexOf("</ipcUpgradeResult>"));
				}
				if(value!=null){
					return Integer.parseInt(value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	return -1;
	    }
	    
	    
	    /**
	     * +8 is the length of "<pqmode>". Returns -1 for a null input, a missing tag or a
	     * non-integer value, so an empty <pqmode></pqmode> also gives -1.
	     */
	    public static int CGIGetRecodecVideoPara(String mQCMsgData){
	    	//"<pqmode>0</pqmode>"
	    	String value=null;
			try {
				if (mQCMsgData!=null&&mQCMsgData.contains("<pqmode>")&&mQCMsgData.contains("</pqmode>")) {
					value=mQCMsgData.substring(mQCMsgData.indexOf("<pqmode>")
							+8,mQCMsgData.indexOf("</pqmode>"));
				}
				if(value!=null){
					return Integer.parseInt(value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	return -1;
	    }
	    /**
	     * NVR回放下载模式、播放模式能力集
	     * @param mQCMsgData
	     */
	    public static NVRAbilityInitModel NVRAbilityInitResult(String mQCMsgData){
			// Every value is stored as the raw string between its tags, with no cmd check and no
			// number parsing, so the only failures are string-index errors, and the model is
			// returned with whatever was read. The model is created at the top of the try, so the
			// return is non-null unless that constructor throws.
			NVRAbilityInitModel mNVRAbilityInitModel = null;
			try {
				mNVRAbilityInitModel = new NVRAbilityInitModel();
				
				// downloadMode is stored exactly as sent, with no parsing into a number or list.
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<downloadMode>"))&&(mQCMsgData.contains("</downloadMode>"))){
					String temp = mQCMsgData;
					int startIndex = temp.indexOf("<downloadMode>");
					int endIndex = temp.lastIndexOf("</downloadMode>");
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<downloadMode>".length(), endIndex);
						mNVRAbilityInitModel.downloadMode = temp; 				
					}
				}
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<playbackMode>"))&&(mQCMsgData.contains("</playbackMode>"))){
					String temp = mQCMsgData;
					int startIndex = temp.indexOf("<playbackMode>");
					int endIndex = temp.lastIndexOf("</playbackMode>");
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<playbackMode>".length(), endIndex);
						mNVRAbilityInitModel.playbackMode =temp; 				
					}
				}
				
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<playbackColour>"))&&(mQCMsgData.contains("</playbackColour>"))){
					String temp = mQCMsgData;
					int startIndex = temp.indexOf("<playbackColour>");
					int endIndex = temp.lastIndexOf("</playbackColour>");
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<playbackColour>".length(), endIndex);
						mNVRAbilityInitModel.playbackColour =temp; 				
					}
				}
				// isEnableP2P is also kept as a string, not converted to a number or boolean.
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<isEnableP2P>"))&&(mQCMsgData.contains("</isEnableP2P>"))){
					String temp = mQCMsgData;
					int startIndex = temp.indexOf("<isEnableP2P>");
					int endIndex = temp.lastIndexOf("</isEnableP2P>");
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<isEnableP2P>".length(), endIndex);
						mNVRAbilityInitModel.isEnableP2P =temp; 				
					}
				}
				
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<P2PMode>"))&&(mQCMsgData.contains("</P2PMode>"))){
					String temp = mQCMsgData;
					int startIndex = temp.indexOf("<P2PMode>");
					int endIndex = temp.lastIndexOf("</P2PMode>");
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<P2PMode>".length(), endIndex);
						mNVRAbilityInitModel.P2PMode =temp; 				
					}
				}
				
				// res0 to res3 follow the same pattern and are independent of one another; a
				// missing one leaves only that field unset.
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<res0>"))&&(mQCMsgData.contains("</res0>"))){
					String temp = mQCMsgData;
					int startIndex = temp.indexOf("<res0>");
					int endIndex = temp.lastIndexOf("</res0>");
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<res0>".length(), endIndex);
						mNVRAbilityInitModel.res0 =temp; 				
					}
				}
				
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<res1>"))&&(mQCMsgData.contains("</res1>"))){
					String temp = mQCMsgData;
					int startIndex = temp.indexOf("<res1>");
					int endIndex = temp.lastIndexOf("</res1>");
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<res1>".length(), endIndex);
						mNVRAbilityInitModel.res1 =temp; 				
					}
				}
				
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<res2>"))&&(mQCMsgData.contains("</res2>"))){
					String temp = mQCMsgData;
					int startIndex = temp.indexOf("<res2>");
					int endIndex = temp.lastIndexOf("</res2>");
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<res2>".length(), endIndex);
						mNVRAbilityInitModel.res2 =temp; 				
					}
				}
				if((mQCMsgData!=null)&&(mQCMsgData.contains("<res3>"))&&(mQCMsgData.contains("</res3>"))){
					String temp = mQCMsgData;
					int startIndex = temp.indexOf("<res3>");
					int endIndex = temp.lastIndexOf("</res3>");
					if(startIndex<endIndex){
						temp = temp.substring(startIndex+"<res3>".length(), endIndex);
						mNVRAbilityInitModel.res3 =temp; 				
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    
	    return mNVRAbilityInitModel;
	    }
	    
	    /**
	     *NVR获取对应ipc型号 
	     * @param mQCMsgData
	     */
	    public static KitIPCModModel CGIGetKitIPCModPara(String mQCMsgData){
	    	KitIPCModModel mGetKitIPCModModel = new KitIPCModModel();
	    	
	    	String _cmd=null;
			try {
				if (mQCMsgData!=null&&mQCMsgData.contains("<cmd>")&&mQCMsgData.contains("</cmd>")) {
					_cmd=mQCMsgData.substring(mQCMsgData.indexOf("<cmd>")
							+5,mQCMsgData.indexOf("</cmd>"));
				}
				
				// The command must be exactly GetKitIPCMod, with a capital G, unlike the other
				// command names matched here; otherwise the model keeps its defaults. Slots 0 to 9
				// come from tags KitIPCMod0 to KitIPCMod9, each parsed as an int, and slots whose
				// tags are absent are left untouched. Because the '>' is part of the pattern,
				// "<KitIPCMod1>" would not match a "<KitIPCMod10>".
				if(mQCMsgData!=null&&_cmd!=null&&_cmd.equals("GetKitIPCMod")){
					if(mQCMsgData.contains("<KitIPCMod0>")&&mQCMsgData.contains("</KitIPCMod0>")){
						String KitIPCMod0 = mQCMsgData.substring(mQCMsgData.indexOf("<KitIPCMod0>")+"<KitIPCMod0>".length(), mQCMsgData.indexOf("</KitIPCMod0>"));
						mGetKitIPCModModel.KitIPCMod[0]=Integer.parseInt(KitIPCMod0);
					}
					
					if(mQCMsgData.contains("<KitIPCMod1>")&&mQCMsgData.contains("</KitIPCMod1>")){
						String KitIPCMod1 = mQCMsgData.substring(mQCMsgData.indexOf("<KitIPCMod1>")+"<KitIPCMod1>".length(), mQCMsgData.indexOf("</KitIPCMod1>"));
						mGetKitIPCModModel.KitIPCMod[1]=Integer.parseInt(KitIPCMod1);
					}
					
					if(mQCMsgData.contains("<KitIPCMod2>")&&mQCMsgData.contains("</KitIPCMod2>")){
						String KitIPCMod2 = mQCMsgData.substring(mQCMsgData.indexOf("<KitIPCMod2>")+"<KitIPCMod2>".length(), mQCMsgData.indexOf("</KitIPCMod2>"));
						mGetKitIPCModModel.KitIPCMod[2]=Integer.parseInt(KitIPCMod2);
					}
					
					if(mQCMsgData.contains("<KitIPCMod3>")&&mQCMsgData.contains("</KitIPCMod3>")){
						String KitIPCMod3 = mQCMsgData.substring(mQCMsgData.indexOf("<KitIPCMod3>")+"<KitIPCMod3>".length(), mQCMsgData.indexOf("</KitIPCMod3>"));
						mGetKitIPCModModel.KitIPCMod[3]=Integer.parseInt(KitIPCMod3);
					}
					
					if(mQCMsgData.contains("<KitIPCMod4>")&&mQCMsgData.contains("</KitIPCMod4>")){
						String KitIPCMod4 = mQCMsgData.substring(mQCMsgData.indexOf("<KitIPCMod4>")+"<KitIPCMod4>".length(), mQCMsgData.indexOf("</KitIPCMod4>"));
						mGetKitIPCModModel.KitIPCMod[4]=Integer.parseInt(KitIPCMod4);
					}
					
					if(mQCMsgData.contains("<KitIPCMod5>")&&mQCMsgData.contains("</KitIPCMod5>")){
						String KitIPCMod5 = mQCMsgData.substring(mQCMsgData.indexOf("<KitIPCMod5>")+"<KitIPCMod5>".length(), mQCMsgData.indexOf("</KitIPCMod5>"));
						mGetKitIPCModModel.KitIPCMod[5]=Integer.parseInt(KitIPCMod5);
					}
					
					if(mQCMsgData.contains("<KitIPCMod6>")&&mQCMsgData.contains("</KitIPCMod6>")){
						String KitIPCMod6 = mQCMsgData.substring(mQCMsgData.indexOf("<KitIPCMod6>")+"<KitIPCMod6>".length(), mQCMsgData.indexOf("</KitIPCMod6>"));
						mGetKitIPCModModel.KitIPCMod[6]=Integer.parseInt(KitIPCMod6);
					}
					
					if(mQCMsgData.contains("<KitIPCMod7>")&&mQCMsgData.contains("</KitIPCMod7>")){
						String KitIPCMod7 = mQCMsgData.substring(mQCMsgData.indexOf("<KitIPCMod7>")+"<KitIPCMod7>".length(), mQCMsgData.indexOf("</KitIPCMod7>"));
						mGetKitIPCModModel.KitIPCMod[7]=Integer.parseInt(KitIPCMod7);
					}
					
					if(mQCMsgData.contains("<KitIPCMod8>")&&mQCMsgData.contains("</KitIPCMod8>")){
						String KitIPCMod8 = mQCMsgData.substring(mQCMsgData.indexOf("<KitIPCMod8>")+"<KitIPCMod8>".length(), mQCMsgData.indexOf("</KitIPCMod8>"));
						mGetKitIPCModModel.KitIPCMod[8]=Integer.parseInt(KitIPCMod8);
					}
					
					if(mQCMsgData.contains("<KitIPCMod9>")&&mQCMsgData.contains("</KitIPCMod9>")){
						String KitIPCMod9 = mQCMsgData.substring(mQCMsgData.indexOf("<KitIPCMod9>")+"<KitIPCMod9>".length(), mQCMsgData.indexOf("</KitIPCMod9>"));
						mGetKitIPCModModel.KitIPCMod[9]=Integer.parseInt(KitIPCMod9);
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	    	return mGetKitIPCModModel;
	    	
	    }
	    
	    /**
	     *NVR获取对应ipc预置点
	     * @param mQCMsgData
	     */
	    public static GetPTZPresetPointListModel CGIGetPTZPresetPointListPara(String mQCMsgData){
	    	GetPTZPresetPointListModel mGetPTZPresetPointListModel = new GetPTZPresetPointListModel();
	    	
	    	String _cmd=null;
			try {
				if (mQCMsgData!=null&&mQCMsgData.contains("<cmd>")&&mQCMsgData.contains("</cmd>")) {
					_cmd=mQCMsgData.substring(mQCMsgData.indexOf("<cmd>")
							+5,mQCMsgData.indexOf("</cmd>"));
				}
				
				// Reads result and pointNum as integers and up to sixteen point names, point0 to
				// point15, as raw text. pointNum does not limit which tags are probed: with
				// pointNum 3 and only point0 to point2 sent, slots 3 to 15 stay at the model
				// defaults, and any extra point tag present would still be stored.
				if(mQCMsgData!=null&&_cmd!=null&&_cmd.equals("getPTZPresetPointList")){
					
					// result and pointNum come first, so a non-numeric value in either ends
					// parsing before any point name is copied.
					if(mQCMsgData.contains("<result>")&&mQCMsgData.contains("</result>")){
						String result = mQCMsgData.substring(mQCMsgData.indexOf("<result>")+"<result>".length(), mQCMsgData.indexOf("</result>"));
						mGetPTZPresetPointListModel.result=Integer.parseInt(result);
					}
					
					if(mQCMsgData.contains("<pointNum>")&&mQCMsgData.contains("</pointNum>")){
						String pointNum = mQCMsgData.substring(mQCMsgData.indexOf("<pointNum>")+"<pointNum>".length(), mQCMsgData.indexOf("</pointNum>"));
						mGetPTZPresetPointListModel.pointNum=Integer.parseInt(pointNum);
					}
					
					// Each point tag includes its closing '>', so searching for "<point1>" does
					// not match "<point10>", and slots 1 and 10 stay distinct.
					if(mQCMsgData.contains("<point0>")&&mQCMsgData.contains("</point0>")){
						String point0 = mQCMsgData.substring(mQCMsgData.indexOf("<point0>")+"<point0>".length(), mQCMsgData.indexOf("</point0>"));
						mGetPTZPresetPointListModel.point[0]=point0;
					}
					
					if(mQCMsgData.contains("<point1>")&&mQCMsgData.contains("</point1>")){
						String point1 = mQCMsgData.substring(mQCMsgData.indexOf("<point1>")+"<point1>".length(), mQCMsgData.indexOf("</point1>"));
						mGetPTZPresetPointListModel.point[1]=point1;
					}
					
					if(mQCMsgData.contains("<point2>")&&mQCMsgData.contains("</point2>")){
						String point2 = mQCMsgData.substring(mQCMsgData.indexOf("<point2>")+"<point2>".length(), mQCMsgData.indexOf("</point2>"));
						mGetPTZPresetPointListModel.point[2]=point2;
					}
					
					if(mQCMsgData.contains("<point3>")&&mQCMsgData.contains("</point3>")){
						String point3 = mQCMsgData.substring(mQCMsgData.indexOf("<point3>")+"<point3>".length(), mQCMsgData.indexOf("</point3>"));
						mGetPTZPresetPointListModel.point[3]=point3;
					}
					
					if(mQCMsgData.contains("<point4>")&&mQCMsgData.contains("</point4>")){
						String point4 = mQCMsgData.substring(mQCMsgData.indexOf("<point4>")+"<point4>".length(), mQCMsgData.indexOf("</point4>"));
						mGetPTZPresetPointListModel.point[4]=point4;
					}
					
					if(mQCMsgData.contains("<point5>")&&mQCMsgData.contains("</point5>")){
						String point5 = mQCMsgData.substring(mQCMsgData.indexOf("<point5>")+"<point5>".length(), mQCMsgData.indexOf("</point5>"));
						mGetPTZPresetPointListModel.point[5]=point5;
					}
					
					if(mQCMsgData.contains("<point6>")&&mQCMsgData.contains("</point6>")){
						String point6 = mQCMsgData.substring(mQCMsgData.indexOf("<point6>")+"<point6>".length(), mQCMsgData.indexOf("</point6>"));
						mGetPTZPresetPointListModel.point[6]=point6;
					}
					
					if(mQCMsgData.contains("<point7>")&&mQCMsgData.contains("</point7>")){
						String point7 = mQCMsgData.substring(mQCMsgData.indexOf("<point7>")+"<point7>".length(), mQCMsgData.indexOf("</point7>"));
						mGetPTZPresetPointListModel.point[7]=point7;
					}
					
					if(mQCMsgData.contains("<point8>")&&mQCMsgData.contains("</point8>")){
						String point8 = mQCMsgData.substring(mQCMsgData.indexOf("<point8>")+"<point8>".length(), mQCMsgData.indexOf("</point8>"));
						mGetPTZPresetPointListModel.point[8]=point8;
					}
					
					if(mQCMsgData.contains("<point9>")&&mQCMsgData.contains("</point9>")){
						String point9 = mQCMsgData.substring(mQCMsgData.indexOf("<point9>")+"<point9>".length(), mQCMsgData.indexOf("</point9>"));
						mGetPTZPresetPointListModel.point[9]=point9;
					}
					
					if(mQCMsgData.contains("<point10>")&&mQCMsgData.contains("</point10>")){
						String point10 = mQCMsgData.substring(mQCMsgData.indexOf("<point10>")+"<point10>".length(), mQCMsgData.indexOf("</point10>"));
						mGetPTZPresetPointListModel.point[10]=point10;
					}
					
					if(mQCMsgData.contains("<point11>")&&mQCMsgData.contains("</point11>")){
						String point11 = mQCMsgData.substring(mQCMsgData.indexOf("<point11>")+"<point11>".length(), mQCMsgData.indexOf("</point11>"));
						mGetPTZPresetPointListModel.point[11]=point11;
					}
					
					if(mQCMsgData.contains("<point12>")&&mQCMsgData.contains("</point12>")){
						String point12 = mQCMsgData.substring(mQCMsgData.indexOf("<point12>")+"<point12>".length(), mQCMsgData.indexOf("</point12>"));
						mGetPTZPresetPointListModel.point[12]=point12;
					}
					
					if(mQCMsgData.contains("<point13>")&&mQCMsgData.contains("</point13>")){
						String point13 = mQCMsgData.substring(mQCMsgData.indexOf("<point13>")+"<point13>".length(), mQCMsgData.indexOf("</point13>"));
						mGetPTZPresetPointListModel.point[13]=point13;
					}
					
					if(mQCMsgData.contains("<point14>")&&mQCMsgData.contains("</point14>")){
						String point14 = mQCMsgData.substring(mQCMsgData.indexOf("<point14>")+"<point14>".length(), mQCMsgData.indexOf("</point14>"));
						mGetPTZPresetPointListModel.point[14]=point14;
					}
					
					if(mQCMsgData.contains("<point15>")&&mQCMsgData.contains("</point15>")){
						String point15 = mQCMsgData.substring(mQCMsgData.indexOf("<point15>")+"<point15>".length(), mQCMsgData.indexOf("</point15>"));
						mGetPTZPresetPointListModel.point[15]=point15;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	    	return mGetPTZPresetPointListModel;
	    	
	    }
	    
	    /**
	     *NVR获取云台对应巡航点对应的标号
	     * @param mQCMsgData
	     */
	    public static PtzGetCruiseMapListModel CGIptzGetCruiseMapListPara(String mQCMsgData){
	    	PtzGetCruiseMapListModel mPtzGetCruiseMapListModel = new PtzGetCruiseMapListModel();
	    	
	    	String _cmd=null;
			try {
				if (mQCMsgData!=null&&mQCMsgData.contains("<cmd>")&&mQCMsgData.contains("</cmd>")) {
					_cmd=mQCMsgData.substring(mQCMsgData.indexOf("<cmd>")
							+5,mQCMsgData.indexOf("</cmd>"));
				}
				
				// Same layout and slot rules as the preset list, but gated on the
				// ptzGetCruiseMapList command.
				if(mQCMsgData!=null&&_cmd!=null&&_cmd.equals("ptzGetCruiseMapList")){
					
					// As with the presets, a non-numeric result or pointNum stops parsing before
					// point0 is read.
					if(mQCMsgData.contains("<result>")&&mQCMsgData.contains("</result>")){
						String result = mQCMsgData.substring(mQCMsgData.indexOf("<result>")+"<result>".length(), mQCMsgData.indexOf("</result>"));
						mPtzGetCruiseMapListModel.result=Integer.parseInt(result);
					}
					
					if(mQCMsgData.contains("<pointNum>")&&mQCMsgData.contains("</pointNum>")){
						String pointNum = mQCMsgData.substring(mQCMsgData.indexOf("<pointNum>")+"<pointNum>".length(), mQCMsgData.indexOf("</pointNum>"));
						mPtzGetCruiseMapListModel.pointNum=Integer.parseInt(pointNum);
					}
					
					if(mQCMsgData.contains("<point0>")&&mQCMsgData.contains("</point0>")){
						String point0 = mQCMsgData.substring(mQCMsgData.indexOf("<point0>")+"<point0>".length(), mQCMsgData.indexOf("</point0>"));
						mPtzGetCruiseMapListModel.point[0]=point0;
					}
					
					if(mQCMsgData.contains("<point1>")&&mQCMsgData.contains("</point1>")){
						String point1 = mQCMsgData.substring(mQCMsgData.indexOf("<point1>")+"<point1>".length(), mQCMsgData.indexOf("</point1>"));
						mPtzGetCruiseMapListModel.point[1]=point1;
					}
					
					if(mQCMsgData.contains("<point2>")&&mQCMsgData.contains("</point2>")){
						String point2 = mQCMsgData.substring(mQCMsgData.indexOf("<point2>")+"<point2>".length(), mQCMsgData.indexOf("</point2>"));
						mPtzGetCruiseMapListModel.point[2]=point2;
					}
					
					if(mQCMsgData.contains("<point3>")&&mQCMsgData.contains("</point3>")){
						String point3 = mQCMsgData.substring(mQCMsgData.indexOf("<point3>")+"<point3>".length(), mQCMsgData.indexOf("</point3>"));
						mPtzGetCruiseMapListModel.point[3]=point3;
					}
					
					if(mQCMsgData.contains("<point4>")&&mQCMsgData.contains("</point4>")){
						String point4 = mQCMsgData.substring(mQCMsgData.indexOf("<point4>")+"<point4>".length(), mQCMsgData.indexOf("</point4>"));
						mPtzGetCruiseMapListModel.point[4]=point4;
					}
					
					if(mQCMsgData.contains("<point5>")&&mQCMsgData.contains("</point5>")){
						String point5 = mQCMsgData.substring(mQCMsgData.indexOf("<point5>")+"<point5>".length(), mQCMsgData.indexOf("</point5>"));
						mPtzGetCruiseMapListModel.point[5]=point5;
					}
					
					if(mQCMsgData.contains("<point6>")&&mQCMsgData.contains("</point6>")){
						String point6 = mQCMsgData.substring(mQCMsgData.indexOf("<point6>")+"<point6>".length(), mQCMsgData.indexOf("</point6>"));
						mPtzGetCruiseMapListModel.point[6]=point6;
					}
					
					if(mQCMsgData.contains("<point7>")&&mQCMsgData.contains("</point7>")){
						String point7 = mQCMsgData.substring(mQCMsgData.indexOf("<point7>")+"<point7>".length(), mQCMsgData.indexOf("</point7>"));
						mPtzGetCruiseMapListModel.point[7]=point7;
					}
					
					if(mQCMsgData.contains("<point8>")&&mQCMsgData.contains("</point8>")){
						String point8 = mQCMsgData.substring(mQCMsgData.indexOf("<point8>")+"<point8>".length(), mQCMsgData.indexOf("</point8>"));
						mPtzGetCruiseMapListModel.point[8]=point8;
					}
					
					if(mQCMsgData.contains("<point9>")&&mQCMsgData.contains("</point9>")){
						String point9 = mQCMsgData.substring(mQCMsgData.indexOf("<point9>")+"<point9>".length(), mQCMsgData.indexOf("</point9>"));
						mPtzGetCruiseMapListModel.point[9]=point9;
					}
					
					if(mQCMsgData.contains("<point10>")&&mQCMsgData.contains("</point10>")){
						String point10 = mQCMsgData.substring(mQCMsgData.indexOf("<point10>")+"<point10>".length(), mQCMsgData.indexOf("</point10>"));
						mPtzGetCruiseMapListModel.point[10]=point10;
					}
					
					if(mQCMsgData.contains("<point11>")&&mQCMsgData.contains("</point11>")){
						String point11 = mQCMsgData.substring(mQCMsgData.indexOf("<point11>")+"<point11>".length(), mQCMsgData.indexOf("</point11>"));
						mPtzGetCruiseMapListModel.point[11]=point11;
					}
					
					if(mQCMsgData.contains("<point12>")&&mQCMsgData.contains("</point12>")){
						String point12 = mQCMsgData.substring(mQCMsgData.indexOf("<point12>")+"<point12>".length(), mQCMsgData.indexOf("</point12>"));
						mPtzGetCruiseMapListModel.point[12]=point12;
					}
					
					if(mQCMsgData.contains("<point13>")&&mQCMsgData.contains("</point13>")){
						String point13 = mQCMsgData.substring(mQCMsgData.indexOf("<point13>")+"<point13>".length(), mQCMsgData.indexOf("</point13>"));
						mPtzGetCruiseMapListModel.point[13]=point13;
					}
					
					if(mQCMsgData.contains("<point14>")&&mQCMsgData.contains("</point14>")){
						String point14 = mQCMsgData.substring(mQCMsgData.indexOf("<point14>")+"<point14>".length(), mQCMsgData.indexOf("</point14>"));
						mPtzGetCruiseMapListModel.point[14]=point14;
					}
					
					if(mQCMsgData.contains("<point15>")&&mQCMsgData.contains("</point15>")){
						String point15 = mQCMsgData.substring(mQCMsgData.indexOf("<point15>")+"<point15>".length(), mQCMsgData.indexOf("</point15>"));
						mPtzGetCruiseMapListModel.point[15]=point15;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	    	return mPtzGetCruiseMapListModel;
	    	
	    }
	    
	    /**
	     * URL-decodes the whole message once, then reads each capability tag without any cmd
	     * check. The input must be non-null, since URLDecoder.decode throws NullPointerException
	     * for null and only UnsupportedEncodingException is caught here. A malformed percent
	     * sequence likewise throws IllegalArgumentException out of this method.
	     */
	    public static EventAbilityModel EventAbilityData(String mQCMsgData){
	    	try {
				// Decoding turns '+' into a space and %XX sequences into UTF-8 characters before
				// any tag is searched, so tags that were sent percent-encoded are found as well.
				mQCMsgData=URLDecoder.decode(mQCMsgData, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
	    	EventAbilityModel mEventAbilityModel = new EventAbilityModel();
	    	
	    	try {
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<chn>"))&&(mQCMsgData.contains("</chn>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<chn>")+"<chn>".length(), mQCMsgData.indexOf("</chn>"));
						// The integer tags that follow are parsed in order; the first non-integer
						// stops parsing and leaves every later field, including appVer and
						// modelName, at its default.
						mEventAbilityModel.chn=Integer.parseInt(temp1);
					}
					
					// The closing '>' keeps this search from matching "<modelName>", which is read
					// separately at the end.
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<model>"))&&(mQCMsgData.contains("</model>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<model>")+"<model>".length(), mQCMsgData.indexOf("</model>"));
						mEventAbilityModel.model=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<language>"))&&(mQCMsgData.contains("</language>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<language>")+"<language>".length(), mQCMsgData.indexOf("</language>"));
						mEventAbilityModel.language=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<sensorType>"))&&(mQCMsgData.contains("</sensorType>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<sensorType>")+"<sensorType>".length(), mQCMsgData.indexOf("</sensorType>"));
						mEventAbilityModel.sensorType=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<wifiType>"))&&(mQCMsgData.contains("</wifiType>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<wifiType>")+"<wifiType>".length(), mQCMsgData.indexOf("</wifiType>"));
						mEventAbilityModel.wifiType=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<sdFlag>"))&&(mQCMsgData.contains("</sdFlag>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<sdFlag>")+"<sdFlag>".length(), mQCMsgData.indexOf("</sdFlag>"));
						mEventAbilityModel.sdFlag=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<outdoorFlag>"))&&(mQCMsgData.contains("</outdoorFlag>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<outdoorFlag>")+"<outdoorFlag>".length(), mQCMsgData.indexOf("</outdoorFlag>"));
						mEventAbilityModel.outdoorFlag=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<ptFlag>"))&&(mQCMsgData.contains("</ptFlag>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<ptFlag>")+"<ptFlag>".length(), mQCMsgData.indexOf("</ptFlag>"));
						mEventAbilityModel.ptFlag=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<zoomFlag>"))&&(mQCMsgData.contains("</zoomFlag>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<zoomFlag>")+"<zoomFlag>".length(), mQCMsgData.indexOf("</zoomFlag>"));
						mEventAbilityModel.zoomFlag=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<rs485Flag>"))&&(mQCMsgData.contains("</rs485Flag>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<rs485Flag>")+"<rs485Flag>".length(), mQCMsgData.indexOf("</rs485Flag>"));
						mEventAbilityModel.rs485Flag=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<ioAlarmFlag>"))&&(mQCMsgData.contains("</ioAlarmFlag>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<ioAlarmFlag>")+"<ioAlarmFlag>".length(), mQCMsgData.indexOf("</ioAlarmFlag>"));
						mEventAbilityModel.ioAlarmFlag=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<onvifFlag>"))&&(mQCMsgData.contains("</onvifFlag>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<onvifFlag>")+"<onvifFlag>".length(), mQCMsgData.indexOf("</onvifFlag>"));
						mEventAbilityModel.onvifFlag=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<p2pFlag>"))&&(mQCMsgData.contains("</p2pFlag>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<p2pFlag>")+"<p2pFlag>".length(), mQCMsgData.indexOf("</p2pFlag>"));
						mEventAbilityModel.p2pFlag=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<wpsFlag>"))&&(mQCMsgData.contains("</wpsFlag>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<wpsFlag>")+"<wpsFlag>".length(), mQCMsgData.indexOf("</wpsFlag>"));
						mEventAbilityModel.wpsFlag=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<audioFlag>"))&&(mQCMsgData.contains("</audioFlag>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<audioFlag>")+"<audioFlag>".length(), mQCMsgData.indexOf("</audioFlag>"));
						mEventAbilityModel.audioFlag=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<talkFlag>"))&&(mQCMsgData.contains("</talkFlag>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<talkFlag>")+"<talkFlag>".length(), mQCMsgData.indexOf("</talkFlag>"));
						mEventAbilityModel.talkFlag=Integer.parseInt(temp1);
					}
					
					// appVer is kept as one text value here and is not split on '&' the way
					// initInfo splits its appVer.
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<appVer>"))&&(mQCMsgData.contains("</appVer>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<appVer>")+"<appVer>".length(), mQCMsgData.indexOf("</appVer>"));
						mEventAbilityModel.appVer = temp1;
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<modelName>"))&&(mQCMsgData.contains("</modelName>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<modelName>")+"<modelName>".length(), mQCMsgData.indexOf("</modelName>"));
						mEventAbilityModel.modelName = temp1;
						// modelName is decoded a second time, so a doubly encoded name comes out
						// plain: "%2541" becomes "%41" after the first pass and "A" after this
						// one. A name with a literal '%' not followed by two hex digits throws
						// here, and modelName keeps the once-decoded text assigned just before.
						mEventAbilityModel.modelName =URLDecoder.decode(mEventAbilityModel.modelName,"UTF-8");
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
	    	
	    	return mEventAbilityModel;
	    }
	    
	    /**
	     * Always returns a model; a null input or missing tags leave fields at the EventInitInfo
	     * defaults. Unlike initInfo, both tags are located with indexOf and there is no order
	     * guard, so a closing tag before its opening one throws and is caught here.
	     */
	    public static EventInitInfo EventInitInfoData(String mQCMsgData){	    	
	    	EventInitInfo mEventInitInfo = new EventInitInfo();
	    	 	
	    	// A null input skips the whole block rather than returning null, so callers always
	    	// receive a model.
	    	if(null != mQCMsgData){
		    	try {
		    		if((mQCMsgData!=null)&&(mQCMsgData.contains("<usrRight>"))&&(mQCMsgData.contains("</usrRight>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<usrRight>")+"<usrRight>".length(), mQCMsgData.indexOf("</usrRight>"));
						mEventInitInfo.usrRight=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<mac>"))&&(mQCMsgData.contains("</mac>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<mac>")+"<mac>".length(), mQCMsgData.indexOf("</mac>"));
						mEventInitInfo.mac=temp1;
					}
					
					// machineType is stored as a plain int; nothing in this method uses it to size
					// arrays, unlike initInfo.
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<machineType>"))&&(mQCMsgData.contains("</machineType>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<machineType>")+"<machineType>".length(), mQCMsgData.indexOf("</machineType>"));
						mEventInitInfo.machineType=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<NVRioAlarmFlag>"))&&(mQCMsgData.contains("</NVRioAlarmFlag>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<NVRioAlarmFlag>")+"<NVRioAlarmFlag>".length(), mQCMsgData.indexOf("</NVRioAlarmFlag>"));
						mEventInitInfo.NVRioAlarmFlag=Integer.parseInt(temp1);
					}

				}catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    	
	    	return mEventInitInfo;
	    }
		
		/**
		 * Reads result, diskRewrite and previewTime, then eight integer fields for each of four
		 * disks, d1 through d4, in that order. Every value must fit an int: a space figure above
		 * 2147483647 makes parseInt throw NumberFormatException, which stops parsing, so every
		 * later field, including all of the following disks, keeps its default.
		 */
		public static GetDiskConfigModel CGIGetDiskConfig(String mQCMsgData){
	    	
	    	GetDiskConfigModel mGetDiskConfigModel = new GetDiskConfigModel();
	    	
	    	if(null != mQCMsgData){
				try {
					// result is read first, so a non-numeric result leaves the whole disk model at
					// its defaults.
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<result>"))&&(mQCMsgData.contains("</result>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<result>")+"<result>".length(), mQCMsgData.indexOf("</result>"));
						mGetDiskConfigModel.result=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<diskRewrite>"))&&(mQCMsgData.contains("</diskRewrite>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<diskRewrite>")+"<diskRewrite>".length(), mQCMsgData.indexOf("</diskRewrite>"));
						mGetDiskConfigModel.diskRewrite=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<previewTime>"))&&(mQCMsgData.contains("</previewTime>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<previewTime>")+"<previewTime>".length(), mQCMsgData.indexOf("</previewTime>"));
						mGetDiskConfigModel.previewTime=Integer.parseInt(temp1);
					}
					
					// Disk 1 block: status, type, fType, total space, free space, can-format flag,
					// bus id and busy flag, all parsed as int.
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d1Status>"))&&(mQCMsgData.contains("</d1Status>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d1Status>")+"<d1Status>".length(), mQCMsgData.indexOf("</d1Status>"));
						mGetDiskConfigModel.d1Status=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d1Type>"))&&(mQCMsgData.contains("</d1Type>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d1Type>")+"<d1Type>".length(), mQCMsgData.indexOf("</d1Type>"));
						mGetDiskConfigModel.d1Type=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d1fType>"))&&(mQCMsgData.contains("</d1fType>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d1fType>")+"<d1fType>".length(), mQCMsgData.indexOf("</d1fType>"));
						mGetDiskConfigModel.d1fType=Integer.parseInt(temp1);
					}
					
					// Total and free space are parsed with no unit handling, so
					// "<d1TotalSpace>500</d1TotalSpace>" stores 500 exactly as sent.
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d1TotalSpace>"))&&(mQCMsgData.contains("</d1TotalSpace>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d1TotalSpace>")+"<d1TotalSpace>".length(), mQCMsgData.indexOf("</d1TotalSpace>"));
						mGetDiskConfigModel.d1TotalSpace=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d1FreeSpace>"))&&(mQCMsgData.contains("</d1FreeSpace>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d1FreeSpace>")+"<d1FreeSpace>".length(), mQCMsgData.indexOf("</d1FreeSpace>"));
						mGetDiskConfigModel.d1FreeSpace=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d1CanFormat>"))&&(mQCMsgData.contains("</d1CanFormat>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d1CanFormat>")+"<d1CanFormat>".length(), mQCMsgData.indexOf("</d1CanFormat>"));
						mGetDiskConfigModel.d1CanFormat=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d1busId>"))&&(mQCMsgData.contains("</d1busId>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d1busId>")+"<d1busId>".length(), mQCMsgData.indexOf("</d1busId>"));
						mGetDiskConfigModel.d1busId=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d1busy>"))&&(mQCMsgData.contains("</d1busy>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d1busy>")+"<d1busy>".length(), mQCMsgData.indexOf("</d1busy>"));
						mGetDiskConfigModel.d1busy=Integer.parseInt(temp1);
					}
					
					// The second disk repeats the same eight fields with the d2 prefix; the digit
					// in each tag name keeps "<d1Type>" from matching "<d2Type>".
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d2Status>"))&&(mQCMsgData.contains("</d2Status>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d2Status>")+"<d2Status>".length(), mQCMsgData.indexOf("</d2Status>"));
						mGetDiskConfigModel.d2Status=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d2Type>"))&&(mQCMsgData.contains("</d2Type>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d2Type>")+"<d2Type>".length(), mQCMsgData.indexOf("</d2Type>"));
						mGetDiskConfigModel.d2Type=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d2fType>"))&&(mQCMsgData.contains("</d2fType>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d2fType>")+"<d2fType>".length(), mQCMsgData.indexOf("</d2fType>"));
						mGetDiskConfigModel.d2fType=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d2TotalSpace>"))&&(mQCMsgData.contains("</d2TotalSpace>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d2TotalSpace>")+"<d2TotalSpace>".length(), mQCMsgData.indexOf("</d2TotalSpace>"));
						mGetDiskConfigModel.d2TotalSpace=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d2FreeSpace>"))&&(mQCMsgData.contains("</d2FreeSpace>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d2FreeSpace>")+"<d2FreeSpace>".length(), mQCMsgData.indexOf("</d2FreeSpace>"));
						mGetDiskConfigModel.d2FreeSpace=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d2CanFormat>"))&&(mQCMsgData.contains("</d2CanFormat>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d2CanFormat>")+"<d2CanFormat>".length(), mQCMsgData.indexOf("</d2CanFormat>"));
						mGetDiskConfigModel.d2CanFormat=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d2busId>"))&&(mQCMsgData.contains("</d2busId>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d2busId>")+"<d2busId>".length(), mQCMsgData.indexOf("</d2busId>"));
						mGetDiskConfigModel.d2busId=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d2busy>"))&&(mQCMsgData.contains("</d2busy>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d2busy>")+"<d2busy>".length(), mQCMsgData.indexOf("</d2busy>"));
						mGetDiskConfigModel.d2busy=Integer.parseInt(temp1);
					}
					
					// The third disk repeats the same eight fields with the d3 prefix.
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d3Status>"))&&(mQCMsgData.contains("</d3Status>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d3Status>")+"<d3Status>".length(), mQCMsgData.indexOf("</d3Status>"));
						mGetDiskConfigModel.d3Status=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d3Type>"))&&(mQCMsgData.contains("</d3Type>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d3Type>")+"<d3Type>".length(), mQCMsgData.indexOf("</d3Type>"));
						mGetDiskConfigModel.d3Type=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d3fType>"))&&(mQCMsgData.contains("</d3fType>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d3fType>")+"<d3fType>".length(), mQCMsgData.indexOf("</d3fType>"));
						mGetDiskConfigModel.d3fType=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d3TotalSpace>"))&&(mQCMsgData.contains("</d3TotalSpace>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d3TotalSpace>")+"<d3TotalSpace>".length(), mQCMsgData.indexOf("</d3TotalSpace>"));
						mGetDiskConfigModel.d3TotalSpace=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d3FreeSpace>"))&&(mQCMsgData.contains("</d3FreeSpace>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d3FreeSpace>")+"<d3FreeSpace>".length(), mQCMsgData.indexOf("</d3FreeSpace>"));
						mGetDiskConfigModel.d3FreeSpace=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d3CanFormat>"))&&(mQCMsgData.contains("</d3CanFormat>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d3CanFormat>")+"<d3CanFormat>".length(), mQCMsgData.indexOf("</d3CanFormat>"));
						mGetDiskConfigModel.d3CanFormat=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d3busId>"))&&(mQCMsgData.contains("</d3busId>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d3busId>")+"<d3busId>".length(), mQCMsgData.indexOf("</d3busId>"));
						mGetDiskConfigModel.d3busId=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d3busy>"))&&(mQCMsgData.contains("</d3busy>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d3busy>")+"<d3busy>".length(), mQCMsgData.indexOf("</d3busy>"));
						mGetDiskConfigModel.d3busy=Integer.parseInt(temp1);
					}
					
					// The fourth and last disk; no tags beyond d4 are read, so any values for a
					// further disk would be ignored.
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d4Status>"))&&(mQCMsgData.contains("</d4Status>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d4Status>")+"<d4Status>".length(), mQCMsgData.indexOf("</d4Status>"));
						mGetDiskConfigModel.d4Status=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d4Type>"))&&(mQCMsgData.contains("</d4Type>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d4Type>")+"<d4Type>".length(), mQCMsgData.indexOf("</d4Type>"));
						mGetDiskConfigModel.d4Type=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d4fType>"))&&(mQCMsgData.contains("</d4fType>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d4fType>")+"<d4fType>".length(), mQCMsgData.indexOf("</d4fType>"));
						mGetDiskConfigModel.d4fType=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d4TotalSpace>"))&&(mQCMsgData.contains("</d4TotalSpace>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d4TotalSpace>")+"<d4TotalSpace>".length(), mQCMsgData.indexOf("</d4TotalSpace>"));
						mGetDiskConfigModel.d4TotalSpace=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d4FreeSpace>"))&&(mQCMsgData.contains("</d4FreeSpace>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d4FreeSpace>")+"<d4FreeSpace>".length(), mQCMsgData.indexOf("</d4FreeSpace>"));
						mGetDiskConfigModel.d4FreeSpace=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d4CanFormat>"))&&(mQCMsgData.contains("</d4CanFormat>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d4CanFormat>")+"<d4CanFormat>".length(), mQCMsgData.indexOf("</d4CanFormat>"));
						mGetDiskConfigModel.d4CanFormat=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d4busId>"))&&(mQCMsgData.contains("</d4busId>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d4busId>")+"<d4busId>".length(), mQCMsgData.indexOf("</d4busId>"));
						mGetDiskConfigModel.d4busId=Integer.parseInt(temp1);
					}
					
					if((mQCMsgData!=null)&&(mQCMsgData.contains("<d4busy>"))&&(mQCMsgData.contains("</d4busy>"))){
						String temp1 = mQCMsgData.substring(mQCMsgData.indexOf("<d4busy>")+"<d4busy>".length(), mQCMsgData.indexOf("</d4busy>"));
						mGetDiskConfigModel.d4busy=Integer.parseInt(temp1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    	
	    	return mGetDiskConfigModel;
		}
		
		/**
		 * Has neither a null check nor a try, so the input must be non-null and well formed. A
		 * NullPointerException, a NumberFormatException or an index error goes straight to the
		 * caller, and no model is returned in that case.
		 */
		public static EventVideoStateCHG EventVideoStateCHGData(String mQCMsgData){
			EventVideoStateCHG mEventVideoStateCHG = new EventVideoStateCHG();
			// buzzer is a single integer read from the first occurrence of its tags.
			if((mQCMsgData.contains("<buzzer>"))&&(mQCMsgData.contains("</buzzer>"))){
				mEventVideoStateCHG.buzzer=Integer.parseInt(mQCMsgData.substring(mQCMsgData.indexOf("<buzzer>")+"<buzzer>".length(), mQCMsgData.indexOf("</buzzer>")));
			}
			
			String temp;
			int startIndex,endIndex;
			int i;
			// The startIndex<endIndex test below skips the field when the last </enCh> does not
			// come after the first <enCh>.
			if((mQCMsgData.contains("<enCh>"))&&(mQCMsgData.contains("</enCh>"))){
				temp = mQCMsgData;
				startIndex = temp.indexOf("<enCh>");
				endIndex = temp.lastIndexOf("</enCh>");
				if(startIndex<endIndex){
					temp = temp.substring(startIndex+"<enCh>".length(), endIndex);
					// Unlike initInfo's one-character loop, parseMark keeps multi-digit values and
					// sizes the result by Global.currentNVRInfo.mediaType. With mediaType 2, "1&0"
					// gives enCh[0]=1 and enCh[1]=0; with mediaType 4, slots 2 and 3 are null and
					// left untouched.
					String[] temp2 = parseMark(temp);
					// temp2 has exactly mediaType entries, so this loop writes enCh indexes 0 to
					// mediaType-1.
					for(i=0;i<temp2.length;i++){
						if(temp2[i] != null){
							mEventVideoStateCHG.enCh[i] = Integer.parseInt(temp2[i]);			
						}
					}			
				}
			}
			
			if((mQCMsgData.contains("<state>"))&&(mQCMsgData.contains("</state>"))){
				temp = mQCMsgData;
				startIndex = temp.indexOf("<state>");
				endIndex = temp.lastIndexOf("</state>");
				if(startIndex<endIndex){
					temp = temp.substring(startIndex+"<state>".length(), endIndex);
					// state is split the same way, so its slot count also follows mediaType, and
					// an empty field between two '&' makes parseInt throw out of the method.
					String[] temp2 = parseMark(temp);
					for(i=0;i<temp2.length;i++){
						if(temp2[i] != null){
							mEventVideoStateCHG.state[i] = Integer.parseInt(temp2[i]);			
						}
					}			
				}
			}
			return mEventVideoStateCHG;
		}
		
		/**
		 * 解析获取NVRList
		 * @param strResult 
		 * @return 解析失败时为null
		 */
		public synchronized static ArrayList<NVRInfo> analyseReturnJson(String strResult){
			// Returns a fresh list on each call, or null if a JSONException or
			// NumberFormatException occurs, in which case entries built before the failure are
			// discarded too. The method is synchronized on the class, so concurrent callers parse
			// one after another.
			ArrayList<NVRInfo> list = null;
			try {
				list = new ArrayList<NVRInfo>();
				// The top level must be an object with a "data" array; unparsable text, a missing
				// key or a non-array value throws JSONException and the result is null. An empty
				// array yields an empty, non-null list.
				JSONObject json = new JSONObject(strResult);
				JSONArray ipcArr = json.getJSONArray("data");
				list.clear();
				// Records are converted in array order, so the list keeps the order of the "data"
				// array.
				for (int i = 0; i < ipcArr.length(); i++) {
					JSONObject ipc = ipcArr.getJSONObject(i);
					String id = "";
					String mac = "";
					String uid = "";
					String ddns = "";
					String ip = "";
					int port = 0;
					String devName = "";
					String conType = "";
					String productType = "";
					// A record without mediaType is given 8 rather than 0.
					int mediaType = 8;
					String user = "";
					String password = "";
					String isSupportRecode = "";

					// isNull is true both for a missing key and for an explicit JSON null, so
					// either case keeps the default set above.
					if (!ipc.isNull("id")) {
						id = ipc.getString("id");
					}
					
					if (!ipc.isNull("mac")) {
						mac = ipc.getString("mac");
					}
					if (!ipc.isNull("uid")) {
						uid = ipc.getString("uid");
					}
					if (!ipc.isNull("ddns")) {
						ddns = ipc.getString("ddns");
					}
					if (!ipc.isNull("ip")) {
						ip = ipc.getString("ip");
					}
					if (!ipc.isNull("port")) {
						// In org.json, getInt accepts a number or a numeric string; any other
						// value throws JSONException and nulls the whole list.
						port = ipc.getInt("port");
					}
					if (!ipc.isNull("devName")) {
						devName = ipc.getString("devName");
					}
					if (!ipc.isNull("devDesc")) {
						ipc.getString("devDesc");
					}
					if (!ipc.isNull("conType")) {
						conType = ipc.getString("conType");
					}
					if (!ipc.isNull("productType")) {
						productType = ipc.getString("productType");
					}
					if (!ipc.isNull("mediaType")) {
						mediaType = ipc.getInt("mediaType");
					}
					if (!ipc.isNull("user")) {
						user = ipc.getString("user");
					}
					if (!ipc.isNull("password")) {
						password = ipc.getString("password");
					}
					if (!ipc.isNull("ctime")) {
						ipc.getLong("ctime");
					}
					if (!ipc.isNull("isSupportRecode")) {
						isSupportRecode = ipc.getString("isSupportRecode");
					}
					// Fields are copied one to one, except ipcid, which comes from "id"; conType,
					// which is parsed to int; and pwd, which holds CodeCipher.decrypt applied to
					// the "password" value.
					NVRInfo nvr = new NVRInfo();
					nvr.ipcid = id;
					nvr.mac = mac;
					nvr.uid = uid;
					nvr.user = user;
					// conType must be present and numeric. The "" default, or any non-number,
					// makes parseInt throw NumberFormatException, and the whole list becomes null.
					nvr.conType = Integer.parseInt(conType);
					nvr.productType = productType;
					nvr.pwd = CodeCipher.decrypt(password);
					nvr.ddns = ddns;
					nvr.port = port;
					nvr.ip = ip;
					nvr.mediaType = mediaType;
					nvr.devName = devName;
					nvr.isSupportRecode = isSupportRecode;

					list.add(nvr);
				}
			} catch (JSONException | NumberFormatException e) {
				Logs.e(TAG, e.getMessage());
				list = null;
			}

			return list;
		}
	    
	    
}
