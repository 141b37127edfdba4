package ai.dordevik.anurasdk.core;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;

import ai.dordevik.anurasdk.output.format.MessageUtils;
import ai.dordevik.anurasdk.utils.AnuLogUtil;

/**
 * Data class to hold all the information of a video format. Video format information should remain unchanged in the
 * pipeline once a video pipeline is set up. It mainly contains
 * <ul>
 * <li>video codec</li>
 * <li>frame color format</li>
 * <li>video frame rate (in Hz)</li>
 * <li>video frame size</li>
 * </ul>
 *
 * The codec option lists the most commonly seen codecs.
 */

public final class VideoFormat {
    /**
     * Log tag used when convertToImageFormat maps BGRA to a fallback value.
     */
    private static final String TAG = VideoFormat.class.getSimpleName();
    private VideoCodec codecFormat; /** Video codec. */
    private ColorFormat colorFormat;   /** Color format. */
    private YUVFormat srcYUVFormat; /** YUV format. */
    /**
     * Frame rate in Hz. Unlike width and height, it takes part in equals and hashCode.
     */
    private int frequency; /** Video frequency. */
    private int height; /** Video height in # of pixels. */
    private int width; /** Video width in # of pixels. */
    /**
     * size, bitRate and iFrameInterval are set by no constructor and stay 0 until their setters
     * run. This is why clone copies them explicitly.
     */
    private int size; /** Frame size. */
    private int bitRate; /** Bit rate. */

    private int iFrameInterval; /** I Frame interval. */

    /** Enums for supported video codec formats. */
    public enum VideoCodec {
        /**
         * The MIME strings match the video MIME types used by Android MediaFormat and MediaCodec,
         * and getMimeType returns them unchanged. RAW is the codec chosen by the constructors that
         * take no codec.
         */
        RAW("video/raw"), MP4("video/mp4v-es"), H263("video/3gpp"), H264("video/avc"), AV1("video/av01"), VP8(
                "video/x-vnd.on2.vp8"), VP9("video/x-vnd.on2.vp9");

        private final String mimeType;

        VideoCodec(final String mimeType) {
            this.mimeType = mimeType;
        }

        public String getMimeType() {
            return this.mimeType;
        }
    }

    /**
     * Enums for supported color formats:
     *
     * YUV_444: 4:4:4 subsample, 8-bit, 3 channels (no UV subsampling); 3 bytes per pixel.
     * YUV_422: 4:2:2 subsample, 8-bit; 2 bytes per pixel.
     * YUV_420: 4:2:0 subsample, 8-bit, 3 channels (Y U V where U and V subsampled by factor of 2 in both dimensions); 1.5 bytes per pixel.
     * RGB: Packed RGB, 8-bit for each channel, 3 bytes per pixel.
     * RGBA: Packed RGBA, 8-bit for each channel, 4 bytes per pixel.
     * BGRA: Packed BGRA, 8-bit for each channel, 4 bytes per pixel.
     */
    public enum ColorFormat {
        /**
         * The bytes-per-pixel figures above give the frame size in bytes. For example, a 640 x 480
         * YUV_420 frame is 640 * 480 * 1.5 = 460800 bytes, and the same frame in RGBA is 1228800
         * bytes.
         */
        RGB, RGBA, BGRA, YUV_444, YUV_422, YUV_420
    }

    /** Enums for the order of the U and V channels of the source. */
    public enum YUVFormat {
        /**
         * Gives the U and V channel order of the source. It defaults to YUV when a constructor is
         * not given it.
         */
        YUV, YVU
    }

    /**
     * Constructor.
     *
     * @param colorFormat Color format.
     * @param frequency Frame frequency.
     * @param height Height of the frame in # of pixels.
     * @param width Width of the frame in # of pixels.
     */
    public VideoFormat(final ColorFormat colorFormat, final int frequency,
                       final int height, final int width) {
        // Delegates with codec RAW, and the chain then also defaults the source YUV order to YUV.
        this(VideoCodec.RAW, colorFormat, frequency, height, width);
    }

    /**
     * Constructor.
     *
     * @param colorFormat Color format.
     * @param srcYUVFormat Source YUV color format.
     * @param frequency Frame frequency.
     * @param height Height of the frame in # of pixels.
     * @param width Width of the frame in # of pixels.
     */
    public VideoFormat(final ColorFormat colorFormat, final YUVFormat srcYUVFormat,
                       final int frequency, final int height, final int width) {
        this(VideoCodec.RAW, colorFormat, srcYUVFormat, frequency, height, width);
    }

    /**
     * Constructor.
     *
     * @param videoCodec Video codec.
     * @param colorFormat Color format.
     * @param frequency Frame frequency.
     * @param height Height of the frame in # of pixels.
     * @param width Width of the frame in # of pixels.
     */
    public VideoFormat(final VideoCodec videoCodec, final ColorFormat colorFormat,
                       final int frequency, final int height, final int width) {
        // YUV is the default channel order whenever none is passed.
        this(videoCodec, colorFormat, YUVFormat.YUV, frequency, height, width);
    }

    /**
     * Constructor.
     *
     * @param videoCodec Video codec.
     * @param colorFormat Color format.
     * @param srcYUVFormat Source YUV color format.
     * @param frequency Frame frequency.
     * @param height Height of the frame in # of pixels.
     * @param width Width of the frame in # of pixels.
     */
    public VideoFormat(final VideoCodec videoCodec, final ColorFormat colorFormat,
                       final YUVFormat srcYUVFormat, final int frequency, final int height, final int width) {
        // All constructors end here. No argument is checked, so null enums and zero or negative
        // sizes are stored as given. A null codec, color format or YUV order later makes hashCode
        // throw NullPointerException.
        this.codecFormat = videoCodec;
        this.colorFormat = colorFormat;
        this.srcYUVFormat = srcYUVFormat;
        this.width = width;
        this.height = height;
        this.frequency = frequency;
    }

    /** Copy this video format, including size, bit rate and I frame interval. */
    @Override
    protected Object clone() {
        // Built through the constructor instead of Object.clone, then the three fields the
        // constructor leaves at 0 are copied over. Every field is a primitive or an enum constant,
        // so the copy shares no mutable state.
        VideoFormat result = new VideoFormat(this.codecFormat, this.colorFormat, this.srcYUVFormat,
                this.frequency, this.height, this.width);
        result.setSize(this.getSize());
        result.setBitRate(this.getBitRate());
        result.setIFrameInterval(this.getIFrameInterval());
        return result;
    }

    /**
     * Compute VideoFormat object equality from VideoCodec, ColorFormat, source YUV format and Frequency.
     * Note: width, height, size, bit rate and I frame interval are not compared.
     */
    @Override
    public boolean equals(final Object obj) {
        // Only codec, color format, YUV order and frequency count, so two formats with different
        // frame sizes compare equal. Enum fields are compared with ==, which is exact for enum
        // constants and does not throw on null fields.
        if (this == obj) return true;
        return (obj != null) && (VideoFormat.class == obj.getClass())
                && (codecFormat == ((VideoFormat) obj).codecFormat)
                && (colorFormat == ((VideoFormat) obj).colorFormat)
                && (srcYUVFormat == ((VideoFormat) obj).srcYUVFormat)
                && (frequency == ((VideoFormat) obj).frequency);
    }

    /**
     * Get video bit rate.
     *
     * @return bitRate. Video bit rate.
     */
    public int getBitRate() {
        return this.bitRate;
    }

    /**
     * Get video codec format.
     *
     * @return Video codec format.
     */
    public VideoCodec getCodecFormat() {
        return this.codecFormat;
    }

    /**
     * Get color format.
     *
     * @return Color format.
     */
    public ColorFormat getColorFormat() {
        return this.colorFormat;
    }

    /**
     * Get frame frequency.
     *
     * @return Frame frequency.
     */
    public int getFrequency() {
        return this.frequency;
    }

    /**
     * Get frame height.
     *
     * @return Frame height.
     */
    public int getHeight() {
        return this.height;
    }

    /** @return int iFrameInterval. Return I Frame Interval. */
    public int getIFrameInterval() {
        return this.iFrameInterval;
    }

    /** @return int size. Return frame size */
    public int getSize() {
        return this.size;
    }

    /** @return YUVFormat. Return source YUV format. */
    public YUVFormat getSrcYUVFormat() {
        return this.srcYUVFormat;
    }

    /**
     * Get frame width.
     *
     * @return Frame width.
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * Compute VideoFormat object hash code from VideoCodec, ColorFormat, source YUV format and Frequency.
     * Note: width, height, size, bit rate and I frame interval are not considered.
     *
     * @return Calculated VideoFormat object hash code
     */
    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal formats always hash alike. setSrcYUVFormat
        // changes the hash, so do not change the YUV order on an instance while it is a key in a
        // hash-based collection.
        int result = 17;
        result = 31 * result + this.codecFormat.hashCode();
        result = 31 * result + this.colorFormat.hashCode();
        result = 31 * result + this.srcYUVFormat.hashCode();
        result = 31 * result + this.frequency;
        return result;
    }

    public void setBitRate(final int bitRate) {
        this.bitRate = bitRate;
    }

    /**
     * Setter method.
     *
     * @param height Frame height in pixels.
     */
    public void setHeight(final int height) {
        // Width and height can change after construction without affecting equality or hashing.
        this.height = height;
    }

    /** @param iFrameInterval Set the I Frame interval */
    public void setIFrameInterval(final int iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }

    /**
     * Set size of the video frame, default value is 0.
     *
     * @param size Size of the frame.
     */
    public void setSize(final int size) {
        this.size = size;
    }

    /**
     * Set source YUV format, i.e. the order of the U and V channels of the source.
     *
     * @param srcYUVFormat Source YUV format.
     */
    public void setSrcYUVFormat(YUVFormat srcYUVFormat) {
        this.srcYUVFormat = srcYUVFormat;
    }

    /**
     * Setter method.
     *
     * @param width Frame width in pixels.
     */
    public void setWidth(final int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return MessageUtils.startBuilder("VideoFormat{")
                .append("video codec=").append(this.codecFormat).append(", ").append("color format=")
                .append(this.colorFormat).append(", ").append("srcYUVFormat=")
                .append(this.srcYUVFormat).append(", ")
                .append("width=").append(this.width).append(", ").append("height=")
                .append(this.height).append(", ")
                .append("frequency=").append(this.frequency).append('}').toString();
    }

    /**
     * Convert ColorFormat to the image format used in ImageReader which is a supported format in SDK.
     *
     * @param colorFormat Color format.
     * @return Image format used in ImageReader.
     */
    public static int convertToImageFormat(final ColorFormat colorFormat) {
        // A null colorFormat throws NullPointerException on this switch.
        switch (colorFormat) {
            case BGRA:
                // BGRA has no image format of its own here, so it is logged and mapped to the same
                // value as YUV_420.
                AnuLogUtil.w(TAG, "BGRA is not supported in image format");
                return ImageFormat.YUV_420_888;

            case RGBA:
                return ImageFormat.FLEX_RGBA_8888;

            case RGB:
                return ImageFormat.FLEX_RGB_888;

            case YUV_422:
                return ImageFormat.YUV_422_888;

            case YUV_420:
                return ImageFormat.YUV_420_888;

            case YUV_444:
                return ImageFormat.YUV_444_888;

        }

        // Reached only by a ColorFormat constant with no case above, and returns the YUV_420
        // value.
        return ImageFormat.YUV_420_888;
    }

    /**
     * Convert ColorFormat to the MediaCodecInfo color format used in MediaCodec which is a supported format in SDK.
     * The same color format is returned for every input.
     *
     * @param colorFormat Color format.
     * @return MediaCodecInfo color format.
     */
    public static int convertToMediaCodecInfoColorFormat(ColorFormat colorFormat) {
        // colorFormat is never read, so even null returns this constant.
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
    }

}
