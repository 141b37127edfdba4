/*
 * Reduces a histogram Mat to a 32-point profile whose peak is 1, and maps a scaled value onto a
 * clamped 0–5 linear score.
 */
package ai.dordevik.anurasdk.output.histogram;

import org.opencv.core.Mat;

public class HistogramProfiles {

    public static float[] normalizedRowProfile(Mat histBins) {
        // Rows form 32 runs of rows/32; leftover rows are ignored. Below 32 rows, each average is
        // 0/0 = NaN, maxBin stays 0, and every output is 0.
        int numBins = histBins.rows() / 32;
        float[] bins = new float[32];
        float maxBin = 0;
        for (int i = 0; i < 32; i++) {
            float sumBin = 0;
            for (int j = 0; j < numBins; ++j) {
                double[] hBuff = histBins.get(numBins * i + j, 0);
                // Reads element 1, so the Mat needs at least two channels.
                sumBin += hBuff[1];
            }
            sumBin /= numBins;
            if (sumBin > maxBin) {
                maxBin = sumBin;
            }
            bins[i] = sumBin;
        }
        float[] normBins = new float[32];
        for (int i = 0; i < 32; ++i) {
            normBins[i] = maxBin > 0 ? bins[i] / maxBin : 0;
        }
        return normBins;
    }

    /**
     * Example: min 10, max 30, actual 0.5, max4Score 40 gives 20 and a score of 2.5.
     */
    public static float linearScore(float min, float max, float actual, float max4Score) {
        float actual4Score = actual * max4Score;
        if (actual4Score <= min) {
            return 0f;
        }
        else if (actual4Score >= max) {
            return 5f;
        }
        return (5f * (actual4Score - min)) / (max - min);
    }
}
