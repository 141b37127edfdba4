/*
 * Entry point to the native library: the constructor creates a native factory handle, and every
 * method forwards that handle to a static native function. The library named by
 * NATIVE_LIBRARY_NAME must be loaded with System.loadLibrary before any instance is built, as main
 * shows, or the first native call fails. A study is set up from a byte array or a file, mode and
 * properties are set, and createCollector then hands out Collector objects with their own native
 * handles. close and finalize free the factory handle once and then zero it.
 */
package ai.dordevik.dfx;

import ai.dordevik.anurasdk.output.format.MessageUtils;

import java.io.Closeable;
import java.util.ArrayList;

public class DFXFactory implements Closeable {
    /**
     * System.mapLibraryName turns this into a platform file name, for example libdfxjava.so on
     * Linux and Android or dfxjava.dll on Windows.
     */
    public static String NATIVE_LIBRARY_NAME = "dfxjava";
    private long handle;

    /**
     * Smoke test: prints the mapped library file name, loads the library, creates a factory and
     * prints its version string.
     */
    public static void main(String[] args) {
        DFXFactory dfxFactory;
        System.out.println(MessageUtils.startBuilder("DFXFactory loading: ").append(System.mapLibraryName(NATIVE_LIBRARY_NAME)).toString());
        System.loadLibrary(NATIVE_LIBRARY_NAME);

        dfxFactory = new DFXFactory();
        System.out.println(dfxFactory.getVersion());
    }

    /**
     * Creating the handle here means the library must already be loaded before construction.
     */
    public DFXFactory() {
        handle = dfx_factory_create();
    }

    public boolean addToStudy(byte[] payload) {
        return dfx_factory_add_to_study(handle, payload);
    }

    public boolean addToStudyFromFile(String filePath) {
        return dfx_factory_add_to_study_from_file(handle, filePath);
    }

    @Override
    public void close() {
        if (handle != 0) {
            dfx_factory_destroy(handle);
            handle = 0;
        }
    }

    /**
     * The native collector handle is passed straight into Collector, which then owns it and frees
     * it in its own close or finalize.
     */
    public Collector createCollector() {
        return new Collector(dfx_factory_create_collector(handle));
    }

    /*
     * Close and clean up the DFX Factory instance.
     */
    @Override
    protected void finalize() {
        if (handle != 0) {
            dfx_factory_destroy(handle);
            handle = 0;
        }
    }

    public String getLastErrorMessage() {
        return dfx_factory_get_last_error_message(handle);
    }

    public String getMode() {
        return dfx_factory_get_mode(handle);
    }

    public String getProperty(String propertyName) {
        return dfx_factory_get_property(handle, propertyName);
    }

    public String getSdkID() {
        return dfx_factory_get_sdk_id(handle);
    }

    public ArrayList<String> getValidProperties() {
        return dfx_factory_get_valid_properties(handle);
    }

    public String getVersion() {
        return dfx_factory_get_version(handle);
    }

    /**
     * Takes the same kind of study data as initializeStudyFromFile, but as bytes in memory rather
     * than a path.
     */
    public boolean initializeStudy(byte[] payload) {
        return dfx_factory_initialize_study(handle, payload);
    }

    public boolean initializeStudyFromFile(String filePath) {
        return dfx_factory_initialize_study_from_file(handle, filePath);
    }

    public void removeProperty(String propertyName) {
        dfx_factory_remove_property(handle, propertyName);
    }

    public boolean setMode(String mode) {
        return dfx_factory_set_mode(handle, mode);
    }

    public void setProperty(String name, String description) {
        dfx_factory_set_property(handle, name, description);
    }

    /**
     * Calls the native getVersion, so printing a factory crosses into native code, and after close
     * it passes handle 0.
     */
    @Override
    public String toString() {
        return "DFXFactory [" + getVersion() + "]";
    }

    private static native boolean dfx_factory_add_to_study(long handle, byte[] payload);

    private static native boolean dfx_factory_add_to_study_from_file(long handle, String filePath);

    private static native long dfx_factory_create();

    private static native long dfx_factory_create_collector(long handle);

    private static native void dfx_factory_destroy(long handle);

    private static native String dfx_factory_get_last_error_message(long handle);

    private static native String dfx_factory_get_mode(long handle);

    private static native String dfx_factory_get_property(long handle, String propertyName);

    private static native String dfx_factory_get_sdk_id(long handle);

    private static native ArrayList<String> dfx_factory_get_valid_properties(long handle);

    private static native String dfx_factory_get_version(long handle);

    private static native boolean dfx_factory_initialize_study(long handle, byte[] payload);

    private static native boolean dfx_factory_initialize_study_from_file(long handle, String filePath);

    private static native void dfx_factory_remove_property(long handle, String propertyName);

    private static native boolean dfx_factory_set_mode(long handle, String mode);

    private static native void dfx_factory_set_property(long handle, String name, String description);

}
