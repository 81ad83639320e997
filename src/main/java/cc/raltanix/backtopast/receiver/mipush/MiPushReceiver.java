/*
 * Handles Xiaomi push callbacks. A successful registration sends the registration id to the server
 * and sets the default push tag. A tapped notification's content goes to PushJumpUtil, which opens
 * a page. An arriving notification unregisters the device when the build is not set to use Xiaomi
 * push. Command results and pass-through messages are ignored.
 */
package cc.raltanix.backtopast.receiver.mipush;

import android.content.Context;
import android.text.TextUtils;

import cc.raltanix.backtopast.network.com.application.ApplicationCom;
import cc.raltanix.backtopast.receiver.push.PushJumpUtil;
import cc.raltanix.backtopast.receiver.push.PushTagUtil;
import cc.raltanix.backtopast.utils.AppVersionUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送Receiver
 * 
 */
public class MiPushReceiver extends PushMessageReceiver
{
	@Override
    public void onReceiveRegisterResult(Context context, final MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The registration id is the first command argument. A missing or empty list leaves it
        // null, and the empty check below then skips registration.
        String regId = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Only result code 0 is treated as success; any other code leaves the id unreported
            // and no tag set.
            if (message.getResultCode() == 0L) {
            	if (!TextUtils.isEmpty(regId)) {
            		ApplicationCom.registerPushId(context, regId);
            		PushTagUtil.setDefaultTag(context);
            	}
            }
        }
    }
	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message)
	{
		
	}
	
	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage miMessage) {
        // The check runs on every arriving notification, so a build that should not use Xiaomi
        // push unregisters when the first one reaches it. The notification itself is not
        // suppressed here.
        if (!AppVersionUtils.useMiPush()) {
            MiPushClient.unregisterPush(context);
        }
	}
	
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage miMessage) {
        PushJumpUtil.handlePushJson(context, miMessage.getContent());
	}
	
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message)
	{
		
	}
	
	
	
}
