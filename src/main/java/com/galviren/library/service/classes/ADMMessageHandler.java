package com.galviren.library.service.classes;

import java.util.ArrayList;
import java.util.List;

/**
 * Amazon Device Messaging side of the push messages: keeps the messages that arrived while the
 * app was in the background, for the start screen to show.
 */
public class ADMMessageHandler {

    public static boolean inBackground = true;

    private static final List<String> missedMessages = new ArrayList<>();

    public static synchronized void addMissedMessage(String message) {
        missedMessages.add(message);
    }

    public static synchronized int getNumberOfMissedMessages() {
        return missedMessages.size();
    }

    public static synchronized String getMostRecentMissedMessage() {
        return missedMessages.isEmpty() ? null : missedMessages.get(missedMessages.size() - 1);
    }
}
