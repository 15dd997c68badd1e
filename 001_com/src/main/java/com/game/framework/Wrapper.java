/*
 * Loads the developer configuration for a plugin framework once, then answers queries about
 * channel, plugin, game and tool settings from static tables. analysisDeveloperInfo must run
 * first: it takes text from getResult (the embedded string, the developerInfo.xml asset or the
 * Cocos Play bridge), splits it with NativeInvoker.getInformation, and parses its XML values into
 * those tables. The getters read the tables and fall back to empty tables once release has nulled
 * them. getChannelId, getResult, getSupportPlugin and analysisDeveloperInfo branch on whether a
 * Cocos Play bridge exists and whether its SDK version code exceeds 1. All state is static and
 * shared by every caller.
 */
package com.game.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cocos.play.CocosPlayBridgeHelper;
import com.cocos.play.bridge.ICocosPlayBridge;
import com.game.Util.SdkHttpListener;
import com.game.Util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Wrapper {
	/**
	 * Configuration text returned as-is by getResult when there is no bridge; only if it ends with
	 * the marker "@@@@@>>>>>" is the developerInfo.xml asset read instead.
	 */
	private static final String mInformation = "FR0AVOid3ZtdHZWlmM2NGbipjbTBXT0cUespmQi1kdH5nWsVleupFMWZ1RUJGTn5leLBENQdFbtJHZWN2MsJmQjlEcFJnWOZGWoJmQi5WOqtXSjdkap52aQpnaHhXYGVWbzJkVJVTeXlXYWV2RwQlRhdTdTlHUKN1VrlTNjJEaH52YVl0R2llUidEcrZmY1g2VQJmVatlRTZGUK9GS3RmUPljdyg3YSJlM1lkVkdVetZGTotkbxwmQZpGNE9XTBhUenxVSahGMygWUohWbsJUNiRTaXBWW1sWbwNUOaZTMzkWW4JlM5VmVk1maWxnWxoFWyolSah0cYpTYOBUbrxGaM5UMqJTWvVER41XQXlDZxE3VWd1RwolRaV0bX5nWOJ1RwUkRhZzbIFHZSdUa29EOadXdHdXYRVGSpNmVPp2dEd3TrZ1VrlWNj1DcGlmW5g2RmJGei11MxYHTzRlVPhDdiNFcyIWWWRWbwIVOhdEbt5GTotkbxwmQZpGNE9TTBBVekdTMXBGaHR2YsRlM3plRhNzbDVnW1c2ViRlSMZjYHFjUWJ2VsFlTYdDbyUGZSxWbqRFbaNzbDVnW1c2ViRlSMZjYtFXVWd2MwIlSWh0cXpGW1wmMsRmUk1maTxmW181Q3pVNkdkYWpGTxIFWwIFaahUdXpVW4ZWbkNFeahGMYhnWKV1V1l0dhdVdIF2YWlVekdTMXF1dHZjWGBVVvplTadkcH5TVGBGRwEVWYdGMIhDZBZUerxUOiNzbDVnW1c2V2QUSPRENTF2T5gWb5JjUiJ2aywHWGNmR1JVOahmZqRnTRZVekdWMJlkbXJWWxw1V5MWUJpWN6NWTJl0RrlDbRJGathmY1wGRpJEMNR0dqFTTVFUawljQjBUMz43YSZWVvJlTZdTdXVjW3lkaplURJdmeHxmUWl2VORDZiJFbTJGUK11V6lFeaN0ZHlmY541VrRVOaRTaYBnWKl2MpJUSJdDaXVkYWR2R1FmRi11cTZFUKZVenFTSiJUMHZEZo1mMwJGZixEbu52YaxmapNEMhhFMEJ3YvZ0MsxmTj5Fbtp3Y4B2M1NUUhdVdIF2YWlka390aNRkdXVWWOpFW6pkTkdjcXlmW1YGS2NjSZJle5Z3Y1cGSpFUQJdTeHlnWWl1M5hkViRTaIBTYSBGR2NzbMN0ay4WYOxmbsJmUjlzbDVnW1c2V2QUSPR0dTFTT5I0UQ5WOj1FbpJ2Y54FWQpmUj1FbrJ2YstUenxUSjhEctpDZGBVVspFdlRTaEB0TaJEVz0WWNtkREpjUZBEME5mTOpkRqJnTRh0az4XRNpmMVdkTKJEMp5USJhEbu52Yax2a0MkVkVldrp3YON2V1FkVkRTapBXSCp2R1RkRadUNyoHWSZ2VwJmRixTdXlWWxw1U4BXSOpUdDlXT0ckapxURJhlQHZ0YsxFW5o2aJtlM6FXUZlEV49VSMRVeqFXTVRERF5GaOlzR6FTUNVEVwwUTOR2MVN3TRpURH9kWNN0ZVlHZGdmVsFjTZNEbEpGZwkUb04UWPREby4nTZhka31WRapWMqdXTnh0Ry0UWPdENtljWNNkMx0VVaRUaq1HU4dGSuJlVhdTT6VzY0g2RxMDeaJWdHxXSONFW6lmTU1EdUZmWwkFWsZmTjxFRpZXSCBlRzplQkdGcqRmYwkUan5WSi1EdUZmWwkVVpZUTJhVNHJzYVlka5lWTJlkMYJnWKp2V1FVOQNUeqlHTVVkR10GOMpWdTNnT0gUa2lWQQp3dIhmYW52VnFDNZJHazg0YO91VslVMQNkSWpVUCBWbwJGei1lV5ZWUJd2VRFkUihlbXZTY0kkaplUWJdDaXVjYVlEbElmVJlEMYJWZCx1U0AWSJlkMYJnWKp2V1FVOQNUeqlHTVVkR10GOMpWdTNnT0gUa2lWQQp3dIhmYW52VnFDNZJHazg0YO91VslVMQNERYpDZOBmMaJVMhdVMpJmYJd2VRFkUihlbXZTY0kka6l2aOl0ZtlnYGRFVppHM1AGV1kSNyUnQpVTSCBGWsVlQQNUeUlmTZlESslmWj5Ecy4jY0kka1lXSNlje6RHWVVUay4GNJlkdqFHU4dGSuJlVhdzZyQWW4h2MPNlTZdDbTFFUKRmMwJlTZdnRthnYwZ2VwVTMWJVatZGZsxWenRVShdVUIJmYW52V5EGNJpWMTtmTJdWb0JlRaRTaxBWN5lTWvVXc1IFULdkNlljWvVWbJlEMYJWZCx1UwAWSJlkMYJnWKp2V1FVOQNUeqlHTFVEb55GOMpUd5FWTJdke4wENjdXMygnWsV0RzllTZhket5HVGRFVppFMRdDaIVjYsB2V6FjTVJWMygzYoFUawlkQaZ0cXJHZkBmapJFMPR2MpNXSCV1VslVMQNUbixGbE1mYUxkQSVXaINTSSV2R5MWVJpUaIVWSaxmbwNjTiJTOqRXSJV0Qz0HNYpUdD1XT0kUa2lWQQp3dIhmYW52VnFDNZJHazg0YO91VslVMQNERtp3YGpWRxEjSaJXNphXSCBlRzplQkdGcqRmYwkERx4WUJlUdXJWWxw1UDBlSkd2cTRWZJdGS3RFbaRTaUBTTJRUayklQahkeXpXY5U1U5BWSMpUdWVjT4Aka1xXUNlDMpRXSBZla3BEeihlbXZWY0clMolDejN0TX5WWxw1UCBkSaZVeXJXWOJ2VuFWNV1VNXZEZ1I1QnZVShdVUIJmYW52V5EGNJpkeD1mTJdWb0JlRaRTa0AXNPRDTSVWc1I2La1UNHtDT5YTJCJDTxZTa1c0N38WN1ZUawklQlhEbTJHUJhERw0WSJlkMYJnWKp2V1FVOQNUeqlHTJVEb41GOMpWdTt2TJdke4wDNMN0cXJHZkB2a6JGeQp3dYhWWKh2UDJlQWVWTWR0V5IlRKVkQSRTaqBjTBFVbwkXVZpWeDdWTJdFbIFkVUZmZWxVUCFFMaNlVQN0dEljTRNUb45XTOlTaqFjTVVEV3xUUORFdqlTWnNUat1TMZJkayYWTKlkez02ZOpUaFFVSKZFMaJDeYB1TVZUUK1lVFJVOSVkV6pmUwkVbzpjRjJVaFVUSsJVR1VUOidWdWxkWWRlM2hUNkdWbWxTZ5EWb5M2dJ1GMIhDZBZUe6xUOadnaXRjW1AFW1pUShdVdIF2YWlka390ZNRkdqVHZVZ1VRZlTZh2TzwnYSBlM2lVVkdUUY5UWs92MwJjUZJldpVVSCNlVWJGbUxjSxkUV5UVVWJnSSpTatBnWGNmMpNUVJZFRzYUUCpFRpJGMOplM6lWTnlkREljVSJEdVZkWsV1UyAVSORUMT12TJdVVIZlTZdDbHFmVG51U1BlSahWaGNUSWRVbqVkVhdUeyYkWWlGWwEjTiNUNTpHUKpGW3RjQiNEMXpXWKN1UnpVSWVEVY5mWax2arNFbQN0dplVSCZVMzElThhlaFJWYGplMxkWOi5VOuFTSOFGS2NmQj5FatJWW4xUaolkQidmZyw3YOl1V1pjVYJTeXlXYWV2RwQlRhdTdTlHUKN1VrlTNjJEaH52YVl0R3lkRjd2aTxHUJlEVw80YNR0aUZjWrRUbw4VRadFeXFTWNRFVqlkVaRkeX1XTRlUbz4VTZN0ZykXW5QkbsxlSlhVdyYWWohWbsJUNiNDRwU1UWp1UxBlShhVNzYmYVl0R2llTiNTeYVjWsFWbvJlTZdTdXVnW3VFMaNlVQNkeqlWTatkeo5FbPd1aEZzTJVkMq1mRNpFe6VTTZFVbopmTa1FMyEnTRhUan5USadVaXZDZjlUbolkWihEbp5XSCBmMwNmSi1VOqFWSFlES5lkViRTaIBTYSBGS2MXTMlDMYlWWOtWevFUNaNzdXVDZJZER182aNl0ZXlWZst2VDRVNkhEct5nYWpGMFNFbQNUMqlWWaxERq1lSNdlaXpWWa1ERs1lRPRUaXp2TGxEVy8WQapmeEtTTrV1UnpVSld2aXxFZ1EWbrNVOkdEMV5zURlEbFlEbNRkMEF3TFdEVx8UTPRUMU12TBl0QlkkM4I1QqBUOhdUdtZnYWNlawADeiJzcHlXSxY1R5oWVJpUaIFXSCNFWtljUiNEdTpFUKh2VrFTNiNmepRTSCB2VsFVMQNUeElTTJFke4xXRMpkMEFXSBdkax8WTJlkMYJnWKp2V1FVOQNkeqlHTBV0Un1XSMpDOyQGTSxWbzRjViNmQjxjaQlM0Q%3D";
    /**
     * Set by analysisDeveloperInfo and cleared by release; getChannelId, getResult and the ad
     * tracking request read it, so they depend on analysisDeveloperInfo having run first.
     */
    private static Context mContext = null;
    /**
     * Receives every decoded key except channelKey and toolKey; getSupportPlugin treats an empty
     * table as "nothing parsed yet".
     */
    private static Hashtable<String, String> mGameInfo = new Hashtable<String, String>();
    private static Hashtable<String, String> mChannelInfo = new Hashtable<String, String>();
    /**
     * Attribute table for each plugin, keyed by its className attribute; a second plugin with the
     * same className replaces the first.
     */
    private static Hashtable<String, Hashtable<String, String> > mPluginInfo = new Hashtable<String,Hashtable<String, String> >();
    private static Hashtable<String, String> mPluginParams = new Hashtable<String, String>();
    private static Hashtable<String, String> mToolInfo = new Hashtable<String, String>();
    /**
     * Plugin class names split by whether the name contains "AdTracking"; ad tracking ones go to
     * the second vector.
     */
    private static Vector<String> mSupportForPlugins = new Vector<String>();
    private static Vector<String> mSupportForAdTracking = new Vector<String>();
    
    private static final String TAG = "Wrapper";
    /**
     * Set before parsing starts, so a parse that throws is not retried until release resets it.
     */
    private static boolean banalysisDeveloperInfo = false;
    
    public static void analysisDeveloperInfo(Context context) {    	
    	try {
    		// Stored on every call, even when the tables are already built and parsing is skipped.
    		mContext = context;
    		if( !banalysisDeveloperInfo ) {
    			banalysisDeveloperInfo = true;
	    		// Fresh tables are needed because release leaves every field null; parsing into
	    		// them would otherwise throw.
	    		mGameInfo = new Hashtable<String, String>();
	        	mChannelInfo = new Hashtable<String, String>();
	        	mPluginInfo = new Hashtable<String,Hashtable<String, String> >();
	        	mPluginParams = new Hashtable<String, String>();
	        	mToolInfo = new Hashtable<String, String>();
	        	mSupportForPlugins = new Vector<String>();
	        	mSupportForAdTracking = new Vector<String>();
	        	
	        	ICocosPlayBridge bridge = PluginWrapper.getCocosPlayBridge();
				boolean bInstallFlag = false, bRepair = false;
	        	if( bridge != null ) {
					bInstallFlag = true;
					// Parsing happens with no bridge or with a bridge whose version code is above
					// 1; an older bridge takes the else branch and only fills the plugin params.
					if( PluginWrapper.getCocosPlaySDKVersionCode() > 1 ) {
						bRepair = true;
					}
	        	}
	
	        	if( !bInstallFlag || bRepair ){
		    		
	        		String result = getResult();
		    		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();  
		            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();  
		
		            // Splits the raw result into key/value pairs; the values under channelKey and
		            // toolKey are XML documents parsed below.
		            Hashtable<String, String> resultMap = NativeInvoker.getInformation(result);
		            Set<String> keySet = resultMap.keySet();
		            String key = null, value = null;
		            for( Iterator<String> it = keySet.iterator(); it.hasNext(); ) {
		            	key = it.next();
		            	value = resultMap.get(key);
		            	
		            	if( key.equals("channelKey") ) {
		            		// getBytes uses the platform default charset to feed the XML parser.
		            		Document doc = docBuilder.parse(new ByteArrayInputStream(value.getBytes())); 
		        			Element element = doc.getDocumentElement(); 
		        			NamedNodeMap map = element.getAttributes(); 
		        			for (int i = 0; i < map.getLength(); i++) { 
		        				// Every attribute of the root element becomes a channel setting,
		        				// e.g. idChannel, extChannel, logMode and standby_domain_name,
		        				// which other methods read.
		        				mChannelInfo.put(map.item(i).getNodeName(), map.item(i).getNodeValue()); 
		        			} 
		        			
		        			// Copied to private_key, the same key setAppParam later overwrites.
		        			if( mChannelInfo.containsKey("privateKey")) {
		        				mChannelInfo.put("private_key", mChannelInfo.get("privateKey"));
		        			}
		        			
		        			// Only the first pluginLs element is read; getElementsByTagName
		        			// matches descendants at any depth.
		        			NodeList nodeList = element.getElementsByTagName("pluginLs");
		        			if( nodeList.getLength() > 0 ) {	        				
		        				NodeList childNodes = ((Element)nodeList.item(0)).getChildNodes();
		        				for (int index = 0; index < childNodes.getLength(); index++) {
		        					// Text and whitespace nodes between plugin elements are
		        					// skipped by the ELEMENT_NODE check.
		        					if( childNodes.item(index).getNodeType() == Node.ELEMENT_NODE) {
		        						Element childElement = (Element)childNodes.item(index);
		        						Hashtable<String, String > ht = new Hashtable<String, String>();
		        						map = childElement.getAttributes();
				        				for (int j = 0; j < map.getLength(); j++) { 
				        					ht.put(map.item(j).getNodeName(), map.item(j).getNodeValue()); 
				        				}
				        				
				        				// getAttribute gives "" when className is missing, so such
				        				// a plugin is stored under the empty name.
				        				String pluginName = childElement.getAttribute("className");
				        				if( pluginName.contains("AdTracking") ) {
				        					mSupportForAdTracking.add(pluginName);
				        				} else {
				        					mSupportForPlugins.add(pluginName);
				        				}
				        				
				        				mPluginInfo.put(pluginName, ht);
		        					}
		        				}
		        			}
		        			
		        			// Attributes of the first param element found anywhere in the document
		        			// become the developer params returned by getDeveloperInfo.
		        			nodeList = element.getElementsByTagName("param");
		        			if( nodeList.getLength() > 0 ) {
		        				NamedNodeMap paramAttributes = ((Element)nodeList.item(0)).getAttributes();
		        				for (int j = 0; j < paramAttributes.getLength(); j++) { 
		        					mPluginParams.put(paramAttributes.item(j).getNodeName(), paramAttributes.item(j).getNodeValue()); 
		        				}
		        			}
	
		            	} else if( key.equals("toolKey") ) {
		            		// The toolKey document contributes only its root attributes; child
		            		// elements are ignored.
		            		Document doc = docBuilder.parse(new ByteArrayInputStream(value.getBytes())); 
		        			Element element = doc.getDocumentElement(); 
		        			NamedNodeMap map = element.getAttributes(); 
		        			for (int i = 0; i < map.getLength(); i++) { 
		        				mToolInfo.put(map.item(i).getNodeName(), map.item(i).getNodeValue()); 
		        			} 
		            	} else {
		            		// Any other key is kept as plain game information.
		            		mGameInfo.put(key, value);
		            	}
		            }
	    		} else {
	    			// older Cocos Play bridge supplies the plugin params directly
	    			mPluginParams = CocosPlayBridgeHelper.getPluginParams();
	    		}
    		}
    	}catch(Exception e) {
    		
    	}
    }

	public static String getApkPath(){
		// Uses the context held by PluginWrapper, not mContext, so it works before
		// analysisDeveloperInfo.
		ApplicationInfo appInfo = PluginWrapper.getContext().getApplicationInfo();		
		return appInfo.sourceDir;
    }
	
	public static String getApplicationName() {
		PackageManager pm = null;           
        ApplicationInfo ai = null;            
        try {            
            // Looks up this package's ApplicationInfo to read its user-visible label.
            pm = PluginWrapper.getContext().getApplicationContext().getPackageManager();           
            ai = pm.getApplicationInfo(PluginWrapper.getContext().getPackageName(), 0);       
        } catch (final NameNotFoundException e) {
        	
        }          
        return (String)pm.getApplicationLabel(ai);
	}
	
	/**
	 * With no bridge, the ASC_ChannelID metadata is used. A leading "A" is stripped, so "A1024"
	 * gives "1024". A bridge with a version code above 1 uses "idChannel", which is "" when that
	 * attribute is absent. Every other case yields "999999".
	 */
	public static String getChannelId() {
		ICocosPlayBridge bridge = PluginWrapper.getCocosPlayBridge();
		if( bridge == null ) {
			try {
				PackageManager pm;
				pm = mContext.getPackageManager();
				ApplicationInfo applicationInfo = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
				if( applicationInfo != null && applicationInfo.metaData != null ) {
					if( applicationInfo.metaData.containsKey("ASC_ChannelID") ) {
						// Appending "" turns a non-string value into text, e.g. an integer 1024 in
						// the manifest becomes "1024".
						String result = applicationInfo.metaData.get("ASC_ChannelID") + "";
						if( result.startsWith("A") ) {
							result = result.substring(1);
						}
						return result;
					}
				}
			} catch (Exception e) {
				// Lookup failures are logged and fall through to "999999".
				PluginHelper.logE(TAG, "", e);
			}
		} else if( PluginWrapper.getCocosPlaySDKVersionCode() > 1 ) {
			return mChannelInfo != null && mChannelInfo.containsKey("idChannel") ? mChannelInfo.get("idChannel") : "" ;
		}
		return "999999";
	}

	public static Hashtable<String, String> getChannelInfo() {
		// Returns the live table, so changes made by callers change the shared state.
		return mChannelInfo != null ? mChannelInfo : new Hashtable<String,String>();
	}
	
	public static String getCustomParam() {
		if( mChannelInfo == null ) {
			return "";
		}
		// The channel's extChannel attribute, or "" when it is absent or the tables are released.
		if( mChannelInfo.containsKey("extChannel")) {
			return mChannelInfo.get("extChannel");
		}
		return "";
		
	}

	public static Hashtable<String, String> getDeveloperInfo() {
		return mPluginParams != null ? mPluginParams : new Hashtable<String,String>();
	}
	
	public static String getFileContentWithName(String fileName) {
		// Lines are joined without separators, so "a" and "b" on two lines give "ab"; a missing
		// asset or read error returns what was read so far.
		StringBuilder result = new StringBuilder(""); 
		Context context = PluginWrapper.getContext();
		try {   
			InputStream is = null;        
			is = context.getAssets().open(fileName);
			InputStreamReader isr = new InputStreamReader(is);   
	       	BufferedReader bufReader = new BufferedReader(isr);   
	        String line = "";   
	        while((line = bufReader.readLine()) != null){   
	        	result.append(line);   
	        } 
	    } catch (Exception e) {   
	    }
	    return result.toString();
	}
	
	public static Hashtable<String, String> getGameInfo() {
		return mGameInfo != null ? mGameInfo : new Hashtable<String,String>();
	}
	
	public static Hashtable<String, Hashtable<String, String> > getPluginInfo() {
		return mPluginInfo != null ? mPluginInfo : new Hashtable<String,Hashtable<String, String> >();
	} 
	
	public static String getResult() {
    	ICocosPlayBridge bridge = PluginWrapper.getCocosPlayBridge();
    	if( bridge == null ) {
    		// Without the marker suffix the embedded string is used directly and no asset is
    		// opened.
    		if( !mInformation.endsWith("@@@@@>>>>>")) {
    			return mInformation;
    		}
    		StringBuilder result = new StringBuilder(""); 
    		try {   
				InputStream is = null;        
				is = mContext.getAssets().open("developerInfo.xml");
				InputStreamReader isr = new InputStreamReader(is);   
		       	BufferedReader bufReader = new BufferedReader(isr);   
		        String line = "";   
		        while((line = bufReader.readLine()) != null){   
		        	result.append(line);   
		        }   
		    } catch (Exception e) {   
		    }  
            return result.toString();
    	} else if( PluginWrapper.getCocosPlaySDKVersionCode() > 1 ) {
    		return CocosPlayBridgeHelper.getDevelopInfo();
    	} else {
    		// A bridge with version code 1 or less supplies no developer text, matching
    		// analysisDeveloperInfo, which skips parsing in that case.
    		return "";
    	}
	}

	public static String getSupportPlugin() {
		ICocosPlayBridge bridge = PluginWrapper.getCocosPlayBridge();
    	boolean bInstallFlag = false, bRepair = false;
    	if( bridge != null ) {
			bInstallFlag = true;
			if( PluginWrapper.getCocosPlaySDKVersionCode() > 1 ) {
				bRepair = true;
			}
    	}

    	// Only an older bridge (version code 1 or less) provides the plugin list itself; otherwise
    	// the list comes from the parsed tables.
    	if( bInstallFlag && !bRepair ) {
    		return CocosPlayBridgeHelper.getPluginList();
    	}
		
		// Null signals that parsing produced no game keys, so no plugin list is known.
		if( mGameInfo.size() == 0 ) {
			return null;
		}

		
        
        // With two or more ad tracking plugins the choice is made by a server call; this method
        // returns before the answer, and the chosen plugin is loaded separately rather than added
        // to the returned list.
        if( mSupportForAdTracking.size() > 1 ) {
        	Util.getAdTrackingClassName(mContext, new SdkHttpListener() {
				
				@Override
				public void onResponse(String jsonString) {
					try {
						PluginHelper.logD("getAdTrackingClassName", jsonString);
						JSONObject jsonObject = new JSONObject(jsonString);
						String status = (String) jsonObject.opt("status");
                        // Only status "0" counts as success; a missing or other status just logs
                        // and loads nothing.
                        if( status == null || !status.equals("0") ) {
                        	PluginHelper.logE("getAdTrackingClassName", "please go to Enterprise Manage System to set up ad tracking sdk");                            
                        } else {
                        	String idSdk = (String) jsonObject.opt("idSDK");
                            boolean bContinue = true;
                            if( idSdk != null && !idSdk.equals("")) {
                            	Hashtable<String, Hashtable<String, String> > ht = mPluginInfo;
                            	Iterator iteratorht = ht.keySet().iterator();
                            	while(iteratorht.hasNext()){
                            		String key = iteratorht.next().toString();
                            		Hashtable<String, String> valueht = ht.get(key);
                                	// The first plugin whose idPlugin equals the server's idSDK is
                                	// loaded; hash order decides which one if several match.
                                	if( valueht.get("idPlugin").equals(idSdk) ) {
                                		NativeInvoker.loadAdTrackingPlugin(valueht.get("className"));
                                		bContinue = false;
                                		break;
                                	}
                            	}
                            } 
                            
                            // Reached when idSDK is empty or no plugin matches it; nothing is
                            // loaded in that case.
                            if( bContinue ) {
                            	PluginHelper.logE("getAdTrackingClassName", "please go to Enterprise Manage System to set up ad tracking sdk correctly");
                            }
                        }
					} catch (Exception e) {
						// Any failure here, such as bad JSON or a plugin without idPlugin, falls
						// back to the plugin Util.getMinSDKForAdTracking picks.
						PluginHelper.logE("getAdTrackingClassName", e.toString());
                        NativeInvoker.loadAdTrackingPlugin(Util.getMinSDKForAdTracking(mSupportForAdTracking, mPluginInfo));
					}
				}
	
				@Override
				public void onError() {
					PluginHelper.logD("getAdTrackingClassName", "onError");
					// A failed request uses the same fallback as a parse failure.
					NativeInvoker.loadAdTrackingPlugin(Util.getMinSDKForAdTracking(mSupportForAdTracking, mPluginInfo));
				}
			});
        } else if( mSupportForAdTracking.size() == 1 && !mSupportForPlugins.contains(mSupportForAdTracking.firstElement()) ) {
        	mSupportForPlugins.add(mSupportForAdTracking.firstElement());
        }
		
		// Vector.toString gives a bracketed, comma-separated list, e.g. "[A, B]".
		return mSupportForPlugins != null ? mSupportForPlugins.toString() : "[]";
	}

	public static Hashtable<String, String> getToolInfo() {
		return mToolInfo != null ? mToolInfo : new Hashtable<String, String>();
	}
	
	public static String logLevel() {
		if( mChannelInfo == null ) {
			return "verbose";
		}
		// The channel's logMode attribute when present; "verbose" otherwise and after release.
		if( mChannelInfo.containsKey("logMode")) {
			return mChannelInfo.get("logMode");
		}
		return "verbose";
		
	}

	public static boolean networkReachable(Context context) {
        boolean bisConnFlag = false;
        try {
        	ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network, or any exception such as a missing permission, leaves the result
            // false.
            NetworkInfo network = conManager.getActiveNetworkInfo();
            if (network != null) {
            	bisConnFlag = network.isAvailable();
            }
        } catch (Exception e){
        	PluginHelper.logE(TAG, "", e);
        }
        return bisConnFlag;
    }

	public static void pluginHttp(Context context
			, Hashtable<String, String> postDataMap
			, SdkHttpListener httpResponse ) {
        
        // Delegates the request and its callback to Util unchanged.
        Util.pluginHttp(context, postDataMap, httpResponse);
    }
	
	public static void release() {
		// Every table and vector becomes null; the getters that check for null then return empty
		// tables, and clearing the flag makes the next analysisDeveloperInfo call parse again.
		mGameInfo = null;
    	mChannelInfo = null;
    	mPluginInfo = null;
    	mPluginParams = null;
    	mToolInfo = null;
    	mSupportForPlugins = null;
    	mSupportForAdTracking = null;
    	
    	banalysisDeveloperInfo = false;
    	mContext = null;
	}
	
	public static String replaceNotifyURL (Class<?> cls, String defaultURL) {
		if( mPluginParams == null ) {
			return defaultURL;
		}
		
		// The key is the class's simple name plus "_notify_url", e.g. a class PayDemo looks up
		// "PayDemo_notify_url".
		String devNotify = cls.getSimpleName() + "_notify_url";
		// An empty configured value keeps the default URL.
		if( mPluginParams.containsKey(devNotify) && !mPluginParams.get(devNotify).isEmpty() ) {
			defaultURL = mPluginParams.get(devNotify);
		}
		
	  	// When the stored preference reads "on", the URL's domain is swapped for the channel's
	  	// standby_domain_name.
	  	if( Util.readSharedPreferences().equals("on") ) {  		
	  		defaultURL = Util.replaceDomain(defaultURL, mChannelInfo.get("standby_domain_name"));
	  	}
	  	
		PluginHelper.logD("NOTIFY_URL", defaultURL);
		
		return defaultURL;
	}

	public static void setAppParam(String appKey, String appSecret, String privateKey, String oauthLoginServer){
		// All four values empty means nothing to apply; any one non-empty value carries on.
		if( appKey.isEmpty() && appSecret.isEmpty() && privateKey.isEmpty() && oauthLoginServer.isEmpty() ) {
			return;
		}
		
		// Runs before the null check on mChannelInfo, so it applies even after release.
		Util.setPackage(privateKey);
		
		if( mChannelInfo != null ) {
			// "999999" is getChannelId's fallback when no channel id was found; only then do the
			// caller's key, secret and login server go into the channel table.
			if( getChannelId().equals ("999999") ) {
				mChannelInfo.put("uApiKey", appKey);
				mChannelInfo.put("uApiSecret", appSecret);
				mChannelInfo.put("oauthLoginServer", oauthLoginServer);
			}
			
			// The private key is stored whatever the channel id, replacing any value copied from
			// privateKey during parsing.
			mChannelInfo.put("private_key", privateKey);
		}
	}
    
}
