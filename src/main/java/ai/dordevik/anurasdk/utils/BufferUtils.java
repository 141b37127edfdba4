package ai.dordevik.anurasdk.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.List;

/**
 * Builds direct buffers in native byte order, so native code can read them without swapping bytes.
 */
public class BufferUtils {

    /**
     * @param array the array you want to buffer
     * @return a float buffer containing array values
     */
    public static FloatBuffer getNativeOrderBuffer(float[] array) {
        return getNativeOrderBuffer(array, null);
    }

    /**
     * @param array        the array you want to buffer
     * @param reuseAbleBuf the reuseAbleBuf you want to reuse
     * @return a float buffer containing array values
     */
    public static FloatBuffer getNativeOrderBuffer(float[] array, FloatBuffer reuseAbleBuf) {
        if (reuseAbleBuf == null) {
            // Each float takes 4 bytes, e.g. 3 floats allocate 12 bytes.
            ByteBuffer bb = ByteBuffer.allocateDirect(
                    array.length * 4);
            bb.order(ByteOrder.nativeOrder());

            FloatBuffer currentBuf = bb.asFloatBuffer();

            currentBuf.put(array);

            // Rewinds so readers start at the first element instead of after the written data.
            currentBuf.position(0);

            return currentBuf;

        } else {

            // Writes from the reused buffer's current position. It must have room for array.length
            // floats from there, or put throws BufferOverflowException.
            reuseAbleBuf.put(array);

            reuseAbleBuf.position(0);

            return reuseAbleBuf;
        }
    }

    /**
     * @param array the List you want to buffer
     * @return a FloatBuffer containing array values
     */
    public static FloatBuffer getNativeOrderBuffer(List<Float> array) {
        float[] data = new float[array.size()];

        int i = 0;
        for (Float tmp : array) {
            // Unboxing, so a null element throws NullPointerException.
            data[i++] = tmp;
        }

        ByteBuffer bb = ByteBuffer.allocateDirect(
                array.size() * 4);
        bb.order(ByteOrder.nativeOrder());

        FloatBuffer currentBuf = bb.asFloatBuffer();

        currentBuf.put(data);

        currentBuf.position(0);

        return currentBuf;

    }

    /**
     * @param array the array you want to buffer
     * @return a short buffer containing array values
     */
    public static ShortBuffer getNativeOrderBuffer(short[] array) {
        // Each short takes 2 bytes, e.g. 3 shorts allocate 6 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(
                array.length * 2);
        bb.order(ByteOrder.nativeOrder());

        ShortBuffer currentBuf = bb.asShortBuffer();
        currentBuf.put(array);
        currentBuf.position(0);

        return currentBuf;
    }

    /**
     * @param array the array you want to buffer
     * @return a int buffer containing array values
     */
    public static IntBuffer getNativeOrderBuffer(int[] array) {
        // Each int takes 4 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(
                array.length * 4);
        bb.order(ByteOrder.nativeOrder());

        IntBuffer currentBuf = bb.asIntBuffer();

        currentBuf.put(array);

        currentBuf.position(0);

        return currentBuf;
    }
}
