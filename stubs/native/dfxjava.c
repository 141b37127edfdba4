/*
 * Stand-in for the DFX signal engine "dfxjava" (libdfxjava.so), which the first commit does not ship:
 * each JNI function of ai.dordevik.dfx that the SDK calls forwards to the static Java method of the
 * same name in ai.dordevik.dfx.DfxEngine (stubs/android), which does the work. Built by
 * tools/native.sh with gcc.
 */
#include <jni.h>

static jclass engine(JNIEnv *env) {
    return (*env)->FindClass(env, "ai/dordevik/dfx/DfxEngine");
}

static jmethodID method(JNIEnv *env, const char *name) {
    jclass cls = engine(env);
    jmethodID find = (*env)->GetStaticMethodID(env, cls, "method", "(Ljava/lang/String;)Ljava/lang/reflect/Method;");
    jobject m = (*env)->CallStaticObjectMethod(env, cls, find, (*env)->NewStringUTF(env, name));
    return (*env)->FromReflectedMethod(env, m);
}

JNIEXPORT void JNICALL Java_ai_dordevik_dfx_ChunkData_dfx_1chunk_1data_1destroy(JNIEnv *env, jclass c, jlong a0) {
    (*env)->CallStaticVoidMethod(env, engine(env), method(env, "dfx_chunk_data_destroy"), a0);
}

JNIEXPORT jobject JNICALL Java_ai_dordevik_dfx_ChunkData_dfx_1chunk_1data_1get_1chunk_1payload(JNIEnv *env, jclass c, jlong a0) {
    return (*env)->CallStaticObjectMethod(env, engine(env), method(env, "dfx_chunk_data_get_chunk_payload"), a0);
}

JNIEXPORT jobject JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1check_1constraints(JNIEnv *env, jclass c, jlong a0, jobject a1) {
    return (*env)->CallStaticObjectMethod(env, engine(env), method(env, "dfx_collector_check_constraints"), a0, a1);
}

JNIEXPORT jobject JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1create_1frame(JNIEnv *env, jclass c, jlong a0, jobject a1) {
    return (*env)->CallStaticObjectMethod(env, engine(env), method(env, "dfx_collector_create_frame"), a0, a1);
}

JNIEXPORT jobject JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1decode_1measurement_1result(JNIEnv *env, jclass c, jlong a0, jobject a1) {
    return (*env)->CallStaticObjectMethod(env, engine(env), method(env, "dfx_collector_decode_measurement_result"), a0, a1);
}

JNIEXPORT jobject JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1define_1regions(JNIEnv *env, jclass c, jlong a0, jobject a1) {
    return (*env)->CallStaticObjectMethod(env, engine(env), method(env, "dfx_collector_define_regions"), a0, a1);
}

JNIEXPORT void JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1destroy(JNIEnv *env, jclass c, jlong a0) {
    (*env)->CallStaticVoidMethod(env, engine(env), method(env, "dfx_collector_destroy"), a0);
}

JNIEXPORT jboolean JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1disable_1constraint(JNIEnv *env, jclass c, jlong a0, jobject a1) {
    return (*env)->CallStaticBooleanMethod(env, engine(env), method(env, "dfx_collector_disable_constraint"), a0, a1);
}

JNIEXPORT jboolean JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1enable_1constraint(JNIEnv *env, jclass c, jlong a0, jobject a1) {
    return (*env)->CallStaticBooleanMethod(env, engine(env), method(env, "dfx_collector_enable_constraint"), a0, a1);
}

JNIEXPORT jobject JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1extract_1channels(JNIEnv *env, jclass c, jlong a0, jobject a1) {
    return (*env)->CallStaticObjectMethod(env, engine(env), method(env, "dfx_collector_extract_channels"), a0, a1);
}

JNIEXPORT jobject JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1get_1chunk_1data(JNIEnv *env, jclass c, jlong a0) {
    return (*env)->CallStaticObjectMethod(env, engine(env), method(env, "dfx_collector_get_chunk_data"), a0);
}

JNIEXPORT jobject JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1get_1constraints_1config(JNIEnv *env, jclass c, jlong a0, jobject a1) {
    return (*env)->CallStaticObjectMethod(env, engine(env), method(env, "dfx_collector_get_constraints_config"), a0, a1);
}

JNIEXPORT jobject JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1get_1last_1error_1message(JNIEnv *env, jclass c, jlong a0) {
    return (*env)->CallStaticObjectMethod(env, engine(env), method(env, "dfx_collector_get_last_error_message"), a0);
}

JNIEXPORT jlong JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1get_1number_1chunks(JNIEnv *env, jclass c, jlong a0) {
    return (*env)->CallStaticLongMethod(env, engine(env), method(env, "dfx_collector_get_number_chunks"), a0);
}

JNIEXPORT jobject JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1get_1state(JNIEnv *env, jclass c, jlong a0) {
    return (*env)->CallStaticObjectMethod(env, engine(env), method(env, "dfx_collector_get_state"), a0);
}

JNIEXPORT void JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1reset_1collection(JNIEnv *env, jclass c, jlong a0) {
    (*env)->CallStaticVoidMethod(env, engine(env), method(env, "dfx_collector_reset_collection"), a0);
}

JNIEXPORT jboolean JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1set_1chunk_1duration_1seconds(JNIEnv *env, jclass c, jlong a0, jfloat a1) {
    return (*env)->CallStaticBooleanMethod(env, engine(env), method(env, "dfx_collector_set_chunk_duration_seconds"), a0, a1);
}

JNIEXPORT jboolean JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1set_1constraints_1config(JNIEnv *env, jclass c, jlong a0, jobject a1, jobject a2) {
    return (*env)->CallStaticBooleanMethod(env, engine(env), method(env, "dfx_collector_set_constraints_config"), a0, a1, a2);
}

JNIEXPORT jboolean JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1set_1number_1chunks(JNIEnv *env, jclass c, jlong a0, jlong a1) {
    return (*env)->CallStaticBooleanMethod(env, engine(env), method(env, "dfx_collector_set_number_chunks"), a0, a1);
}

JNIEXPORT jboolean JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1set_1property(JNIEnv *env, jclass c, jlong a0, jobject a1, jobject a2) {
    return (*env)->CallStaticBooleanMethod(env, engine(env), method(env, "dfx_collector_set_property"), a0, a1, a2);
}

JNIEXPORT jboolean JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1set_1target_1fps(JNIEnv *env, jclass c, jlong a0, jfloat a1) {
    return (*env)->CallStaticBooleanMethod(env, engine(env), method(env, "dfx_collector_set_target_fps"), a0, a1);
}

JNIEXPORT jobject JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1start_1collection(JNIEnv *env, jclass c, jlong a0) {
    return (*env)->CallStaticObjectMethod(env, engine(env), method(env, "dfx_collector_start_collection"), a0);
}

JNIEXPORT void JNICALL Java_ai_dordevik_dfx_Collector_dfx_1collector_1stop_1collection(JNIEnv *env, jclass c, jlong a0) {
    (*env)->CallStaticVoidMethod(env, engine(env), method(env, "dfx_collector_stop_collection"), a0);
}

JNIEXPORT jlong JNICALL Java_ai_dordevik_dfx_DFXFactory_dfx_1factory_1create(JNIEnv *env, jclass c) {
    return (*env)->CallStaticLongMethod(env, engine(env), method(env, "dfx_factory_create"));
}

JNIEXPORT jlong JNICALL Java_ai_dordevik_dfx_DFXFactory_dfx_1factory_1create_1collector(JNIEnv *env, jclass c, jlong a0) {
    return (*env)->CallStaticLongMethod(env, engine(env), method(env, "dfx_factory_create_collector"), a0);
}

JNIEXPORT void JNICALL Java_ai_dordevik_dfx_DFXFactory_dfx_1factory_1destroy(JNIEnv *env, jclass c, jlong a0) {
    (*env)->CallStaticVoidMethod(env, engine(env), method(env, "dfx_factory_destroy"), a0);
}

JNIEXPORT jobject JNICALL Java_ai_dordevik_dfx_DFXFactory_dfx_1factory_1get_1last_1error_1message(JNIEnv *env, jclass c, jlong a0) {
    return (*env)->CallStaticObjectMethod(env, engine(env), method(env, "dfx_factory_get_last_error_message"), a0);
}

JNIEXPORT jobject JNICALL Java_ai_dordevik_dfx_DFXFactory_dfx_1factory_1get_1sdk_1id(JNIEnv *env, jclass c, jlong a0) {
    return (*env)->CallStaticObjectMethod(env, engine(env), method(env, "dfx_factory_get_sdk_id"), a0);
}

JNIEXPORT jobject JNICALL Java_ai_dordevik_dfx_DFXFactory_dfx_1factory_1get_1version(JNIEnv *env, jclass c, jlong a0) {
    return (*env)->CallStaticObjectMethod(env, engine(env), method(env, "dfx_factory_get_version"), a0);
}

JNIEXPORT jboolean JNICALL Java_ai_dordevik_dfx_DFXFactory_dfx_1factory_1initialize_1study_1from_1file(JNIEnv *env, jclass c, jlong a0, jobject a1) {
    return (*env)->CallStaticBooleanMethod(env, engine(env), method(env, "dfx_factory_initialize_study_from_file"), a0, a1);
}

JNIEXPORT jboolean JNICALL Java_ai_dordevik_dfx_DFXFactory_dfx_1factory_1set_1mode(JNIEnv *env, jclass c, jlong a0, jobject a1) {
    return (*env)->CallStaticBooleanMethod(env, engine(env), method(env, "dfx_factory_set_mode"), a0, a1);
}

JNIEXPORT jboolean JNICALL Java_ai_dordevik_dfx_Frame_dfx_1frame_1add_1face(JNIEnv *env, jclass c, jlong a0, jobject a1) {
    return (*env)->CallStaticBooleanMethod(env, engine(env), method(env, "dfx_frame_add_face"), a0, a1);
}

JNIEXPORT void JNICALL Java_ai_dordevik_dfx_Frame_dfx_1frame_1destroy(JNIEnv *env, jclass c, jlong a0) {
    (*env)->CallStaticVoidMethod(env, engine(env), method(env, "dfx_frame_destroy"), a0);
}

JNIEXPORT jobject JNICALL Java_ai_dordevik_dfx_Frame_dfx_1frame_1get_1region_1histogram(JNIEnv *env, jclass c, jlong a0, jobject a1, jobject a2) {
    return (*env)->CallStaticObjectMethod(env, engine(env), method(env, "dfx_frame_get_region_histogram"), a0, a1, a2);
}

JNIEXPORT jint JNICALL Java_ai_dordevik_dfx_Frame_dfx_1frame_1get_1region_1int_1property(JNIEnv *env, jclass c, jlong a0, jobject a1, jobject a2, jobject a3) {
    return (*env)->CallStaticIntMethod(env, engine(env), method(env, "dfx_frame_get_region_int_property"), a0, a1, a2, a3);
}

JNIEXPORT jobject JNICALL Java_ai_dordevik_dfx_Frame_dfx_1frame_1get_1region_1names(JNIEnv *env, jclass c, jlong a0, jobject a1) {
    return (*env)->CallStaticObjectMethod(env, engine(env), method(env, "dfx_frame_get_region_names"), a0, a1);
}

JNIEXPORT jobject JNICALL Java_ai_dordevik_dfx_Frame_dfx_1frame_1get_1region_1polygon(JNIEnv *env, jclass c, jlong a0, jobject a1, jobject a2) {
    return (*env)->CallStaticObjectMethod(env, engine(env), method(env, "dfx_frame_get_region_polygon"), a0, a1, a2);
}

JNIEXPORT void JNICALL Java_ai_dordevik_dfx_Frame_dfx_1frame_1set_1device_1attribute(JNIEnv *env, jclass c, jlong a0, jobject a1, jdouble a2) {
    (*env)->CallStaticVoidMethod(env, engine(env), method(env, "dfx_frame_set_device_attribute"), a0, a1, a2);
}

JNIEXPORT jobject JNICALL Java_ai_dordevik_dfx_MeasurementResult_dfx_1measurement_1get_1measurement_1property(JNIEnv *env, jclass c, jlong a0, jobject a1) {
    return (*env)->CallStaticObjectMethod(env, engine(env), method(env, "dfx_measurement_get_measurement_property"), a0, a1);
}

JNIEXPORT void JNICALL Java_ai_dordevik_dfx_MeasurementResult_dfx_1measurement_1result_1destroy(JNIEnv *env, jclass c, jlong a0) {
    (*env)->CallStaticVoidMethod(env, engine(env), method(env, "dfx_measurement_result_destroy"), a0);
}
