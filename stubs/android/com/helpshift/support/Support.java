// Stand-in for the Helpshift SDK's Support (the chat screens need Helpshift's servers): opens no
// conversation; keeps each one asked for, with the language and user set, for a test to read.
package com.helpshift.support;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class Support {

    public enum EnableContactUs { NEVER }

    public static final List<ApiConfig> conversations = new ArrayList<>();
    public static String language;
    public static String userIdentifier;

    private Support() {
    }

    public static void setSDKLanguage(String sdkLanguage) {
        language = sdkLanguage;
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void showConversation(Activity activity, ApiConfig config) {
        conversations.add(config);
    }
}
