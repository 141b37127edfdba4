/*
 * Mutable width and height pair that holds the chosen preview size. toString renders both fields
 * for the debug log.
 */
package ai.dordevik.anurasdk.utils;

import ai.dordevik.anurasdk.output.format.MessageUtils;

public class ImageResolution {

    private long mWidth;
    private long mHeight;

    /**
     * Leaves both dimensions at 0 until the setters run.
     */
    public ImageResolution() {
    }

    public long getHeight() {
        return mHeight;
    }

    public long getWidth() {
        return mWidth;
    }

    public void setHeight(long height) {
        mHeight = height;
    }

    public void setWidth(long width) {
        mWidth = width;
    }

    @Override
    public String toString() {
        return MessageUtils.startBuilder("ImageResolution{mWidth=")
                .append(mWidth)
                .append(", mHeight=")
                .append(mHeight)
                .append('}')
                .toString();
    }

    public ImageResolution(long width, long height) {
        mWidth = width;
        mHeight = height;
    }
}
