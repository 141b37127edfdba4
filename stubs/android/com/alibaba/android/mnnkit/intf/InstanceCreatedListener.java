// Stand-in for MNNKit's InstanceCreatedListener (MNNKit is native code and not served here): hears
// whether a detector instance was created.
package com.alibaba.android.mnnkit.intf;

public interface InstanceCreatedListener<T> {
    void onSucceeded(T instance);

    void onFailed(int code, Error error);
}
