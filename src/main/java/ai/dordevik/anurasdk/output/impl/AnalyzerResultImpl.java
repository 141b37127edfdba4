/*
 * Turns one JSON analysis result string into a flat set of measurement values and carries them
 * between Android components as a Parcelable. The public constructor parses the string at once.
 * parseJson reads the top-level ids, the Multiplier and the Signals object, and for each known
 * signal key it calls getSignalAverage to reduce that signal's data to one scaled number. After
 * construction only the temp result file path has a setter. The Parcel constructor and
 * writeToParcel must read and write the fields in the same order, and Android uses the CREATOR
 * field to rebuild instances.
 */
package ai.dordevik.anurasdk.output.impl;

import ai.dordevik.anurasdk.core.AnalyzerResult;
import ai.dordevik.anurasdk.error.AnuraRuntimeError;
import ai.dordevik.anurasdk.utils.AnuLogUtil;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyzerResultImpl implements AnalyzerResult {
    /**
     * Log tag taken from the interface's simple name, so log lines from this class appear under
     * AnalyzerResult.
     */
    private static final String TAG = AnalyzerResult.class.getSimpleName();

    /**
     * Stays -1 when MeasurementDataID is absent; otherwise it holds the integer parsed from that
     * id.
     */
    private int resultIndex = -1;
    private String measurementId = null;
    private int heartRate = -1;
    /**
     * NaN means no SNR signal was read, and isSnrGood treats NaN as a bad SNR.
     */
    private float snr = Float.NaN;
    private float msi = -1; // MSI or Mental Stress Index
    private int bpSystolic = -1; // systolic
    private int bpDiastolic = -1; // diastolic
    private float bpStroke = -1; // stroke
    private float bpHeartAttack = -1; // heart attack
    private float bpCvd = -1; // cvd
    private float bpPp = -1; // pulsepressure
    /**
     * Fields with no initializer, such as this one, stay 0 when their signal is missing, while
     * fields initialised to -1 stay -1, so callers cannot rely on one sentinel for every value.
     */
    private float bpTau;
    private float bpRpp = -1;
    private float bpMap;
    // Breath Rate
    private float brBp = -1;
    private int age = -1;
    private float height = -1;
    private float weight = -1;
    private int gender = -1;
    // Cardiovascular age
    private float vage;
    private float bmi = -1;
    // Average blood pressure confidence
    private float bpConf;
    private float healthScore = -1;
    private float hrvSdnn = -1;
    private float ihbCount = -1;
    private float riskScore;
    private float vitalScore;
    private float physioScore;
    private float physicalScore;
    private float mentalScore;
    private float covid19Score = -1;
    // VIS_EXPR_
    private float visExprAnger;
    private float visExprHappiness;
    private float visExprFear;
    private float visExprNeutral;
    private float visExprSadness;
    private float visExprDisgust;
    private float visExprSurprise;
    private float visExprValence;

    /**
     * Holds the Signals string of the last VIS_EXPR_VALENCE_ALL entry; it is empty when that
     * string cannot be read and null when the key is absent.
     */
    private String visExprValenceStr;

    // Waist to height ratio
    private float whr = -1;

    // A body shape index
    private float absi = -1;

    /**
     * Kept verbatim so getJsonResult returns the exact input and the parcel can carry it.
     */
    private final String jsonResult;
    /**
     * Supplied by the caller and never read from the JSON.
     */
    private int numberOfResults;

    /**
     * Not written to the parcel, so an instance rebuilt from a parcel returns null here until the
     * setter is called.
     */
    private String tempResultFilePath;

    /**
     * Parses eagerly and rethrows a JSONException from the string or from parseJson as
     * AnuraRuntimeError, so malformed input makes construction fail instead of yielding a
     * default-filled object.
     */
    public AnalyzerResultImpl(String jsonResult, int numberOfResults) {
        this.jsonResult   = jsonResult;
        this.numberOfResults = numberOfResults;
        try {
            final JSONObject object = new JSONObject(jsonResult);
            parseJson(object);
        } catch (JSONException e) {
            throw new AnuraRuntimeError("Can not create json object.", e);
        }
    }

    /**
     * Each optional top-level key has a default: empty ids and a Multiplier of 1, which leaves
     * averages unscaled. A signal field is written only when its key exists in Signals, so an
     * absent signal keeps the field's initial value.
     */
    private void parseJson(JSONObject jsonObject) throws JSONException {
        // parse out information from DFX result
        JSONObject signals = null;
        String measurementDataId = jsonObject.has("MeasurementDataID") ?
                jsonObject.getString("MeasurementDataID") : "";
        // Takes the text after the first colon, so an id of "abc:3" gives 3; with no colon,
        // indexOf returns -1 and the whole string is parsed. A suffix that is not an integer
        // throws NumberFormatException, which the constructor's JSONException catch does not wrap.
        resultIndex = measurementDataId.isEmpty()? -1 : Integer.parseInt(measurementDataId.substring(measurementDataId.indexOf(':') + 1));
        measurementId =  jsonObject.has("MeasurementID") ?
                jsonObject.getString("MeasurementID") : "";
        // A Multiplier of 0 or less makes every signal average come back as 0 from
        // getSignalAverage.
        double multiplier = jsonObject.has("Multiplier") ?
                jsonObject.getDouble("Multiplier") : 1;
        signals = jsonObject.has("Signals") ? jsonObject.getJSONObject("Signals") : null;

        // Without a Signals object every measurement keeps its initial value and nothing is
        // logged.
        if(null == signals) {
            return;
        }

        // SNR_19T4 is read only when SNR is missing; heart rate and MSI below follow the same
        // primary-then-fallback order.
        if (signals.has("SNR")) {
            snr = (float) getSignalAverage(signals,"SNR", multiplier);
        } else if(signals.has("SNR_19T4")) {
            snr = (float) getSignalAverage(signals,"SNR_19T4", multiplier);
        }

        if (signals.has("HR_BPM")) {
            // The cast truncates toward zero, so an average of 72.8 becomes 72.
            heartRate = (int) getSignalAverage(signals,"HR_BPM", multiplier);
        } else if (signals.has("HR180_BPM")){
            heartRate = (int) getSignalAverage(signals,"HR180_BPM", multiplier);
        }

        if (signals.has("MSI")) {
            msi = (float) getSignalAverage(signals,"MSI", multiplier);
        } else if (signals.has("MENTAL_STRESS_INDEX")) {
            // The fallback average is cast to int before it is stored in the float field, so 3.7
            // becomes 3.0, whereas the MSI key keeps the fraction.
            msi = (int) getSignalAverage(signals,"MENTAL_STRESS_INDEX", multiplier);
        }

        if (signals.has("BP_SYSTOLIC")) {
            // Rounded up before the cast, so an average of 119.2 becomes 120; diastolic below is
            // rounded the same way.
            bpSystolic = (int) Math.ceil(getSignalAverage(signals,"BP_SYSTOLIC", multiplier));
        }

        if (signals.has("BP_DIASTOLIC")) {
            bpDiastolic = (int) Math.ceil(getSignalAverage(signals,"BP_DIASTOLIC", multiplier));
        }

        if (signals.has("BP_STROKE")) {
            bpStroke = (float) getSignalAverage(signals,"BP_STROKE", multiplier);
        }

        if (signals.has("BP_HEART_ATTACK")) {
            bpHeartAttack = (float) getSignalAverage(signals,"BP_HEART_ATTACK", multiplier);
        }

        if (signals.has("BP_CVD")) {
            bpCvd = (float) getSignalAverage(signals,"BP_CVD", multiplier);
        }

        if (signals.has("BP_PP")) {
            bpPp = (float) getSignalAverage(signals,"BP_PP", multiplier);
        }

        if (signals.has("BP_TAU")) {
            bpTau = (float) getSignalAverage(signals,"BP_TAU", multiplier);
        }

        if (signals.has("BP_RPP")) {
            bpRpp = (float) getSignalAverage(signals,"BP_RPP", multiplier);
        }

        if (signals.has("BP_MAP")) {
            bpMap = (float) getSignalAverage(signals,"BP_MAP", multiplier);
        }

        if (signals.has("BR_BPM")) {
            brBp = (float) getSignalAverage(signals,"BR_BPM", multiplier);
        }

        if (signals.has("AGE")) {
            age = (int) getSignalAverage(signals,"AGE", multiplier);
        }

        if (signals.has("HEIGHT_CM")) {
            height = (float) getSignalAverage(signals,"HEIGHT_CM", multiplier);
        }

        if (signals.has("WEIGHT")) {
            weight = (float) getSignalAverage(signals,"WEIGHT", multiplier);
        }

        // Stored as the truncated average of the Data values; no mapping from the number to a
        // category is done here.
        if (signals.has("GENDER")) {
            gender = (int) getSignalAverage(signals,"GENDER", multiplier);
        }

        if (signals.has("AGE_CARDIOVASCULAR")) {
            vage = (float) getSignalAverage(signals,"AGE_CARDIOVASCULAR", multiplier);
        }

        if (signals.has("BMI")) {
            bmi = (float) getSignalAverage(signals,"BMI", multiplier);
        }

        // Checked after BMI, so when both keys exist BMI_CALC overwrites the value read from BMI.
        if (signals.has("BMI_CALC")) {
            bmi = (float) getSignalAverage(signals,"BMI_CALC", multiplier);
        }

        if (signals.has("HEALTH_SCORE")) {
            healthScore = (float) getSignalAverage(signals,"HEALTH_SCORE", multiplier);
        }

        if (signals.has("HRV_SDNN")) {
            hrvSdnn = (float) getSignalAverage(signals,"HRV_SDNN", multiplier);
        }

        if (signals.has("IHB_COUNT")) {
            ihbCount = (float) getSignalAverage(signals,"IHB_COUNT", multiplier);
        }

        if (signals.has("VITAL_SCORE")) {
            vitalScore = (float) getSignalAverage(signals,"VITAL_SCORE", multiplier);
        }

        if (signals.has("PHYSIO_SCORE")) {
            physioScore = (float) getSignalAverage(signals,"PHYSIO_SCORE", multiplier);
        }

        if (signals.has("PHYSICAL_SCORE")) {
            physicalScore = (float) getSignalAverage(signals,"PHYSICAL_SCORE", multiplier);
        }

        if (signals.has("MENTAL_SCORE")) {
            mentalScore = (float) getSignalAverage(signals,"MENTAL_SCORE", multiplier);
        }

        if (signals.has("RISKS_SCORE")) {
            riskScore = (float) getSignalAverage(signals,"RISKS_SCORE", multiplier);
        }

        if (signals.has("COVID19_SCORE")) {
            covid19Score = (float) getSignalAverage(signals,"COVID19_SCORE", multiplier);
        }

        // All four confidences are required together; if any one is missing, bpConf keeps its
        // default of 0.
        if (signals.has("BP_MAP_CONF") &&
            signals.has("BP_PP_CONF") &&
            signals.has("BP_SYSTOLIC_CONF") &&
            signals.has("BP_DIASTOLIC_CONF")) {

            double mapConf = getSignalAverage(signals,"BP_MAP_CONF", multiplier);
            double ppConf = getSignalAverage(signals,"BP_PP_CONF", multiplier);
            double systolicConf = getSignalAverage(signals,"BP_SYSTOLIC_CONF", multiplier);
            double diastolicConf = getSignalAverage(signals,"BP_DIASTOLIC_CONF", multiplier);
            // Plain mean of the four averages, each already divided by the multiplier; for example
            // 0.8, 0.6, 0.7 and 0.9 give 0.75.
            bpConf = (float) ( (diastolicConf + mapConf + ppConf + systolicConf) / 4);
        }

        if (signals.has("VIS_EXPR_SURPRISE")) {
            visExprSurprise = (float) getSignalAverage(signals,"VIS_EXPR_SURPRISE", multiplier);
        }
        if (signals.has("VIS_EXPR_ANGER")) {
            visExprAnger = (float) getSignalAverage(signals,"VIS_EXPR_ANGER", multiplier);
        }
        if (signals.has("VIS_EXPR_HAPPINESS")) {
            visExprHappiness = (float) getSignalAverage(signals,"VIS_EXPR_HAPPINESS", multiplier);
        }
        if (signals.has("VIS_EXPR_FEAR")) {
            visExprFear = (float) getSignalAverage(signals,"VIS_EXPR_FEAR", multiplier);
        }
        if (signals.has("VIS_EXPR_NEUTRAL")) {
            visExprNeutral = (float) getSignalAverage(signals,"VIS_EXPR_NEUTRAL", multiplier);
        }
        if (signals.has("VIS_EXPR_SADNESS")) {
            visExprSadness = (float) getSignalAverage(signals,"VIS_EXPR_SADNESS", multiplier);
        }
        if (signals.has("VIS_EXPR_DISGUST")) {
            visExprDisgust = (float) getSignalAverage(signals,"VIS_EXPR_DISGUST", multiplier);
        }

        if (signals.has("VIS_EXPR_VALENCE_ALL")) {
            // The numeric average comes from the Data array as for the other signals, while the
            // block below also reads the string Signals member of the same last entry.
            visExprValence = (float) getSignalAverage(signals,"VIS_EXPR_VALENCE_ALL", multiplier);

            // stays empty when the signal string can not be read
            String valenceSignal = "";
            if(signals.has("VIS_EXPR_VALENCE_ALL")) {
                try {
                    // If this entry is not an array whose last object has a string "Signals"
                    // member, the exception is logged and the empty string is kept.
                    JSONArray valenceArray = signals.getJSONArray("VIS_EXPR_VALENCE_ALL");
                    JSONObject jsonObjValence = valenceArray.getJSONObject(valenceArray.length() - 1);
                    valenceSignal = jsonObjValence.getString("Signals");
                } catch (Exception e) {
                    AnuLogUtil.e(TAG, e);
                }
            }
            AnuLogUtil.d(TAG, "singal " + valenceSignal);
            visExprValenceStr = valenceSignal;
        }

        if (signals.has("WAIST_TO_HEIGHT")) {
            whr = (float) getSignalAverage(signals,"WAIST_TO_HEIGHT", multiplier);
        }
        if (signals.has("ABSI")) {
            absi = (float) getSignalAverage(signals,"ABSI", multiplier);
        }

        AnuLogUtil.d(TAG, "     SNR: " + snr);
        AnuLogUtil.d(TAG, "     Heart Rate: " + heartRate);
        AnuLogUtil.d(TAG, "     MSI: " + msi);
        AnuLogUtil.d(TAG, "     BP Systolic: " + bpSystolic);
        AnuLogUtil.d(TAG, "     BP Diastolic: " + bpDiastolic);
        AnuLogUtil.d(TAG, "     BP Stroke: " + bpStroke);
        AnuLogUtil.d(TAG, "     BP Heart Attack: " + bpHeartAttack);
        AnuLogUtil.d(TAG, "     Age: " + age);
        AnuLogUtil.d(TAG, "     Height: " + height);
        AnuLogUtil.d(TAG, "     Weight: " + weight);
        AnuLogUtil.d(TAG, "     Gender: " + gender);
        AnuLogUtil.d(TAG, "     Bmi: " + bmi);
        AnuLogUtil.d(TAG, "     Health Score: " + healthScore);
        AnuLogUtil.d(TAG, "     Covid-19 Score: " + covid19Score);
        AnuLogUtil.d(TAG, "     Waist to Height " + whr);
        AnuLogUtil.d(TAG, "     Body shape index " + absi);
    }

    @Override
    public String getJsonResult() {
        return jsonResult;
    }

    @Override
    public boolean isSnrGood() {
        // Returns false when no SNR was read (NaN) or when the SNR equals exactly one of the three
        // listed values. Any other number counts as good, including the 0 that an empty Data array
        // produces.
        return (!Float.isNaN(snr) &&
            snr != -100f &&
            snr != -90f &&
            snr != -91f);
    }

    @Override
    public int getResultIndex() {
        return resultIndex;
    }
    @Override
    public int getNumberOfResults() {
        return numberOfResults;
    }

    @Override
    public String getMeasurementID() {
        return measurementId;
    }

    @Override
    public int getHeartRate() {
        return heartRate;
    }

    @Override
    public float getSnr() {
        return snr;
    }

    @Override
    public float getMSI() {
        return msi;
    }

    @Override
    public int getBpSystolic() {
        return bpSystolic;
    }

    @Override
    public int  getBpDiastolic() {
        return bpDiastolic;
    }

    @Override
    public float getBpStroke() {
        return bpStroke;
    }

    @Override
    public float getBpHeartAttack() {
        return bpHeartAttack;
    }

    @Override
    public float getBpCvd() {
        return bpCvd;
    }

    @Override
    public float getBpPp() {
        return bpPp;
    }

    @Override
    public float getBpTau() {
        return bpTau;
    }

    @Override
    public float getBpRpp() {
        return bpRpp;
    }

    @Override
    public float getBpMap() {
        return bpMap;
    }

    @Override
    public float getBrBp() {
        return brBp;
    }

    @Override
    public int getAge() {
        return age;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public float getWeight() {
        return weight;
    }

    @Override
    public int getGender() {
        return gender;
    }

    @Override
    public float getVage() {
        return vage;
    }

    @Override
    public float getBmi() {
        return bmi;
    }

    @Override
    public float getBpConf() {
        return bpConf;
    }

    @Override
    public float getHealthScore() {
        return healthScore;
    }

    @Override
    public float getHrvSdnn() {
        return hrvSdnn;
    }

    @Override
    public float getIhbCount() {
        return ihbCount;
    }

    @Override
    public float getRiskScore() {
        return riskScore;
    }

    @Override
    public float getCovid19Score() {
        return covid19Score;
    }

    @Override
    public float getVitalScore() {
        return vitalScore;
    }

    @Override
    public float getPhysioScore() {
        return physioScore;
    }

    @Override
    public float getPhysicalScore() {
        return physicalScore;
    }

    @Override
    public float getMentalScore() {
        return mentalScore;
    }

    @Override
    public float getVisExprAnger() {
        return visExprAnger;
    }

    @Override
    public float getVisExprHappiness() {
        return visExprHappiness;
    }

    @Override
    public float getVisExprFear() {
        return visExprFear;
    }

    @Override
    public float getVisExprNeutral() {
        return visExprNeutral;
    }

    @Override
    public float getVisExprSadness() {
        return visExprSadness;
    }

    @Override
    public float getVisExprDisgust() {
        return visExprDisgust;
    }

    @Override
    public float getVisExprSurprise() {
        return visExprSurprise;
    }

    @Override
    public float getVisExprValence() {
        return visExprValence;
    }
    @Override
    public String getVisExprValenceStr() {
        return visExprValenceStr;
    }

    @Override
    public float getWHR() {
        return whr;
    }

    @Override
    public float getABSI() {
        return absi;
    }

    @Override
    public void setTempResultFilePath(String path){
        this.tempResultFilePath = path;
    }
    @Override
    public String getTempResultFilePath(){
        return this.tempResultFilePath;
    }

    /**
     * Must read values in exactly the order writeToParcel writes them, or every later field
     * shifts. tempResultFilePath is not read here, so it starts as null.
     */
    private AnalyzerResultImpl(Parcel in) {
        jsonResult  = in.readString();
        resultIndex = in.readInt();
        numberOfResults = in.readInt();
        measurementId = in.readString();
        heartRate  = in.readInt();
        snr  = in.readFloat();
        msi  = in.readFloat();
        bpSystolic  = in.readInt();
        bpDiastolic  = in.readInt();
        bpStroke  = in.readFloat();
        bpHeartAttack  = in.readFloat();
        bpCvd  = in.readFloat();
        bpPp  = in.readFloat();
        bpTau  = in.readFloat();
        bpRpp  = in.readFloat();
        bpMap  = in.readFloat();
        brBp  = in.readFloat();
        age  = in.readInt();
        height  = in.readFloat();
        weight  = in.readFloat();
        gender = in.readInt();
        vage  = in.readFloat();
        bmi  = in.readFloat();
        bpConf  = in.readFloat();
        healthScore  = in.readFloat();
        hrvSdnn  = in.readFloat();
        ihbCount  = in.readFloat();
        riskScore  = in.readFloat();
        vitalScore  = in.readFloat();
        physioScore  = in.readFloat();
        physicalScore  = in.readFloat();
        mentalScore  = in.readFloat();
        covid19Score  = in.readFloat();
        visExprAnger  = in.readFloat();
        visExprHappiness  = in.readFloat();
        visExprFear  = in.readFloat();
        visExprNeutral  = in.readFloat();
        visExprSadness  = in.readFloat();
        visExprDisgust  = in.readFloat();
        visExprSurprise  = in.readFloat();
        visExprValence  = in.readFloat();

        visExprValenceStr = in.readString();
        whr = in.readFloat();
        absi = in.readFloat();
    }

    /**
     * Android looks up this field by name to rebuild instances from a Parcel, so it must stay
     * public static final.
     */
    public static final Parcelable.Creator<AnalyzerResultImpl> CREATOR = new Parcelable.Creator<AnalyzerResultImpl>() {
        @Override
        public AnalyzerResultImpl createFromParcel(Parcel in) {
            return new AnalyzerResultImpl(in);
        }

        @Override
        public AnalyzerResultImpl[] newArray(int size) {
            return new AnalyzerResultImpl[size];
        }
    };

    /**
     * Averages the "Data" array of the last entry under the given signal key and divides the average by the multiplier.
     * @param jsonObject JSON object holding the signals
     * @param signalKey JSON signal key
     * @param multiplier divisor applied to the average
     * @return the scaled average, 0 when there is no data or the multiplier is not positive, NaN when the key is missing.
     */
    private double getSignalAverage(JSONObject jsonObject, String signalKey, double multiplier) {
        // Starts at 0, which is returned unchanged when no usable Data array is found or the
        // multiplier is zero or negative.
        double rawValue = 0;
        if(jsonObject.has(signalKey)) {
            JSONArray jsonArray = null;
            JSONObject signalValue = null;
            try {
                JSONArray signalArray = jsonObject.getJSONArray(signalKey);
                // Each pass overwrites jsonArray, so only the last entry's Data is averaged. If an
                // entry has no Data array, the exception ends the loop there and the Data of the
                // previous entry, if any, is used.
                for (int i = 0; i < signalArray.length(); i++) {
                    signalValue = signalArray.getJSONObject(i);
                    jsonArray = signalValue.getJSONArray("Data");
                }
            }catch (JSONException e){
                AnuLogUtil.e(TAG, e);
            }
            // Guards the divisions below: an empty array would divide by zero, and a multiplier of
            // 0 or less is not applied.
            if(jsonArray != null && jsonArray.length() > 0 && !(multiplier <= 0.0)) {
                try {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        rawValue += jsonArray.getDouble(j);
                    }
                }catch (Exception e){
                    AnuLogUtil.e(TAG, e);
                }
                // Mean first, then scaling: Data [70, 72, 74] with a Multiplier of 2 sums to 216,
                // averages to 72 and returns 36.
                rawValue /= (double) jsonArray.length();
                rawValue /= multiplier;
            }
        }
        else{
            // Every call in parseJson checks the key first, so parseJson never receives this NaN.
            rawValue = Double.NaN;
        }

        return rawValue;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings and primitives are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order defines the parcel layout and must match the Parcel constructor field
        // for field.
        parcel.writeString(jsonResult);
        parcel.writeInt(resultIndex);
        parcel.writeInt(numberOfResults);
        parcel.writeString(measurementId);
        parcel.writeInt(heartRate );
        parcel.writeFloat(snr );
        parcel.writeFloat(msi );
        parcel.writeInt(bpSystolic );
        parcel.writeInt(bpDiastolic );
        parcel.writeFloat(bpStroke );
        parcel.writeFloat(bpHeartAttack );
        parcel.writeFloat(bpCvd );
        parcel.writeFloat(bpPp);
        parcel.writeFloat(bpTau);
        parcel.writeFloat(bpRpp );
        parcel.writeFloat(bpMap );
        parcel.writeFloat(brBp);
        parcel.writeInt(age);
        parcel.writeFloat(height );
        parcel.writeFloat(weight );
        parcel.writeInt(gender);
        parcel.writeFloat(vage );
        parcel.writeFloat(bmi );
        parcel.writeFloat(bpConf );
        parcel.writeFloat(healthScore );
        parcel.writeFloat(hrvSdnn );
        parcel.writeFloat(ihbCount );
        parcel.writeFloat(riskScore );
        parcel.writeFloat(vitalScore );
        parcel.writeFloat(physioScore );
        parcel.writeFloat(physicalScore );
        parcel.writeFloat(mentalScore );
        parcel.writeFloat(covid19Score );
        parcel.writeFloat(visExprAnger );
        parcel.writeFloat(visExprHappiness );
        parcel.writeFloat(visExprFear );
        parcel.writeFloat(visExprNeutral );
        parcel.writeFloat(visExprSadness );
        parcel.writeFloat(visExprDisgust );
        parcel.writeFloat(visExprSurprise );
        parcel.writeFloat(visExprValence );
        parcel.writeString(visExprValenceStr );
        parcel.writeFloat(whr );
        parcel.writeFloat(absi );
    }
}
