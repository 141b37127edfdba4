/*
 * Wraps a native measurement-result handle, as returned by Collector.decodeMeasurementResult.
 * isValid and getErrorCode report the outcome. getMeasurementDataKeys lists names for
 * getMeasurementData, and getMeasurementPropertyKeys lists names for getMeasurementProperty. The
 * handle is released only from finalize, and each MeasurementData obtained here carries and
 * releases its own separate handle.
 */
package ai.dordevik.dfx;

import java.util.ArrayList;

public class MeasurementResult {
    private long handle;

    MeasurementResult(long handle) {
        this.handle = handle;
    }

    @Override
    protected void finalize() {
        dfx_measurement_result_destroy(handle);
    }

    public String getErrorCode() {
        return dfx_measurement_get_error_code(handle);
    }

    /**
     * Pass one of the names from getMeasurementDataKeys.
     */
    public MeasurementData getMeasurementData(String name) {
        return dfx_measurement_get_measurement_data(handle, name);
    }

    public ArrayList<String> getMeasurementDataKeys() {
        return dfx_measurement_get_measurement_data_keys(handle);
    }

    public String getMeasurementProperty(String name) {
        return dfx_measurement_get_measurement_property(handle, name);
    }

    public ArrayList<String> getMeasurementPropertyKeys() {
        return dfx_measurement_get_property_keys(handle);
    }

    public boolean isValid() {
        return dfx_measurement_is_valid(handle);
    }

    private static native String dfx_measurement_get_error_code(long handle);

    private static native MeasurementData dfx_measurement_get_measurement_data(long handle, String key);

    private static native ArrayList<String> dfx_measurement_get_measurement_data_keys(long handle);

    private static native String dfx_measurement_get_measurement_property(long handle, String key);

    private static native ArrayList<String> dfx_measurement_get_property_keys(long handle);

    private static native boolean dfx_measurement_is_valid(long handle);

    private static native void dfx_measurement_result_destroy(long handle);
}
