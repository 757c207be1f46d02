/*
 * A mutable bean, filled through setters and read by DenormalizedDataPointEncoder, which sends
 * each field under its own key. The times are longs that the tests compare with epoch
 * milliseconds; a one-hour point has end = start + 3600000.
 */
package com.sytevio.model.datapoints;

/** One data point: a value of a data point type over the time [start, end). */
public class DenormalizedDataPoint {

    private String dataPointType;
    private double actualValue;
    private long startTime;
    /**
     * Exclusive, so a point covers times from start up to but not including end.
     */
    private long endTime;
    private long lastUpdatedTime;

    public String getDataPointType() {
        return dataPointType;
    }

    public void setDataPointType(String dataPointType) {
        this.dataPointType = dataPointType;
    }

    public double getActualValue() {
        return actualValue;
    }

    public void setActualValue(double actualValue) {
        this.actualValue = actualValue;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }
}
