package com.galviren.library.domain;

import java.io.Serializable;

/**
 * One measured vital sign: its value, the range its chart shows (min, max) and its normal range
 * (minLimit, maxLimit). Travels inside VitalsExamResult, so it is Serializable.
 */
public class VitalsMeasure implements Serializable {

    private VitalsMeasureType type;
    private float min;
    private float max;
    private float minLimit;
    private float maxLimit;
    private float data;

    public VitalsMeasure(VitalsMeasureType type, float min, float max, float minLimit, float maxLimit, float data) {
        this.type = type;
        this.min = min;
        this.max = max;
        this.minLimit = minLimit;
        this.maxLimit = maxLimit;
        this.data = data;
    }

    public VitalsMeasure(float data, VitalsMeasureType type) {
        this.data = data;
        this.type = type;
    }

    public VitalsMeasureType getType() {
        return type;
    }

    public float getData() {
        return data;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public float getMinLimit() {
        return minLimit;
    }

    public float getMaxLimit() {
        return maxLimit;
    }

    public void setMaxLimit(float maxLimit) {
        this.maxLimit = maxLimit;
    }
}
