// Stand-in for Amazon Device Messaging (push on Fire OS, which provides the real class): this is
// not an Amazon device, so it reports itself unsupported and registers nothing.
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {

    public ADM(Context context) {
    }

    public boolean isSupported() {
        return false;
    }

    public String getRegistrationId() {
        return null;
    }

    public void startRegister() {
    }
}
