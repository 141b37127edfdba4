package ai.dordevik.anurasdk.output.yuv;

/**
 * Stand-in for the RenderScript compiler's output for the script "nura_yuv_util" (YuvUtil): its
 * kernel source and bitcode are not in the first commit and RenderScript does not run on the JVM.
 * No bitcode: a ScriptC built on it fails to load.
 */
public class YuvScriptInfo {
    public static byte[] getBitCode32() {
        return new byte[0];
    }

    public static byte[] getBitCode64() {
        return new byte[0];
    }
}
