/*
 * Counts down whole seconds on a java.util.Timer, passing each remaining value to a Listener and
 * then signalling the end. start() stops any run, resets the count and schedules a task that runs
 * at once and every 1000 ms after. stop() ends the run silently, while cancel() also calls
 * onCountdownCancel.
 */
package ai.dordevik.anurasdk.utils;

import java.util.Timer;
import java.util.TimerTask;

public class DefaultCountdown implements Countdown {

    private Listener listener;

    private int countdown;

    private int durationSecs;

    private Timer timer;

    volatile boolean stopped;

    public DefaultCountdown(int countdownSecs, Listener listener) {
        this.durationSecs = countdownSecs;
        this.countdown = countdownSecs;
        this.listener = listener;
        this.stopped = true;
    }

    @Override
    public void cancel() {
        stop();
        listener.onCountdownCancel();
    }

    @Override
    public synchronized void start() {
        stop();
        countdown = durationSecs;
        stopped = false;
        final Timer ownTimer = new Timer();
        timer = ownTimer;
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                synchronized (this) {
                    if (listener != null) {
                        listener.onCountdownTick(countdown);
                    }
                }
                // With durationSecs 3 the ticks report 3, 2, 1 and 0, and the end fires on the
                // fourth run, about three seconds after start.
                countdown--;
                if (countdown < 0) {
                    synchronized (DefaultCountdown.this) {
                        // A task whose timer a later start() replaced only cancels its own timer,
                        // so it cannot stop the new run.
                        if (timer != ownTimer) {
                            ownTimer.cancel();
                            return;
                        }
                        stop();
                    }
                    synchronized (this) {
                        if (listener != null) {
                            listener.onCountdownEnd();
                        }
                    }
                }
            }
        };
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    @Override
    public synchronized void stop() {
        stopped = true;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
}
