package ai.dordevik.anurasdk.core;

import ai.dordevik.anurasdk.camera.CameraAdapter;
import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.output.impl.CameraOutput;

/**
 * VideoSource provides video image input.
 * - Camera source needs a CameraAdapter to control the access of the camera.
 *
 * After you create the 1. video source (video input module) and 2. video sink (result rendering module), you must
 * connect them together. The data transferred between VideoSource and its corresponding VideoSink will be AnuraVideoFrames.
 *
 * You can also attach VideoPipe to a VideoSource, where the VideoPipe takes the output of VideoSource as the
 * input and manipulates it.
 *
 */

public interface VideoSource extends Module {

    /**
     * Use this method to create a camera source as root pipe and attach CameraAdapter to it.
     *
     * @param identifier Identifier for this pipelines.
     * @param sdkStudy Core Anura Studies SDK object.
     * @param videoFormat Video format of the source
     *                    (The width and height of the VideoFormat should match what the VideoSource provides.)
     * @param cameraAdapter CameraAdapter to control camera access and capture.
     * @return VideoSource
     */
    static VideoSource createCameraSource(String identifier, Core sdkStudy, VideoFormat videoFormat, CameraAdapter cameraAdapter) {
        // The returned source is the root of the pipeline and drives cameraAdapter. Width and
        // height in videoFormat should equal what the camera delivers. VideoFormat.equals ignores
        // frame size, so comparing formats cannot catch a mismatch.
        return new CameraOutput(identifier, sdkStudy, videoFormat, cameraAdapter);
    }

    /**
     * Connect the current VideoSource to a VideoPipe.
     *
     * @param videoPipe VideoPipe
     * @return AnuraError
     */
    AnuraError connect(VideoPipe videoPipe);

    /**
     * Connect the current VideoSource to a VideoSink.
     *
     * @param videoSink VideoSink.
     * @return AnuraError
     */
    AnuraError connect(VideoSink videoSink);

    /**
     * Disconnect the current VideoSource from a VideoSink or a VideoPipe.
     *
     * @param videoSink VideoSink or VideoPipe.
     * @return AnuraError
     */
    AnuraError disconnect(Module videoSink);
}
