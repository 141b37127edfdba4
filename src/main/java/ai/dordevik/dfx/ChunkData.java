/*
 * Owns a native chunk-data handle and reads its contents into a ChunkPayload through a native
 * call. Both close and finalize destroy the handle and then set it to 0, so the native object is
 * freed at most once.
 */
package ai.dordevik.dfx;

import java.io.Closeable;

public class ChunkData implements Closeable {
  private long handle;

  ChunkData(long handle) {
    this.handle = handle;
  }

  @Override
  public void close() {
    if (handle != 0) {
      dfx_chunk_data_destroy(handle);
      handle = 0;
    }
  }

  @Override
  protected void finalize() {
    if (handle != 0) {
      dfx_chunk_data_destroy(handle);
      handle = 0;
    }
  }

  /**
   * After close this passes handle 0 to the native function.
   */
  public ChunkPayload getChunkPayload() {
    return dfx_chunk_data_get_chunk_payload(handle);
  }

  private static native void dfx_chunk_data_destroy(long handle);

  private static native ChunkPayload dfx_chunk_data_get_chunk_payload(long handle);
}
