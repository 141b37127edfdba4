/*
 * Unchecked exception that carries a message and can wrap the exception that caused it.
 */
package ai.dordevik.anurasdk.error;

public class AnuraRuntimeError extends RuntimeException {
    public AnuraRuntimeError(String message) {
        super(message);
    }

    /**
     * Keeps the original throwable as the cause, so its stack trace is reported too.
     */
    public AnuraRuntimeError(String message, Throwable cause) {
        super(message, cause);
    }
}
