package com.galviren.controls;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one Otto event bus. Posts come from any thread (the push service, background tasks),
 * and are delivered on the posting thread; subscribers move UI work to the main thread themselves.
 */
public class BusStation {

    private static final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static Bus getBus() {
        return bus;
    }
}
