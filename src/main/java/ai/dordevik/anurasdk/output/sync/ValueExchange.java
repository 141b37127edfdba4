package ai.dordevik.anurasdk.output.sync;

/**
 * Exchanger to send an event to another thread and wait for the matching reply.
 * @param <EventType> The type of object that going to echange via this class
 */
public class ValueExchange<EventType> {
    private EventType sent;
    private EventType received;

    private Object lock = new Object();
    private final long timeoutMillis;

    public ValueExchange(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Stores the reply first, then wakes the waiting submitter only if this is the same object
     * instance as the pending event. The comparison is by reference, not equals().
     */
    public void reply(EventType v) {
        //Checking whether the sent one is the same to received one
        this.received = v;
        synchronized (lock) {
            if (sent == v){
                lock.notifyAll();
            }
        }
    }

    /**
     * Returns true only if the identical instance was replied, either before waiting or within
     * timeoutMillis. An interrupt ends the wait early and the interrupt status is restored.
     */
    public boolean submit(EventType event){
        this.sent = event;
        //lock wait for responding change
        synchronized (lock) {
            if (received != event) {
                try {
                    lock.wait(timeoutMillis);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
            return received == event;
        }
    }
}
