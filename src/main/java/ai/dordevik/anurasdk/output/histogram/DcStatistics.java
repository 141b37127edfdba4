/*
 * Turns a three-channel histogram, one bin per row in column 0, into per-channel exposure
 * statistics exposed through DCResult. The constructor splits the Mat into B, G and R columns and
 * checks that their lengths match. It takes each channel's total and level-weighted mean, then
 * hands both to channelStatistics for relative deviation and entropy. It also sums the top fifteen
 * bins as an over-exposure percentage. Everything is computed once in the constructor; the getters
 * only return stored fields, and valid tells whether they were filled.
 */
package ai.dordevik.anurasdk.output.histogram;

import ai.dordevik.anurasdk.output.format.MessageUtils;
import ai.dordevik.anurasdk.utils.DCResult;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;

public class DcStatistics implements DCResult {
    /**
     * 255 minus the channel's histogram mean.
     */
    private float redDC;
    private float greenDC;
    private float blueDC;

    /**
     * Standard deviation of the bin levels divided by the mean.
     */
    private float deviationR;
    private float deviationG;
    private float deviationB;

    /**
     * Natural-log entropy of the bin shares plus ln(128/mean).
     */
    private float entropyR;
    private float entropyG;
    private float entropyB;

    /**
     * Share of the total count in the fifteen highest bins, as a percentage.
     */
    private float overExpoR;
    private float overExpoG;
    private float overExpoB;

    /**
     * False when the input is null or the channel lengths differ; in that case every statistic
     * stays 0.
     */
    private boolean valid;

    /**
     * dcMat must have at least three channels in B, G, R order; with fewer, channels.get throws
     * before any check runs.
     */
    public DcStatistics(Mat dcMat) {
        //Check input integrity
        if (dcMat == null) {
            // Returns before any field is set, so all statistics keep their default 0.
            valid = false;
            return;
        }

        List<Mat> channels = new ArrayList<>();
        Core.split(dcMat, channels);

        Mat b = channels.get(0);
        Mat g = channels.get(1);
        Mat r = channels.get(2);

        // Mismatched bin counts leave the object invalid, with every statistic at 0.
        if (r.rows() != g.rows() || g.rows() != b.rows() || r.rows() != b.rows()) {
            valid = false;
            return;
        }

        // The sum of all bins is the divisor for the mean, the bin shares and the percentages; a
        // zero total yields NaN or Infinity through float division, not an exception.
        float redPixelCount = (float) Core.sumElems(r).val[0];
        float greenPixelCount = (float) Core.sumElems(g).val[0];
        float bluePixelCount = (float) Core.sumElems(b).val[0];

        float redACC = 0;
        float blueACC = 0;
        float greenACC = 0;


        // The mean weights each bin by its level, over every row. The pixel count
        // above includes every row.
        for (int i = 0; i < r.rows(); i++) {
            float red = (float) r.get(i, 0)[0];
            float green = (float) g.get(i, 0)[0];
            float blue = (float) b.get(i, 0)[0];

            redACC += red * i;
            greenACC += green * i;
            blueACC += blue * i;
        }

        // Example: if all of a channel's counts sit in bin 200, ACC is 200·n and the total is n,
        // so the mean is 200.
        float redMean = redACC / redPixelCount;
        float greenMean = greenACC / greenPixelCount;
        float blueMean = blueACC / bluePixelCount;

        Pair<Float, Float> redStatistics = channelStatistics(r, redMean, redPixelCount);
        Pair<Float, Float> greenStatistics = channelStatistics(g, greenMean, greenPixelCount);
        Pair<Float, Float> blueStatistics = channelStatistics(b, blueMean, bluePixelCount);

        float overExpoR = 0;
        // Adds bins rows-1 down to rows-15; with 256 rows that is bins 241 through 255.
        for (int i = 1; i < 16; i++) {
            overExpoR += (float) r.get(r.rows() - i, 0)[0];
        }
        overExpoR = overExpoR / redPixelCount * 100;
        float overExpoG = 0;
        for (int i = 1; i < 16; i++) {
            overExpoG += (float) g.get(g.rows() - i, 0)[0];
        }
        overExpoG = overExpoG / greenPixelCount * 100;
        float overExpoB = 0;
        for (int i = 1; i < 16; i++) {
            // Blue's sum stays raw here and is turned into a percentage when it is stored in its
            // field.
            overExpoB += (float) b.get(b.rows() - i, 0)[0];
        }

        // DC measures the mean down from level 255: a mean of 200 gives 55.
        float redDC = 255 - redMean;
        float greenDC = 255 - greenMean;
        float blueDC = 255 - blueMean;

        //Set the result into class fields
        this.redDC = redDC;
        this.greenDC = greenDC;
        this.blueDC = blueDC;

        this.deviationR = redStatistics.first;
        this.entropyR = redStatistics.second;
        this.overExpoR = overExpoR;

        this.deviationG = greenStatistics.first;
        this.entropyG = greenStatistics.second;
        this.overExpoG = overExpoG;

        this.deviationB = blueStatistics.first;
        this.entropyB = blueStatistics.second;
        this.overExpoB = overExpoB / bluePixelCount * 100;
        this.valid = true;
    }

    /**
     * pix is each bin's share of the total; deviation accumulates the variance about the given
     * mean, weighted by that share.
     */
    private Pair<Float, Float> channelStatistics(Mat mat, float mean, float pixCount) {
        float entropy = 0;
        float deviation = 0;
        for (int i = 0; i < mat.rows(); i++) {
            float pix = (float) mat.get(i, 0)[0] / pixCount;
            deviation += Math.pow(i - mean, 2) * pix;
            // Empty bins are skipped because 0·ln 0 would give NaN.
            if (pix != 0) {
                entropy -= pix * Math.log(pix);
            }
        }
        // Square root over mean gives a relative spread; a mean of 0 makes it Infinity or NaN.
        deviation = (float) (Math.sqrt(deviation) / mean);
        // Adds zero when the mean is exactly 128. The pair is returned as (deviation, entropy).
        entropy += (float) Math.log(128 / mean);
        return new Pair<>(deviation, entropy);
    }

    @Override
    public float getBlueDC() {
        return blueDC;
    }

    /**
     * Returns the blue DC value, the same as getBlueDC.
     */
    @Override
    public float getBrightness() {
        return blueDC;
    }

    @Override
    public float getDeviationB() {
        return deviationB;
    }

    @Override
    public float getDeviationG() {
        return deviationG;
    }

    @Override
    public float getDeviationR() {
        return deviationR;
    }

    @Override
    public float getEntropyB() {
        return entropyB;
    }

    @Override
    public float getEntropyG() {
        return entropyG;
    }

    @Override
    public float getEntropyR() {
        return entropyR;
    }

    @Override
    public float getGreenDC() {
        return greenDC;
    }

    @Override
    public float getOverExpoB() {
        return overExpoB;
    }

    @Override
    public float getOverExpoG() {
        return overExpoG;
    }

    @Override
    public float getOverExpoR() {
        return overExpoR;
    }

    @Override
    public float getRedDC() {
        return redDC;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        // Deviation fields print in R, B, G order, unlike the other groups.
        StringBuilder builder = MessageUtils.startBuilder("DCResult{redDC=").append(redDC).
        append(", greenDC=").
        append(greenDC).
        append(", blueDC=").
        append(blueDC).
        append(", sDeviationR=").
        append(deviationR).
        append(", sDeviationB=").
        append(deviationB).
        append(", sDeviationG=").
        append(deviationG).
        append(", entropyR=").
        append(entropyR).
        append(", entropyG=").
        append(entropyG).
        append(", entropyB=").
        append(entropyB).
        append(", overExpoR=").
        append(overExpoR).
        append(", overExpoG=").
        append(overExpoG).
        append(", overExpoB=").
        append(overExpoB).
        append('}');
        return builder.toString();
    }
}
