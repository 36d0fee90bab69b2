/*
 * One temperature reading paired with a millisecond epoch timestamp; the one-argument constructor
 * stamps it with the current time.
 */
package com.callarel.thermcore.bean;

public class RNTemperature {
    public long time;
    public float value;

    public RNTemperature(float value) {
        this(value, System.currentTimeMillis());
    }

    public RNTemperature(float value, long time) {
        super();
        this.time = time;
        this.value = value;
    }
}
