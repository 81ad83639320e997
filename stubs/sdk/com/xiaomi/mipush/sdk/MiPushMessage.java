// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk): a push message, as handed to
// PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
