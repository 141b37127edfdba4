package ai.dordevik.anurasdk.core;

import ai.dordevik.anurasdk.output.impl.AnalyzerResultImpl;

import android.os.Parcelable;

/**
 * This interface represents the result of a DeepAffex analysis. It is used to provide data to
 * CloudAnalyzerListener.
 */
public interface AnalyzerResult extends Parcelable {

    /**
     * Constant String keys. Each value equals its own name, so renaming a constant does not change
     * the key text.
     */
    String ANALYZER_RESULT = "ANALYZER_RESULT";
    /**
     * Spelled the same way as its constant name.
     */
    String ANALYZER_RESULT_TOTAL_NUM = "ANALYZER_RESULT_TOTAL_NUM";
    /**
     * Spelled the same way as its constant name.
     */
    String ANALYZER_RESULT_PATH = "ANALYZER_RESULT_PATH";

    /**
     * Create an instance of AnalyzerResult.
     *
     * @param jsonResult      the result's JSON, as the cloud sends it
     * @param numberOfResults the number of results in its measurement
     * @return AnalyzerResult instance
     */
    static AnalyzerResult createAnalyzerResult(String jsonResult, int numberOfResults) {
        // Always returns an AnalyzerResultImpl. Callers only see the interface, which extends
        // Parcelable, so every implementation must also meet the Android Parcelable contract.
        return new AnalyzerResultImpl(jsonResult, numberOfResults);
    }

    /**
     * @return the json string of the analyzer result
     */
    String getJsonResult();

    /**
     * @return the index of result
     */
    int getResultIndex();

    /**
     * @return the measurement id of result
     */
    String getMeasurementID();

    /**
     * @return the number of results in the measurement
     */
    int getNumberOfResults();

    /**
     * @return the heart rate measurement result
     */
    int getHeartRate();

    /**
     * @return the heart rate variability measurement result
     */
    float getHrvSdnn();

    /**
     * @return the systolic blood pressure result
     */
    int getBpSystolic();

    /**
     * @return the diastolic blood pressure result
     */
    int getBpDiastolic();

    /**
     * @return the COVID-19 score result
     */
    float getCovid19Score();

    /**
     * @return the breathing rate measurement result
     */
    float getBrBp();

    /**
     * @return the signal to noise ratio measurement result
     */
    float getSnr();

    /**
     * @return whether the signal to noise ratio is good
     */
    boolean isSnrGood();

    /**
     * @return the vage measurement result
     */
    float getVage();

    /**
     * @return the weight measurement result
     */
    float getWeight();

    /**
     * @return the height measurement result
     */
    float getHeight();

    /**
     * @return the body mass index measurement result
     */
    float getBmi();

    /**
     * @return the waist-hip-ratio measurement result
     */
    float getWHR();

    /**
     * @return the age measurement result
     */
    int getAge();

    /**
     * @return the gender measurement result
     */
    int getGender();

    /**
     * @return the IHB count measurement result
     */
    float getIhbCount();

    /**
     * @return the happiness measurement result
     */
    float getVisExprHappiness();

    /**
     * @return the sadness measurement result
     */
    float getVisExprSadness();

    /**
     * @return the anger measurement result
     */
    float getVisExprAnger();

    /**
     * @return the surprise measurement result
     */
    float getVisExprSurprise();

    /**
     * @return the disgust measurement result
     */
    float getVisExprDisgust();

    /**
     * @return the fear measurement result
     */
    float getVisExprFear();

    /**
     * @return the neutral facial expression measurement result
     */
    float getVisExprNeutral();

    /**
     * @return the facial expression valence measurement result
     */
    float getVisExprValence();

    /**
     * @return the facial expression valence as a string
     */
    String getVisExprValenceStr();


    /**
     * @return mental score measurement result
     */
    float getMentalScore();

    /**
     * @return physical score measurement result
     */
    float getPhysicalScore();

    /**
     * @return vital score measurement result
     */
    float getVitalScore();

    /**
     * @return risk score measurement result
     */
    float getRiskScore();

    /**
     * @return physiology score measurement result
     */
    float getPhysioScore();

    /**
     * @return health score measurement result
     */
    float getHealthScore();

    /**
     * @return blood pressure tau result
     */
    float getBpTau();

    /**
     * @return blood pressure CVD result
     */
    float getBpCvd();

    /**
     * @return heart attack risk measurement result
     */
    float getBpHeartAttack();

    /**
     * @return stroke result
     */
    float getBpStroke();

    /**
     * @return ABSI measurement result
     */
    float getABSI();

    /**
     * @return MSI measurement result
     */
    float getMSI();

    /**
     * @return Rate pressure product result
     */
    float getBpRpp();

    /**
     * @return  Pulse pressure result
     */
    float getBpPp();
    /**
     * @return  Mean arterial Pressure result
     */
    float getBpMap();

    /**
     * @return  confidence result for blood pressure measurement result
     */
    float getBpConf();


    /**
     * Sets the temp result file path
     */
    void setTempResultFilePath(String path);

    /**
     * @return the temp result file path
     */
    String getTempResultFilePath();


}
