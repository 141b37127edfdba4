package ai.dordevik.anurasdk.utils;

/**
 * A countdown that reports each tick to its Listener.
 */
public interface Countdown {

    void start();

    void stop();

    void cancel();

    interface Listener {
        void onCountdownTick(int value);

        default void onCountdownEnd() {}

        default void onCountdownCancel() {}
    }
}
