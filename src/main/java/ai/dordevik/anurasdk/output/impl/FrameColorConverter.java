package ai.dordevik.anurasdk.output.impl;

import ai.dordevik.anurasdk.config.Configuration;
import ai.dordevik.anurasdk.core.AnuraVideoFrame;
import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.error.AnuraError;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Pipe that converts the pixel data of frames into an OpenCV RGB image.
 */
public class FrameColorConverter extends AbstractPipe {

    /**
     * Allocated on the first frame with that frame's size and reused for all later frames.
     */
    private Mat pixelMat;

    /**
     * Constructor for frame color converter.
     * @param name name of the pipe
     * @param core the core instance of the measurement
     * @param format video format of the frames
     */
    public FrameColorConverter(String name, Core core, VideoFormat format) {
        super(name, core, format);
    }


    /**
     * Implementation of frame received callback: converts the pixel data into an openCV mat
     * and sets it on the frame.
     *
     * @param frame  a frame object of PixelFrame
     */
    @Override
    public void onFrame(AnuraVideoFrame frame) {
        // Later frames with different dimensions still go into the mat sized by the first frame.
        if (pixelMat == null) {
            // initialize mat and ImageSize
            pixelMat = new Mat(frame.getVideoFormat().getHeight(),
                    frame.getVideoFormat().getWidth(),
                    CvType.CV_8UC4);
        }
        // Copies four values per pixel starting at row 0, column 0. For example, a 640x480 frame
        // needs 1228800 values.
        pixelMat.put(0, 0, frame.getPixelData());

        // Define an output matrix
        Mat outMat = new Mat(frame.getVideoFormat().getHeight(), frame.getVideoFormat().getWidth(), CvType.CV_8UC3);

        // Check the image format for conversion
        if (frame.getVideoFormat().getColorFormat() == VideoFormat.ColorFormat.BGRA) {
            // Convert RGBA to RGB
            Imgproc.cvtColor(pixelMat, outMat, Imgproc.COLOR_RGBA2RGB);
        } else {
            // Default case for RGB or BGR565, we are still collecting a byte array for the rgba pixels.
            Imgproc.cvtColor(pixelMat, outMat, Imgproc.COLOR_RGBA2RGB);
        }

        // A new output mat is made for every frame and handed to the frame; it is not released
        // here.
        frame.setCvImage(outMat);
        AnuraError result = AnuraError.OK;

        // continue sending the frame so we can do analysis on it.
        dispatchFrame(frame);
    }

    /**
     * Override close method for frame color converter.
     */
    @Override
    public void close() {
        // Releases only the reused input mat. A frame arriving after close allocates it again.
        if (pixelMat != null) {
            pixelMat.release();
            pixelMat = null;
        }
    }

    /**
     * Override getConfiguration method for frame color converter.
     *
     * @return Configuration
     */
    @Override
    public Configuration getConfiguration() {
        // nothing to do.
        return null;
    }
}
