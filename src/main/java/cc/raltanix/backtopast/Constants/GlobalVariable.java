/*
 * Process-wide holder for a mode value and the chosen push platform, created lazily on the first
 * getInstance call. The platform string is read once from PushPlatform through
 * CFApplication.appContext and then cached. isJPush and getPushRegisterId build on it, so neither
 * may run before CFApplication.onCreate stores the context.
 */
package cc.raltanix.backtopast.Constants;

import android.text.TextUtils;

import cc.raltanix.backtopast.CFApplication;
import cc.raltanix.backtopast.receiver.push.PushPlatform;
import cc.raltanix.backtopast.utils.SharePreferenceUtil;

public class GlobalVariable {
	
	private static GlobalVariable instance;
	/**
	 * Stays -1 until setMode is called.
	 */
	private int mode = -1;
	private String lastToken = "";
	private String pushPlatform = "";

	private GlobalVariable() {
		
	}
	
	public static GlobalVariable getInstance() {
		
		if (instance == null)
			instance = new GlobalVariable();
		
		return instance;
	}
	
	public void setMode(int mode) {
		
		this.mode = mode;
	}
	
	public void initialize() {
		
	}
	public int getMode() {
		return mode;
	}
	
	public String getPushPlatform() {
        // An empty value means the platform is not loaded yet, so if PushPlatform returns empty
        // the lookup repeats on the next call.
        if (TextUtils.isEmpty(pushPlatform)) {
            pushPlatform = PushPlatform.getPlatform(CFApplication.appContext);
        }
        return pushPlatform;
    }
	
	public boolean isJPush() {
	    return PushPlatform.isJPush(getPushPlatform());
	}
	
	public String getPushRegisterId() {
	    return isJPush() ? SharePreferenceUtil.getMipushRegisterId(CFApplication.appContext)
                : SharePreferenceUtil.getMipushRegisterId(CFApplication.appContext);
	}
	
}
