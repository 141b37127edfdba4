// Stand-in for the Helpshift SDK's Metadata: the custom fields (such as "hs-tags") sent with a conversation.
package com.helpshift.support;

import java.util.Map;

public final class Metadata {

    public final Map<String, Object> data;

    public Metadata(Map<String, Object> data) {
        this.data = data;
    }
}
