/*
 * Small static helpers: an integer offset formula, a lookup into the Measurements descriptor's
 * message types, and StringBuilder shortcuts.
 */
package ai.dordevik.anurasdk.output.format;

import ai.dordevik.dfx.Measurements;

public class MessageUtils {

    /**
     * Example: (2·10 + 3)·4 = 92; int arithmetic wraps silently on overflow.
     */
    public static int computeOffset(int altitude, int stride, int azimuth, int heading) {
        return (altitude * stride + azimuth) * heading;
    }


    public static Object getMessageType(int i) {
        return Measurements.getDescriptor().getMessageTypes().get(i);
    }

    public static String appendBoth(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    public static StringBuilder startBuilder(String s) {
        return new StringBuilder().append(s);
    }
}
