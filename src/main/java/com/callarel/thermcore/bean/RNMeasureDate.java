/*
 * Plain record of a date string with a count and a temperature; the two-argument constructor
 * leaves id at 0 and temperature at 0.0.
 */
package com.callarel.thermcore.bean;

public class RNMeasureDate {
    public long id;
    public String date;
    public int count;
    public float temperature;

    public RNMeasureDate(String date, int count) {
        this.date = date;
        this.count = count;
    }

    public RNMeasureDate(long id, String date, int count, float temperature) {
        super();
        this.id = id;
        this.date = date;
        this.count = count;
        this.temperature = temperature;
    }
}
