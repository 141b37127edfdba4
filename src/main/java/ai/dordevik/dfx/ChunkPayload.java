/*
 * An immutable record of one data chunk, built by native code through the package-private
 * constructor. It holds a validity flag, a frame range, the chunk's index and the total chunk
 * count, start and end times in seconds, a duration, and payload and metadata bytes. The array
 * fields are final references, but their contents can still be changed.
 */
package ai.dordevik.dfx;

public class ChunkPayload {
    /**
     * Stored as a byte, not a boolean, so callers compare it against numbers.
     */
    public final byte valid;
    public final long startFrame;
    public final long endFrame;
    public final long chunkNumber;
    public final long numberChunks;
    public final long firstChunkStartTime_s;
    public final long startTime_s;
    public final long endTime_s;
    public final float duration_s;
    public final byte payload[];
    public final byte metadata[];

    ChunkPayload(byte valid, long startFrame, long endFrame, long chunkNumber, long numberChunks, long firstChunkStartTime_s, long startTime_s, long endTime_s, float duration_s, byte payload[], byte metadata[]) {
        this.valid = valid;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.chunkNumber = chunkNumber;
        this.numberChunks = numberChunks;
        this.firstChunkStartTime_s = firstChunkStartTime_s;
        this.startTime_s = startTime_s;
        this.endTime_s = endTime_s;
        this.duration_s = duration_s;
        this.payload = payload;
        this.metadata = metadata;
    }

    /**
     * Prints only the validity flag, chunk number and frame range, and leaves out the timing
     * fields and the byte arrays.
     */
    @Override
    public String toString() {
        return "ChunkPayload: [valid=" + valid +
                ",chunk#=" + chunkNumber +
                ",startFrame=" + startFrame +
                ",endFrame=" + endFrame +
                "]";
    }
}
