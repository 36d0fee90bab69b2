/*
 * Mutable holder for one measurement record. The id, start time and record unit are fixed at
 * construction. The total time, high and low temperatures and temperature count have setters, so
 * they can be updated after the record is created.
 */
package com.callarel.thermcore.bean;

/**
 * One measurement record (a row of the measure mark table).
 */
public class RNMeasureMark {
    private long id;
    private long startTime;
    private long totalTime;
    private float highTemp;
    private float lowTemp;
    private int tempNum;
    private int recordUnit;

    /**
     * Arguments follow the field order. highTemp comes before lowTemp, and both are floats, so
     * passing them swapped still compiles.
     */
    public RNMeasureMark(long id, long startTime, long totalTime, float highTemp, float lowTemp,
                         int tempNum, int recordUnit) {
        this.id = id;
        this.startTime = startTime;
        this.totalTime = totalTime;
        this.highTemp = highTemp;
        this.lowTemp = lowTemp;
        this.tempNum = tempNum;
        this.recordUnit = recordUnit;
    }

    public long getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    /**
     * Only this field and the temperature fields have setters; the id, start time and record unit
     * stay as constructed.
     */
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public float getHighTemp() {
        return highTemp;
    }

    public void setHighTemp(float highTemp) {
        this.highTemp = highTemp;
    }

    public float getLowTemp() {
        return lowTemp;
    }

    public void setLowTemp(float lowTemp) {
        this.lowTemp = lowTemp;
    }

    public int getTempNum() {
        return tempNum;
    }

    public void setTempNum(int tempNum) {
        this.tempNum = tempNum;
    }

    public int getRecordUnit() {
        return recordUnit;
    }
}
