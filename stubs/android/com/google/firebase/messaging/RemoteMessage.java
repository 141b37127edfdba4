// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message made of the data pairs
// (and "message_type") it was built from.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Intent toIntent() {
        return new Intent().putExtras(bundle);
    }

    public String getMessageType() {
        return bundle.getString("message_type");
    }
}
