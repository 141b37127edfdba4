package ai.dordevik.anurasdk.utils;

/**
 * Per-channel light figures of a histogram: means (DC), deviation, entropy and over-exposure.
 */
public interface DCResult {
    float getRedDC();

    float getGreenDC();

    float getBlueDC();

    float getBrightness();

    float getDeviationR();

    float getDeviationG();

    float getDeviationB();

    float getEntropyR();

    float getEntropyG();

    float getEntropyB();

    float getOverExpoR();

    float getOverExpoG();

    float getOverExpoB();

    boolean isValid();
}
