package ai.dordevik.anurasdk.core;

import ai.dordevik.anurasdk.config.Configuration;

/**
 * A named element of a video pipeline (source, pipe or sink) with its video format and
 * configuration.
 */
public interface Module extends AutoCloseable {

    String getName();

    VideoFormat getFormat();

    Configuration getConfiguration();

    @Override
    void close();
}
