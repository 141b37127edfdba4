/*
 * Precondition helpers: checkState throws an IllegalStateException with no message on false, and
 * checkNotNull returns its argument or throws NullPointerException with the message as text.
 */
package ai.dordevik.anurasdk.utils;

public class Assertions {

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static <T> T checkNotNull(T object, Object message) {
        if (object == null) throw new NullPointerException(String.valueOf(message));
        return object;
    }

}
