/*
 * Live measurement page: once laid out it subscribes to the thermometer's temperature
 * notifications, shows the target and ambient readings, feeds accepted readings into a
 * TempMeasureCache, and draws a scrolling chart read back from the database by the cache's mark
 * id. Each notification checks whether the two readings differ by more than the allowed offset; if
 * so a blinking animation runs and recording pauses, otherwise recording resumes. Measurement ends
 * through doStop, reached from the stop confirmation, a disconnect event, or a low-power event;
 * doStop sets enSureBack, after which onBack stops holding the page open. Power and connection
 * listeners follow window attach and detach, and the page is the cache's callback that redraws the
 * chart.
 */
package com.callarel.thermometer.page.home;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.callarel.thermcore.app.common.MainThread;
import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermcore.app.feature.ManagedContext;
import com.callarel.thermcore.app.ui.view.KeyValueView;
import com.callarel.thermcore.app.ui.view.PageView;
import com.callarel.thermcore.bean.RNTemperature;
import com.callarel.thermcore.bean.RecordPointAttr;
import com.callarel.thermcore.db.DBManager;
import com.callarel.thermcore.util.RNBLEConst;
import com.callarel.thermcore.util.RNBleUtil;
import com.callarel.thermcore.util.RNPrint;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerApp;
import com.callarel.thermometer.ThermometerFeature;
import com.callarel.thermometer.page.common.RNLowPowerDialog;
import com.callarel.thermometer.page.common.TempChartGroup;
import com.callarel.thermometer.page.common.TempMeasureCache;
import com.callarel.thermometer.page.common.TempWarnView;
import com.callarel.thermometer.page.common.YesNoDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MeasurePageView extends PageView implements Runnable {

    /**
     * Unit captured once at construction; true selects ℃ for the tips label and value formatting,
     * so later unit changes do not affect an open page.
     */
    private final boolean isTempUnitSheshidu;

    /**
     * Range attributes for the chosen record type; rpMin seeds the cache and the chart reads the
     * whole object through getRecordPointAttr.
     */
    private final RecordPointAttr mRPAttr;
    private TextView curTempView;
    private KeyValueView powerView, envTempView;
    private Chronometer chronometer;
    private final TempChartGroup chartGroup;
    private final TempMeasureCache cache;

    /**
     * Set to true only in doStop; until then onBack consumes the back press and asks for
     * confirmation, and the power listener may still stop the measurement.
     */
    private boolean enSureBack = false;
    /**
     * Readings reach the cache only while this is true; it starts false, so the first reading is
     * recorded only after animateStop has run for it.
     */
    private boolean mStartRecord;

    private final Runnable animateRunnable;
    /**
     * True while the blink loop is scheduled; animateStart uses it to avoid starting a second
     * loop.
     */
    private boolean animateWork;
    private TempWarnView tempWarnView;
    /**
     * Registered as the power-changed listener while attached; see the body for when it ends the
     * measurement.
     */
    private final Runnable devPowerRunnable;

    private BleConnectStatusListener bleConnListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(final String mac, int status) {
            // 32: 设备已断开
            if (status == 32) {
                // Stops sampling before leaving so no notification arrives after the page is gone;
                // the toast is posted separately.
                doStop();
                ManagedContext.of(getContext()).queryFeature(ThermometerFeature.class).requestBack();
                MainThread.runLater(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.showToastText(getContext(), "设备" + mac + "已经断开！", Toast.LENGTH_LONG);
                    }
                });
            }
        }
    };

    public MeasurePageView(Context context, int recordType) {
        super(context);
        setPageTitle(context.getString(R.string.temp_measure));
        setPageContentView(LayoutInflater.from(context).inflate(R.layout.view_measure_page, null));
        isTempUnitSheshidu = ThermometerApp.get().isSheTemperatureUnit();
        curTempView = findViewById(R.id.curTemp);
        powerView = findViewById(R.id.measure_dev_power);
        envTempView = findViewById(R.id.measure_temp_env);
        chronometer = findViewById(R.id.measure_total_time);
        tempWarnView = findViewById(R.id.measure_temp_high_warning);
        // The start time row shows the wall-clock time at construction, which is slightly before
        // begin actually starts the chronometer.
        initKeyValueView(powerView, R.string.device_dev_power, ThermometerApp.get().getEarPhoneManager().getBleDevPowerText());
        initKeyValueView(envTempView, R.string.temp_env, "--");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        initKeyValueView((KeyValueView) findViewById(R.id.measure_start_time), R.string.measure_startTime, sdf.format(new Date(System.currentTimeMillis())));
        mRPAttr = RNBleUtil.getRecordPointAttr(recordType, 0, isTempUnitSheshidu);
        chartGroup = newTempChartGroup(getContext());
        chartGroup.setAutoScroll(true);
        FrameLayout chartParent = findViewById(R.id.measure__chart_group);
        chartParent.addView(chartGroup, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The cache is created after the chart group, so the chart's query callback may run while
        // this field is still null, which queryTemperatureForDraw checks.
        cache = new TempMeasureCache(mRPAttr.rpMin, this);
        // The warning view takes the chart's top padding as its parent height.
        tempWarnView.setParentHeight(chartGroup.getPaddingTop());
        animateRunnable = new Runnable() {
            @Override
            public void run() {
                // Current value and the ambient row's value blink together: the ambient value is
                // shown exactly when the current value is visible.
                curTempView.setVisibility(curTempView.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                envTempView.setShowValueView(curTempView.getVisibility() == VISIBLE);
                if (animateWork) {
                    // Reschedules itself every 500 ms only while animateWork holds; animateStop
                    // also cancels any pending run.
                    MainThread.runLater(animateRunnable, 500);
                }
            }
        };
        // Notifications start only after the first draw, so the chart and views are laid out
        // before readings arrive.
        UiUtils.runAfterDraw(this, new Runnable() {
            @Override
            public void run() {
                begin();
            }
        });
        devPowerRunnable = new Runnable() {
            @Override
            public void run() {
                int power = ThermometerApp.get().getEarPhoneManager().getBleDevPower();
                // Negative power readings are ignored, and enSureBack keeps the low-power dialog
                // from appearing again after the measurement has stopped.
                if (power >= 0 && power < RNBLEConst.LOW_POWER && !enSureBack) {
                    doStop();
                    RNLowPowerDialog dialog = new RNLowPowerDialog(getContext());
                    dialog.setMessage(getContext().getString(R.string.low_power_measure_end));
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Leaving the page is deferred through MainThread.runLater so it runs
                            // after the dismiss callback returns.
                            MainThread.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    ManagedContext.of(getContext()).queryFeature(ThermometerFeature.class).requestBack();
                                }
                            });
                        }
                    });
                    dialog.show();
                }
                // The power text is refreshed on every change, whether or not the measurement was
                // stopped above.
                powerView.setValue(ThermometerApp.get().getEarPhoneManager().getBleDevPowerText());
            }
        };
        getExtraView().setVisibility(VISIBLE);
        getExtraView().setText("停止");
        getExtraView().setBackground(getContext().getDrawable(R.drawable.drawable_btn));
        // The title-bar button follows the same path as the back key.
        getExtraView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });
        TextView tips = findViewById(R.id.temp_target_tips);
        String text = "(" + (isTempUnitSheshidu ? "℃" : "°F") + ")";
        tips.setText(getContext().getResources().getString(R.string.temp_target) + text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThermometerApp.get().getEarPhoneManager().addRNBleDevPowerChangedListener(devPowerRunnable);
        ThermometerApp.get().getEarPhoneManager().addRNBleDevConnectListener(bleConnListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThermometerApp.get().getEarPhoneManager().removeRNBleDevPowerChangedListener(devPowerRunnable);
        ThermometerApp.get().getEarPhoneManager().removeRNBleDevConnectListener(bleConnListener);
    }

    @Override
    public boolean onBack() {
        if (!enSureBack) {
            stop();
        }
        return !enSureBack;
    }

    @Override
    public void run() {
        chartGroup.invalidateLineChart();
    }

    private void initKeyValueView(KeyValueView kv, int key, String value) {
        kv.setKeyValue(getResources().getString(key), value);
        kv.setValueViewAttr(getResources().getColor(R.color.color_172641), 12, TypedValue.COMPLEX_UNIT_SP);
        kv.setKeyViewAttr(getResources().getColor(R.color.color_73172641), 15, TypedValue.COMPLEX_UNIT_SP);
    }

    private TempChartGroup newTempChartGroup(Context context) {
        return new TempChartGroup(context) {
            @Override
            protected long getVBeginTime() {
                // Returns the current time on each call, keeping the visible window anchored at
                // now.
                return System.currentTimeMillis();
            }

            @Override
            protected RecordPointAttr getRecordPointAttr() {
                return mRPAttr;
            }

            @Override
            protected List<RNTemperature> queryTemperatureForDraw(long beginTime, long endTime) {
                // cache 在构造过程中可能尚未创建
                long markId = cache != null ? cache.getMeasureMarkID() : -1;
                // A negative mark id means no measurement mark exists yet, so there is nothing to
                // draw.
                if (markId < 0) {
                    return null;
                }
                return DBManager.getInstance().queryTemperature(beginTime, endTime, markId);
            }
        };
    }

    private void begin() {
        // Cache and chronometer start before the subscription, so the first reading finds the
        // cache ready.
        cache.workStart();
        chronometer.start();
        ThermometerApp.get().getEarPhoneManager().openTemperatureCharacteNotify(new BleNotifyResponse() {
            @Override
            public void onNotify(UUID service, UUID characterUUID, byte[] value) {
                // Empty or null payloads are skipped entirely.
                if (value != null && value.length > 0) {
                    // Index 0 is the target reading and index 1 the ambient one, matching
                    // showTempValue's curTemp and envTemp.
                    float tempArray[] = RNBleUtil.analyzeTemperatureByBleRawData(value);
                    if (ThermometerApp.get().isUserMeasureType()) {
                        // In user measure mode the target gets 0.4 added before the offset check,
                        // recording and display.
                        tempArray[0] += 0.4f;
                    }
                    // 如果两个温度相差超过 4
                    boolean tip = Float.compare(Math.abs(tempArray[1] - tempArray[0]), RNBLEConst.ENV_TARGET_TMEP_OFFSET) > 0;
                    // With the offset of 4 from the comment above, target 36.5 and ambient 31.0
                    // differ by 5.5, so the blink starts and recording pauses; with ambient 34.0
                    // the gap is 2.5, so recording resumes.
                    if (tip) {
                        animateStart();
                    } else {
                        animateStop();
                    }
                    // mStartRecord was just set by animateStart or animateStop, so only readings
                    // within the offset are cached.
                    if (mStartRecord) cache.addTemperature(tempArray[0]);
                    Log.e("HUA", "analyzeTemperatureByBleRawData: " + tempArray[0] + " " + tempArray[1]);
                    showTempValue(tempArray[0], tempArray[1]);
                }
            }

            @Override
            public void onResponse(int code) {

            }
        });
    }

    private void stop() {
        // Nothing stops unless the user confirms; cancelling leaves the measurement running.
        YesNoDialog dialog = new YesNoDialog(getContext()) {
            @Override
            protected void onConfirm() {
                super.onConfirm();
                doStop();
                ManagedContext.of(getContext()).queryFeature(ThermometerFeature.class).requestBack();
            }
        };
        dialog.setMessage("确认要停止测试吗？");
        dialog.show();
    }

    private void doStop() {
        // Stops the cache, timer, notifications and animation, then sets enSureBack so onBack and
        // the power listener stop reacting.
        cache.workStop();
        chronometer.stop();
        ThermometerApp.get().getEarPhoneManager().closeTemperatureCharacteNotify(new BleUnnotifyResponse() {
            @Override
            public void onResponse(int code) {
                RNPrint.print("closeTemperatureCharacteNotify", Integer.toString(code));
            }
        });
        animateStop();
        enSureBack = true;
    }

    private void animateStart() {
        // Guard keeps a single blink loop scheduled.
        if (animateWork) return;
        animateWork = true;
        // Recording pauses for as long as the blink runs.
        mStartRecord = false;
        MainThread.run(animateRunnable);
    }

    private void animateStop() {
        animateWork = false;
        mStartRecord = true;
        MainThread.cancel(animateRunnable);
        // Restores both values to visible, since the blink may have stopped while they were
        // hidden.
        envTempView.setShowValueView(true);
        curTempView.setVisibility(VISIBLE);
    }

    private void showTempValue(final float curTemp, final float envTemp) {
        // All view updates go through MainThread.run.
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                Log.e("HUA", "openTemperatureCharacteNotify: " + curTemp);
                tempWarnView.setValue(curTemp, envTemp);
                // The target is shown only when it is within the offset of the ambient reading and
                // the ambient value lies in the inclusive range from ENV_TMEP_LOW to
                // ENV_TMEP_HIGH; otherwise the placeholder appears.
                boolean enabled = (Float.compare(Math.abs(envTemp - curTemp), RNBLEConst.ENV_TARGET_TMEP_OFFSET) <= 0)
                        && (Float.compare(envTemp, RNBLEConst.ENV_TMEP_LOW) >= 0 && Float.compare(envTemp, RNBLEConst.ENV_TMEP_HIGH) <= 0);
                if (enabled) {
                    /* 在环境温度 < 5℃ 或者 > 40℃,不测量更新初始温度 */
                    curTempView.setText(RNBleUtil.getShowTempValue(curTemp, isTempUnitSheshidu));
                    curTempView.setTextColor(RNBleUtil.getShowTempColor(curTemp));
                } else {
                    curTempView.setText("---");
                }
                // A negative ambient reading shows the placeholder instead of a value.
                if (Float.compare(envTemp, 0) < 0) {
                    envTempView.setValue("---");
                } else {
                    envTempView.setValueViewAttr(RNBleUtil.getShowTempColor(envTemp), RNBleUtil.showBeautyTempValueWithUnit(envTemp, isTempUnitSheshidu));
                }
                // Pulses only while recording and not blinking: the value shrinks to 0.6 over 150
                // ms, then an overshoot animation brings it back to full size.
                if (!animateWork && mStartRecord && curTempView.getVisibility() == VISIBLE) {
                    curTempView.clearAnimation();
                    UiUtils.scaleView(curTempView, 1.0f, 0.6f, 1.0f, 0.6f, 150, true, new Runnable() {
                        @Override
                        public void run() {
                            curTempView.clearAnimation();
                            // Scales about the view's center, matching the shrink step.
                            ScaleAnimation anim = new ScaleAnimation(0.6f, 1, 0.6f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            anim.setDuration(150);
                            anim.setFillAfter(true);
                            anim.setInterpolator(new OvershootInterpolator(2));
                            curTempView.startAnimation(anim);
                        }
                    });
                }
            }
        });
    }
}
