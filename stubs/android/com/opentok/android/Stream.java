// Stand-in for OpenTok's Stream: what a publisher sends into a session (see Session).
package com.opentok.android;

public final class Stream {

    private final String streamId;
    private final Connection connection;
    final PublisherKit publisher;

    Stream(String streamId, Connection connection, PublisherKit publisher) {
        this.streamId = streamId;
        this.connection = connection;
        this.publisher = publisher;
    }

    public String getStreamId() {
        return streamId;
    }

    public Connection getConnection() {
        return connection;
    }
}
