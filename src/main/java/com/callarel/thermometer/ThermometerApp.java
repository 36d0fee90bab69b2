/*
 * The application singleton: keeps the EarPhoneManager and the two saved preferences, measure type
 * and temperature unit. Each setter updates the in-memory field, saves it under its preference
 * key, and then runs every registered settings listener in the order they were registered, on the
 * caller's thread.
 */
package com.callarel.thermometer;

import com.callarel.thermcore.app.feature.ManagedApp;
import com.callarel.thermcore.util.SPUtils;
import com.callarel.thermometer.manager.EarPhoneManager;

import java.util.LinkedList;
import java.util.List;

public class ThermometerApp extends ManagedApp {

    /**
     * Set in onCreate, so get() returns null until the application has been created.
     */
    private static volatile ThermometerApp app;

    private EarPhoneManager earPhoneManager;
    private boolean isUserMeasureType;
    private boolean isSheTemperatureUnit;

    private List<Runnable> appSettingsChangedRunnable;

    @Override
    public void onCreate() {
        super.onCreate();

        app = this;

        earPhoneManager = new EarPhoneManager(this);

        // Both preferences default to true when nothing has been saved yet.
        isUserMeasureType = (boolean) SPUtils.get(this, "MEASURE_TYPE", true);
        isSheTemperatureUnit = (boolean) SPUtils.get(this, "TEMPERATURE_UNIT", true);
        appSettingsChangedRunnable = new LinkedList<>();
    }

    @Override
    protected void onForegroundInit() {

    }

    @Override
    protected void onBackgroundInit() {

    }

    /**
     * Adding the same Runnable twice is ignored. New listeners go at the end, which sets the order
     * in which they run.
     */
    public void addAppSettingsChangedRunnable(Runnable action) {
        if (this.appSettingsChangedRunnable.contains(action)) {
            return;
        }
        this.appSettingsChangedRunnable.add(this.appSettingsChangedRunnable.size(), action);
    }

    /**
     * Removing a Runnable that was never added does nothing.
     */
    public void removeAppSettingsChangedRunnable(Runnable action) {
        if (!this.appSettingsChangedRunnable.contains(action)) {
            return;
        }
        this.appSettingsChangedRunnable.remove(action);
    }

    public void setUserMeasureType(boolean isUserMeasureType) {
        this.isUserMeasureType = isUserMeasureType;
        SPUtils.put(this, "MEASURE_TYPE", isUserMeasureType);
        this.notifyAppSettingsChanged();
    }

    public void setTemperatureUnit(boolean isSheTemperatureUnit) {
        this.isSheTemperatureUnit = isSheTemperatureUnit;
        SPUtils.put(this, "TEMPERATURE_UNIT", isSheTemperatureUnit);
        this.notifyAppSettingsChanged();
    }

    /**
     * A listener must not add or remove listeners while it runs, because the for-each iterator
     * over the LinkedList would then throw ConcurrentModificationException.
     */
    private void notifyAppSettingsChanged(){
        for (Runnable runnable : this.appSettingsChangedRunnable) {
            runnable.run();
        }
    }

    public boolean isUserMeasureType(){
        return isUserMeasureType;
    }

    public boolean isSheTemperatureUnit(){
        return isSheTemperatureUnit;
    }


    public static ThermometerApp get() {
        return app;
    }

    public EarPhoneManager getEarPhoneManager() {
        return earPhoneManager;
    }
}
