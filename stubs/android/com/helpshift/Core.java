// Stand-in for the Helpshift SDK's Core (chat with support needs Helpshift's servers): opens
// nothing; keeps the user and push token it is given for a test to read.
package com.helpshift;

import android.content.Context;

public final class Core {

    public static String deviceToken;
    public static String userId;
    public static String name;
    public static String email;

    private Core() {
    }

    public static void registerDeviceToken(Context context, String token) {
        deviceToken = token;
    }

    public static void login(String id, String userName, String userEmail) {
        userId = id;
        name = userName;
        email = userEmail;
    }

    public static void logout() {
        userId = null;
        name = null;
        email = null;
    }

    public static void setNameAndEmail(String userName, String userEmail) {
        name = userName;
        email = userEmail;
    }
}
