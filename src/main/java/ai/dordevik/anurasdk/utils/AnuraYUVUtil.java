/*
 * Copies the three planes of a camera image into one packed I420 array, then, when asked, mirrors
 * and rotates each plane into a new array through transform and transformPlane. The color
 * converters run the same transform first and then call convert. convert must be told the rotation
 * so it reads the buffer with the swapped width and height that a quarter turn produces. Every
 * stage writes a fresh array, except transform with no mirror and no rotation, which hands back
 * its input.
 */
package ai.dordevik.anurasdk.utils;

import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Camera YUV_420_888 images to packed I420 (Y plane, then the quarter-size first and second
 * chroma planes), mirrored and rotated clockwise as asked, and I420 to 4-byte pixels (BT.601,
 * full range).
 */
public class AnuraYUVUtil {

    public byte[] preHandleYUV420(Image image, boolean flip, int rotateDeg) {
        int width = image.getWidth();
        int height = image.getHeight();
        // A 640 x 480 image gives 460800 bytes: 307200 of Y, then 76800 for each chroma plane,
        // starting at 307200 and 384000.
        byte[] i420 = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        copyPlane(planes[0], width, height, i420, 0);
        // Chroma planes are read at half width and half height.
        copyPlane(planes[1], width / 2, height / 2, i420, width * height);
        copyPlane(planes[2], width / 2, height / 2, i420, width * height * 5 / 4);
        return transform(i420, width, height, flip, rotateDeg);
    }

    /** Pixel order B, G, R, A; the second chroma plane is V. */
    public static void yuv420ToBGRA(byte[] yuv, byte[] out, int width, int height, boolean flip, int rotateDeg) {
        convert(transform(yuv, width, height, flip, rotateDeg), out, width, height, rotateDeg, 2, 0);
    }

    /** Pixel order R, G, B, A; the second chroma plane is V. */
    public static void yuv420ToRGBA(byte[] yuv, byte[] out, int width, int height, boolean flip, int rotateDeg) {
        convert(transform(yuv, width, height, flip, rotateDeg), out, width, height, rotateDeg, 0, 2);
    }

    /**
     * r and b are the byte positions of red and blue inside each 4-byte pixel, so swapping them
     * gives the other pixel order.
     */
    private static void convert(byte[] yuv, byte[] out, int width, int height, int rotateDeg, int r, int b) {
        if (rotateDeg == 90 || rotateDeg == 270) {
            int w = width;
            width = height;
            height = w;
        }
        int uOffset = width * height;
        int vOffset = uOffset + uOffset / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each 2 x 2 block of pixels shares one chroma sample: with width 4, pixel (3, 1)
                // reads sample (1 / 2) * 2 + 3 / 2 = 1.
                int c = (y / 2) * (width / 2) + x / 2;
                float lum = yuv[y * width + x] & 0xff;
                float u = (yuv[uOffset + c] & 0xff) - 128f;
                float v = (yuv[vOffset + c] & 0xff) - 128f;
                int o = (y * width + x) * 4;
                out[o + r] = clamp(lum + 1.402f * v);
                out[o + 1] = clamp(lum - 0.344136f * u - 0.714136f * v);
                out[o + b] = clamp(lum + 1.772f * u);
                out[o + 3] = (byte) 255;
            }
        }
    }

    private static byte clamp(float value) {
        // Rounds first, then limits the result to 0..255; values above 127 become negative bytes
        // but keep the same bits.
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }

    private static void copyPlane(Image.Plane plane, int width, int height, byte[] out, int offset) {
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Absolute reads skip row padding and the gaps between interleaved chroma samples,
                // and they leave the buffer position alone: with pixel stride 2 and row stride
                // 640, sample (3, 1) is at 640 + 6 = 646.
                out[offset + y * width + x] = buffer.get(y * rowStride + x * pixelStride);
            }
        }
    }

    /** Mirrors (left-right) then rotates each plane of a width x height I420 buffer. */
    private static byte[] transform(byte[] i420, int width, int height, boolean flip, int rotateDeg) {
        // The same array comes back, not a copy, so callers may read the caller's own buffer.
        if (!flip && rotateDeg % 360 == 0) {
            return i420;
        }
        byte[] out = new byte[i420.length];
        int ySize = width * height;
        transformPlane(i420, 0, width, height, out, flip, rotateDeg);
        transformPlane(i420, ySize, width / 2, height / 2, out, flip, rotateDeg);
        transformPlane(i420, ySize + ySize / 4, width / 2, height / 2, out, flip, rotateDeg);
        return out;
    }

    private static void transformPlane(byte[] src, int offset, int width, int height, byte[] dst, boolean flip, int rotateDeg) {
        // A quarter turn makes the output rows as long as the source is tall.
        int outWidth = rotateDeg == 90 || rotateDeg == 270 ? height : width;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int dx = x, dy = y;
                switch (rotateDeg) {
                    // This is a clockwise turn: with width 4 and height 2, source (0, 0) lands at
                    // column 1 of row 0 in the 2-wide output, its top-right corner.
                    case 90: dx = height - 1 - y; dy = x; break;
                    case 180: dx = width - 1 - x; dy = height - 1 - y; break;
                    case 270: dx = y; dy = width - 1 - x; break;
                }
                // The mirror is taken on the read side, so each row is reversed before it is
                // placed by the rotation.
                dst[offset + dy * outWidth + dx] = src[offset + y * width + (flip ? width - 1 - x : x)];
            }
        }
    }
}
