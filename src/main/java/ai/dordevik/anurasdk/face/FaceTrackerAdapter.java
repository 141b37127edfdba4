package ai.dordevik.anurasdk.face;

import ai.dordevik.anurasdk.core.AnuraVideoFrame;
import ai.dordevik.anurasdk.error.AnuraError;

/**
 * This is the adapter interface that supports a face tracker to feed the input (source
 * video) frames and retrieve facial landmarks from the tracker.
 *
 */

public interface FaceTrackerAdapter {

    /**
     * Open and initialize the tracker adapter.
     *
     * @param listener Listener for callback of the tracker results.
     * @return AnuraError
     */
    AnuraError open(FaceTrackerAdapterListener listener);

    /**
     * Provide the frame input to track.
     *
     * @param frame Frame with a certain format.
     * @param args Additional tracking arguments.
     * @return AnuraError
     */
    AnuraError track(AnuraVideoFrame frame, String[] args);

    /**
     * Set the tracking area in the input frame.
     *
     * @param x ROI x position.
     * @param y ROI y position.
     * @param width ROI width.
     * @param height ROI height.
     */
    void setTrackingRegion(int x, int y, int width, int height);

    /** De-initialize the tracker adapter. */
    void close();

    /**
     * Stop tracking; no more frames are given to the tracker.
     */
    void stopTrack();
}
