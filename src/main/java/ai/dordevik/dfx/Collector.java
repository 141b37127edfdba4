/*
 * Java wrapper around a native collector handle that DFXFactory.createCollector supplies. Every
 * public method forwards the handle, along with its own arguments, to a static native function and
 * returns the result unchanged. The CollectorState results of startCollection, defineRegions,
 * extractChannels and getState report progress. A Frame is made from a VideoFrame with createFrame
 * and then passed to defineRegions, extractChannels and checkConstraints. When the state reaches
 * ChunkReady, getChunkData returns the chunk, and decodeMeasurementResult turns a payload back
 * into a MeasurementResult. close and finalize both free the handle once and then zero it.
 */
package ai.dordevik.dfx;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;

public class Collector implements Closeable {
    /**
     * Native pointer owned by this object; 0 means it has already been released.
     */
    private long handle;

    Collector(long handle) {
        this.handle = handle;
    }

    /**
     * Returns an overall ConstraintStatus together with a status for each constraint, keyed by
     * constraint name.
     */
    public ConstraintResult checkConstraints(Frame frame) {
        return dfx_collector_check_constraints(handle, frame);
    }

    @Override
    public void close() {
        // Zeroing after destroy makes repeated close calls, and a later finalize, do nothing.
        if (handle != 0) {
            dfx_collector_destroy(handle);
            handle = 0;
        }
    }

    /**
     * The Frame that comes back keeps a reference to this VideoFrame, which its getVideoFrame and
     * toString use.
     */
    public Frame createFrame(VideoFrame videoFrame) {
        return dfx_collector_create_frame(handle, videoFrame);
    }

    public MeasurementResult decodeMeasurementResult(byte[] payload) {
        return dfx_collector_decode_measurement_result(handle, payload);
    }

    public CollectorState defineRegions(Frame frame) {
        return dfx_collector_define_regions(handle, frame);
    }

    /**
     * Constraint names are plain strings; getAvailableConstraints and getEnabledConstraints list
     * the names the native side reports.
     */
    public boolean disableConstraint(String constraint) {
        return dfx_collector_disable_constraint(handle,constraint);
    }

    public boolean enableConstraint(String constraint) {
        return dfx_collector_enable_constraint(handle,constraint);
    }

    public CollectorState extractChannels(Frame frame) {
        return dfx_collector_extract_channels(handle, frame);
    }

    @Override
    protected void finalize() {
        if (handle != 0) {
            dfx_collector_destroy(handle);
            handle = 0;
        }
    }

    public ArrayList<String> getAvailableConstraints(){
        return dfx_collector_get_available_constraints(handle);
    }

    /**
     * The ChunkData returned has its own native handle and is Closeable, so closing it, for
     * example with try-with-resources, frees its memory without waiting for garbage collection.
     */
    public ChunkData getChunkData() {
        return dfx_collector_get_chunk_data(handle);
    }

    public float getChunkDurationSeconds() {
        return dfx_collector_get_chunk_duration_seconds(handle);
    }

    public String getConstraintErrorMessage(String constraint) {
        return dfx_collector_get_constraint_error_message(handle,constraint);
    }

    public String getConstraintsConfig(String config) {
        return dfx_collector_get_constraints_config(handle,config);
    }

    public ArrayList<String> getEnabledConstraints(){
        return dfx_collector_get_enabled_constraints(handle);
    }

    public String getLastErrorMessage(){
        return dfx_collector_get_last_error_message(handle);
    }

    public String getMode() {
        return dfx_collector_get_mode(handle);
    }

    public long getNumberChunks() {
        return dfx_collector_get_number_chunks(handle);
    }

    /**
     * The map is built by the native call; changing it does not change the collector's properties,
     * which go through setProperty and removeProperty.
     */
    public HashMap<String, String> getProperties(){
        return dfx_collector_get_properties(handle);
    }

    public String getProperty(String property) {
        return dfx_collector_get_property(handle,property);
    }

    public ArrayList<String> getRequiredPosePointIDs() {
        return dfx_collector_get_required_pose_point_ids(handle);
    }

    public CollectorState getState() {
        return dfx_collector_get_state(handle);
    }

    public boolean isChunkReady() {
        return dfx_collector_is_chunk_ready(handle);
    }

    public long numberFramesNeeded() {
        return dfx_collector_number_frames_needed(handle);
    }

    public boolean prepareMeasurement(byte[] payload) {
        return dfx_collector_prepare_measurement(handle, payload);
    }

    public void removeProperty(String property) {
        dfx_collector_remove_property(handle,property);
    }

    public void resetCollection() {
        dfx_collector_reset_collection(handle);
    }

    /**
     * This and the other setters return the native call's success flag unchanged rather than
     * throwing.
     */
    public boolean setChunkDurationSeconds(float chunkDuration) {
        return dfx_collector_set_chunk_duration_seconds(handle, chunkDuration);
    }

    public boolean setConstraintsConfig(String config, String value) {
        return dfx_collector_set_constraints_config(handle,config, value);
    }

    public boolean setNumberChunks(long numberChunks) {
        return dfx_collector_set_number_chunks(handle, numberChunks);
    }

    public boolean setProperty(String key, String value) {
        return dfx_collector_set_property(handle,key, value);
    }

    public boolean setTargetFPS(float targetFps) {
        return dfx_collector_set_target_fps(handle,targetFps);
    }

    /**
     * Returns the state straight after starting, so callers can see Error at once instead of
     * polling getState.
     */
    public CollectorState startCollection() {
        return dfx_collector_start_collection(handle);
    }

    public void stopCollection() {
        dfx_collector_stop_collection(handle);
    }

    private static native ConstraintResult dfx_collector_check_constraints(long handle, Frame IFrame);

    private static native Frame dfx_collector_create_frame(long handle, VideoFrame IVfr);

    private static native MeasurementResult dfx_collector_decode_measurement_result(long handle, byte[] payload);

    private static native CollectorState dfx_collector_define_regions(long handle, Frame IFrame);

    private static native void dfx_collector_destroy(long handle);

    private static native boolean dfx_collector_disable_constraint(long handle, String name);

    private static native boolean dfx_collector_enable_constraint(long handle, String name);

    private static native CollectorState dfx_collector_extract_channels(long handle, Frame IFrame);

    private static native ArrayList<String> dfx_collector_get_available_constraints(long handle);

    private static native ChunkData dfx_collector_get_chunk_data(long handle);

    private static native float dfx_collector_get_chunk_duration_seconds(long handle);

    private static native String dfx_collector_get_constraint_error_message(long handle, String constraintID);

    private static native String dfx_collector_get_constraints_config(long handle, String key);

    private static native ArrayList<String> dfx_collector_get_enabled_constraints(long handle);

    private static native String dfx_collector_get_last_error_message(long handle);

    private static native String dfx_collector_get_mode(long handle);

    private static native long dfx_collector_get_number_chunks(long handle);

    private static native HashMap<String, String> dfx_collector_get_properties(long handle);

    private static native String dfx_collector_get_property(long handle, String property);

    private static native ArrayList<String> dfx_collector_get_required_pose_point_ids(long handle);

    private static native CollectorState dfx_collector_get_state(long handle);

    private static native boolean dfx_collector_is_chunk_ready(long handle);

    private static native long dfx_collector_number_frames_needed(long handle);

    private static native boolean dfx_collector_prepare_measurement(long handle, byte[] payload);

    private static native void dfx_collector_remove_property(long handle, String property);

    private static native void dfx_collector_reset_collection(long handle);

    private static native boolean dfx_collector_set_chunk_duration_seconds(long handle, float chunkDurationSeconds);

    private static native boolean dfx_collector_set_constraints_config(long handle, String key, String value);

    private static native boolean dfx_collector_set_number_chunks(long handle, long numberChunks);

    private static native boolean dfx_collector_set_property(long handle, String property, String value);

    private static native boolean dfx_collector_set_target_fps(long handle, float targetFps);

    private static native CollectorState dfx_collector_start_collection(long handle);

    private static native void dfx_collector_stop_collection(long handle);

    public enum CollectorState {
        /**
         * Waiting carries no description of its own; the other four constants are commented where
         * they are declared.
         */
        Waiting,
        Collecting, // accepting frames and processing them
        ChunkReady, // need to extract data from the chunk
        Completed, // we have enough chunks to send for processing and generate a MeasurementResult
        Error // failed
    }
}
