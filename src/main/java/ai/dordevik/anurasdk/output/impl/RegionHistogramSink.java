/*
 * Terminal sink that feeds a Render with the camera image and with per-region shapes and
 * histograms. It also reports packed histogram data and a light quality score to a listener.
 * Startup parameters from the configuration choose which face and regions to read, and runtime
 * booleans decide per frame what the renderer receives. Camera frames arrive through onFrame and
 * are always recycled here. Analysed results arrive separately through onFrameReceived, which
 * fills the region and histogram maps and pushes them on.
 */
package ai.dordevik.anurasdk.output.impl;

import ai.dordevik.anurasdk.config.Configuration;
import ai.dordevik.anurasdk.config.RenderingVideoSinkConfig;
import ai.dordevik.anurasdk.core.AnuraVideoFrame;
import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.core.RenderingVideoSink;
import ai.dordevik.anurasdk.core.RenderingVideoSinkListener;
import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.output.histogram.DcStatistics;
import ai.dordevik.anurasdk.output.histogram.HistogramProfiles;
import ai.dordevik.anurasdk.render.Render;
import ai.dordevik.anurasdk.utils.AnuLogUtil;
import ai.dordevik.dfx.Frame;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.opencv.core.Mat;
import org.opencv.core.Point;

public class RegionHistogramSink extends AbstractSink
        implements RenderingVideoSink, FrameAwareListener {
    private static final String TAG = "RegionHistogramSink";
    private Render render;
    private String faceRegion;
    /**
     * These maps keep entries across frames. onFrameReceived only adds or replaces, so a region
     * missing from a later frame keeps its last value until close() clears the maps.
     */
    private Map<Pair<String, String>, List<Point>> regionPolygons;
    private Map<Pair<String, String>, Point> regionCenters;
    private Set<String> regionFilter;
    private String histogramFace;
    private Map<Pair<String, String>, Mat> histograms;
    private List<String> histogramFilter;
    private RenderingVideoSinkConfig config;
    private RenderingVideoSinkListener listener;
    /**
     * Grown when needed and otherwise reused, so it may be longer than the current histogram count
     * and hold values from earlier frames at its end.
     */
    private float[] histogramData;
    private float[] centerCoords;

    public RegionHistogramSink(
            String name,
            Core core,
            VideoFormat format,
            String config,
            Render render,
            RenderingVideoSinkListener rVSListener) {
        super(name, core, format);
        this.render = render;
        this.config = new RenderingVideoSinkConfig(core.getContext(), config);
        regionPolygons = new LinkedHashMap<>();
        regionCenters = new LinkedHashMap<>();
        histograms = new LinkedHashMap<>();
        regionFilter = new HashSet<>();
        histogramFilter = new ArrayList<>();

        listener = rVSListener;

        AnuLogUtil.d(TAG, "handleStartUpConfiguration");
        faceRegion = this.config.getStartupParameter(RenderingVideoSinkConfig.StartupKey.REGION_FACE);

        regionFilter.addAll(splitFilter(this.config.getStartupParameter(RenderingVideoSinkConfig.StartupKey.REGION_FILTER)));

        histogramFace = this.config.getStartupParameter(RenderingVideoSinkConfig.StartupKey.HISTOGRAM_FACE);

        histogramFilter.addAll(splitFilter(this.config.getStartupParameter(RenderingVideoSinkConfig.StartupKey.HISTOGRAM_FILTER)));

    }

    /**
     * Splits on '#', so 'a#b' yields [a, b]. A filter holding '*' later means every region the
     * frame reports.
     */
    private List<String> splitFilter(String filterStr) {
        List<String> splits = new ArrayList<>();
        String[] filterParam = filterStr.split("#");
        if (filterParam.length > 0) {
            splits.addAll(Arrays.asList(filterParam));
        }
        return splits;
    }
    @Override
    public void onFrame(AnuraVideoFrame frame) {
        // The camera image goes to the renderer only when UPDATE_IMAGE is set. Either way the
        // frame goes back to the core, since this sink passes nothing further.
        if (config.getRuntimeParameterBoolean(RenderingVideoSinkConfig.RuntimeKey.UPDATE_IMAGE)) {
            render.updateFrame(frame);
        }
        core.recycleFrame(frame);
    }
    @Override
    @SneakyThrows
    public void close() {
        // super.close() only posts the session stop to the worker handler, so the renderer is
        // closed and the histogram Mats are released before that stop runs. @SneakyThrows lets
        // checked exceptions from these calls escape without a throws clause.
        super.close();
        render.close();
        regionCenters.clear();
        regionPolygons.clear();
        for (Mat value : histograms.values()) {
            value.release();
        }
        histograms.clear();
    }

    @Override
    public Configuration getConfiguration() {
        return config;
    }

    @Override
    public void onFrameReceived(Frame frame) {
        Collection<String> target = regionFilter.contains("*") ? frame.getRegionNames(faceRegion) : regionFilter;
        for (String region : target) {
            if (region.equals("18")) {
                continue;
            }
            if (frame.getRegionIntProperty(faceRegion, region, "draw") == 1) {
                List<Point> points = frame.getRegionPolygon(faceRegion, region);
                if (!points.isEmpty()) {
                    regionPolygons.put(Pair.create(faceRegion, region), points);
                    double x = 0;
                    double y = 0;
                    for (Point point : points) {
                        x += point.x;
                        y += point.y;
                    }
                    // The centre is the mean of the polygon's vertices, not its area centroid. For
                    // example, vertices (0,0), (4,0), (4,2) give (8/3, 2/3).
                    regionCenters.put(Pair.create(faceRegion, region), new Point(x / points.size(), y / points.size()));
                }
            }
        }

        target = histogramFilter.contains("*") ? frame.getRegionNames(histogramFace) : histogramFilter;
        for (String region : target) {
            if(region.equals("21"))
                continue;
            if(region.equals("23"))
                continue;
            // Regions without a histogram are skipped, and any earlier entry for them stays in the
            // map.
            Mat histogram = frame.getRegionHistogram(histogramFace, region);
            if (histogram != null) {
                histograms.put(Pair.create(histogramFace, region), histogram);
            }
        }
        // Each of the three flags is read on every frame; when a flag is off, the renderer
        // receives null instead of the map.
        if (config.getRuntimeParameterBoolean(RenderingVideoSinkConfig.RuntimeKey.UPDATE_REGIONS)) {
            render.updateRegions(regionPolygons);
        } else {
            render.updateRegions(null);
        }

        if (config.getRuntimeParameterBoolean(RenderingVideoSinkConfig.RuntimeKey.UPDATE_LINE)) {
            render.updateRegionCenter(regionCenters);
        } else {
            render.updateRegionCenter(null);
        }

        if (config.getRuntimeParameterBoolean(RenderingVideoSinkConfig.RuntimeKey.UPDATE_HISTOGRAM)) {
            render.updateHistograms(histograms);
        } else {
            render.updateHistograms(null);
        }

        // Both buffers are sized from the histogram count, reallocated when a later frame has more
        // histograms, and reused otherwise. Each histogram takes 32 floats and each centre takes 2.
        if(histogramData == null || histogramData.length < histograms.size() * 32)
        {
            histogramData = new float[histograms.size() * 32];
        }
        if(centerCoords == null || centerCoords.length < histograms.size() * 2){
            centerCoords = new float[histograms.size() * 2];
        }
        int sampleIndex = 0;
        // Slots follow the map's insertion order: histogram i fills floats 32i to 32i+31 and its
        // centre fills floats 2i and 2i+1. A centre is written only when a region with the same
        // face and name pair exists, which requires histogramFace to equal faceRegion; otherwise
        // that slot keeps its earlier value.
        for(Pair<String, String> faceHist : histograms.keySet()) {
            // System.arraycopy throws if the profile holds fewer than 32 floats.
            System.arraycopy(HistogramProfiles.normalizedRowProfile(histograms.get(faceHist)),
                    0,
                    histogramData,
                    sampleIndex * 32,
                    32);
            if(regionCenters.containsKey(faceHist)){
                int index = sampleIndex * 2;
                centerCoords[index] = (float)regionCenters.get(faceHist).x;
                centerCoords[index + 1] = (float)regionCenters.get(faceHist).y;
            }
            sampleIndex++;
        }

        if(listener != null) {
            listener.onHistogramReceived(centerCoords, histogramData);
            Mat histogram = frame.getRegionHistogram("slow:1", "23");
            DcStatistics dcStatistics = null;
            if(histogram != null){
                dcStatistics = new DcStatistics(histogram);
            }

            // No score is reported when that histogram is absent.
            if(dcStatistics != null){
                // Light quality: weighted mix of green-channel statistics
                float brightnessScore = HistogramProfiles.linearScore(-25f, -5f, -1f, Math.abs(255f - dcStatistics.getGreenDC() - 135f));
                float deviationScore = HistogramProfiles.linearScore(-0.12f, -0.04f, -1f, Math.abs(dcStatistics.getDeviationG() - 0.165f));
                float entropyScore = HistogramProfiles.linearScore(-0.375f, -0.2f, -1f, Math.abs(dcStatistics.getEntropyG() - 4.275f));
                float overExpositionScore = HistogramProfiles.linearScore(-0.05f, 0f, -1f, dcStatistics.getOverExpoG() / 100f);
                float fusion = (0.3f * brightnessScore + 0.2f * deviationScore + 0.2f * entropyScore + 0.1f * overExpositionScore) / 0.9f;
                listener.onLightQualityScore(dcStatistics, fusion);
            }

        }
    }
}
