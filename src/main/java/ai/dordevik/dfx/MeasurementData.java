/*
 * Read-only wrapper over a native measurement-data handle returned by
 * MeasurementResult.getMeasurementData. It returns the values as a double array and string
 * properties by key. It has no close method, so the handle is released only when finalize runs
 * during garbage collection.
 */
package ai.dordevik.dfx;

import java.util.ArrayList;

public class MeasurementData {
    private long handle;

    MeasurementData(long handle) {
        this.handle = handle;
    }

    @Override
    protected void finalize() {
        dfx_measurement_data_destroy(handle);
    }

    /**
     * The array is produced by the native call on each invocation.
     */
    public double[] getData() {
        return dfx_measurment_data_get_data(handle);
    }

    public String getDataProperty(String name) {
        return dfx_measurement_data_get_data_property(handle, name);
    }

    public ArrayList<String> getDataPropertyKeys() {
        return dfx_measurement_data_get_data_property_keys(handle);
    }

    private static native void dfx_measurement_data_destroy(long handle);

    private static native String dfx_measurement_data_get_data_property(long handle, String key);

    private static native ArrayList<String> dfx_measurement_data_get_data_property_keys(long handle);

    private static native double[] dfx_measurment_data_get_data(long handle);
}
