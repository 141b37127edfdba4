// Stand-in for OpenTok's Publisher (see PublisherKit); there is one camera, so swapping changes nothing.
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {

    public Publisher(Context context, String name) {
        super(context);
    }

    public void swapCamera() {
    }
}
