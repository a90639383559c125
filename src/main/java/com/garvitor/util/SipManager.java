package com.garvitor.util;

/**
 * General SIP static definitions for external access.
 */
public final class SipManager {
    //-------------------------
    // Permissions definitions
    //-------------------------
    /**
     * Permission needed to be able to use services from SIP stack.
     */
    public static final String PERMISSION_USE_SIP = "android.permission.USE_SIP"; 
    
    /**
     * Permission needed to be able to configure SIP stack and providers.
     */
    public static final String PERMISSION_CONFIGURE_SIP = "android.permission.CONFIGURE_SIP";
    
    
    
    //-------------------------
    // Intent actions
    //-------------------------
    public static final String INTENT_SIP_SERVICE_COMPLETE = "com.garvitor.service.SipService.complete";

	
    //-------------------------
    // Scheme (used for sip contact)
    //-------------------------
    public static final String PROTOCOL_CSIP = "pjsip";
    /**
     * Scheme names are given without the colon; "sips" is the TLS-secured form of SIP.
     */
    public static final String PROTOCOL_SIP = "sip";
    public static final String PROTOCOL_SIPS = "sips";
    

    
    
    public enum PresenceStatus{
    	UNKNOWN,	// Presence is not known for profile
    	ONLINE,
    	OFFLINE,
    	BUSY,
    	AWAY,
    }
    
    //intent actions. 
    public static final String ACTION_SIP_CALL_STATUSNEW = "com.garvitor.service.CALL_STATUSNEW"; 
    /**
     * Intent filters match actions by exact string, so changing a value cuts off receivers still
     * registered for the old one.
     */
    public static final String ACTION_SIP_CALL_DISCONNECT = "com.garvitor.service.CALL_DISCONNECT"; 
    public static final String ACTION_SIP_REGISTRATION_CHANGED = "com.garvitor.service.REGISTRATION_CHANGED";
    public static final String ACTION_SIP_MEDIA_CHANGED = "com.garvitor.service.MEDIA_CHANGED";
    public static final String ACTION_SIP_AUDIO_CHANGED = "com.garvitor.service.AUDIO_CHANGED"; 
    public static final String ACTION_SIP_VIDEO_CHANGED = "com.garvitor.service.VIDEO_CHANGED";
  
    /**
     * Field names shared by whoever writes and reads these records; both sides must use identical
     * keys.
     */
    public static final String CALLLOG_PROFILE_ID_FIELD = "account_id";
    public static final String CALLLOG_STATUS_CODE_FIELD = "status_code";
    
    /**
     * Keys for a user status code and its reason text.
     */
    public static final String UACODE = "userstatus";
    public static final String UAREASON = "userreason";
    
    public static final String CALL_DIRECTION = "direction";
    public static final String CALL_MEDIA = "call_media";
}
