package ai.dordevik.anurasdk.core;

import ai.dordevik.anurasdk.error.AnuraError;

import android.content.res.AssetFileDescriptor;

/**
 * An interface to connect video frames to the pipeline from file.
 */
public interface FileVideoSource extends VideoSource {

    /**
     * Set the video source to be a file Android asset
     *
     * @param fileDescriptor {@link AssetFileDescriptor} that enables the SDK to read the file
     */
    AnuraError setFileSource(AssetFileDescriptor fileDescriptor);

    /**
     * Set the video source to be a file
     *
     * @param filePath String path to the file
     */
    AnuraError setFileSource(String filePath);
}
