/*
 * Settings page that wires each row to an action. A logo long-press wipes stored data and flags.
 * The guide, permission and company rows push new pages through the app feature, and two rows open
 * the measure-type and unit pickers. While attached, the fragment registers itself with the app as
 * a settings-changed callback, and each callback re-reads the two settings into their labels. The
 * version label shows the package version name followed by its code.
 */
package com.callarel.thermometer.page.about;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.callarel.thermcore.app.BaseFragment;
import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermcore.app.feature.ManagedContext;
import com.callarel.thermcore.app.ui.view.PageView;
import com.callarel.thermcore.db.DBManager;
import com.callarel.thermcore.util.SPUtils;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerApp;
import com.callarel.thermometer.ThermometerFeature;
import com.callarel.thermometer.page.home.UserGuideView;

/**
 * Implemented as Runnable so that the fragment itself can be the settings-changed callback; run
 * only refreshes the labels.
 */
public class AboutFragment extends BaseFragment implements Runnable {

    private TextView measureTypeView;
    private TextView temperatureUintView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_about;
    }

    @Override
    protected void onFinishInflated() {
        findViewById(R.id.about_logo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Deletes every database record and resets the DEV_CONNECTED and ARGMENT flags,
                // then shows a toast.
                DBManager.getInstance().deleteAllData();
                SPUtils.put(getContext(), "DEV_CONNECTED", false);
                SPUtils.put(getContext(), "ARGMENT", false);
                UiUtils.showToastText(getContext(), "已成功清楚所有测试数据！");
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        findViewById(R.id.about_user_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new page view; nothing is kept between taps.
                PageView pageView = new PageView(getContext());
                pageView.setBackgroundColor(getResources().getColor(R.color.color_f5f6f7));
                pageView.setPageContentView(new UserGuideView(getContext()));
                pageView.setPageTitle(getResources().getString(R.string.about_app_guide));
                ManagedContext.of(getContext()).queryFeature(ThermometerFeature.class).showPage(pageView);
            }
        });
        findViewById(R.id.about_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageView pageView = new PageView(getContext());
                pageView.setBackgroundColor(getResources().getColor(R.color.color_f5f6f7));
                WebView webView = new WebView(getContext());
                // Single-column layout with zoom and wide viewport turned off, so the bundled page
                // is laid out to the screen width.
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setSupportZoom(false);
                webView.getSettings().setUseWideViewPort(false);
                webView.getSettings().setBuiltInZoomControls(false);
                webView.setWebChromeClient(new WebChromeClient());
                // Loads a page bundled in the app's assets, not one from the network.
                webView.loadUrl("file:///android_asset/argment.html");
                pageView.setPageContentView(webView);
                pageView.setPageTitle(getResources().getString(R.string.about_app_des));
                ManagedContext.of(getContext()).queryFeature(ThermometerFeature.class).showPage(pageView);
            }
        });
        findViewById(R.id.about_callarel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageView pageView = new PageView(getContext());
                pageView.setBackgroundColor(getResources().getColor(R.color.color_f5f6f7));
                WebView webView = new WebView(getContext());
                // Returning false lets this WebView load clicked links itself instead of handing
                // them to another app.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                });
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setSupportZoom(false);
                webView.getSettings().setUseWideViewPort(false);
                webView.getSettings().setBuiltInZoomControls(false);
                webView.getSettings().setDefaultTextEncodingName("utf-8");
                webView.loadUrl("file:///android_asset/callarel.html");
                pageView.setPageContentView(webView);
                pageView.setPageTitle(getResources().getString(R.string.about_company));
                ManagedContext.of(getContext()).queryFeature(ThermometerFeature.class).showPage(pageView);
            }
        });
        findViewById(R.id.measure_type_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker saves its choice in its own onBack when the user leaves it.
                MeasureTypeSelectPageView pageView = new MeasureTypeSelectPageView(getContext());
                ManagedContext.of(getContext()).queryFeature(ThermometerFeature.class).showPage(pageView);
            }
        });
        findViewById(R.id.temp_unit_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TemperatureUnitSelectPageView pageView = new TemperatureUnitSelectPageView(getContext());
                ManagedContext.of(getContext()).queryFeature(ThermometerFeature.class).showPage(pageView);
            }
        });
        // These references must be set before the refreshUi call below, which writes into them.
        measureTypeView = findViewById(R.id.measure_type);
        temperatureUintView = findViewById(R.id.temp_show_unit);
        // Stays empty if the package lookup throws; otherwise it reads like "1.2(12)", the name
        // followed by the version code in brackets.
        String versionName = "";
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionName += "(" + packageInfo.versionCode + ")";
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.app_version)).setText(versionName);
        refreshUi();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the removal in onDetach, so the app stops calling this fragment once it is
        // detached.
        ThermometerApp.get().addAppSettingsChangedRunnable(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ThermometerApp.get().removeAppSettingsChangedRunnable(this);
    }

    @Override
    public void run() {
        refreshUi();
    }

    /**
     * Picks one string resource per setting from the app's current flags; for example,
     * R.string.temperature_unit_she is used when isSheTemperatureUnit is true.
     */
    private void refreshUi() {
        int stringId = ThermometerApp.get().isUserMeasureType() ? R.string.measure_type_user : R.string.measure_type_check;
        measureTypeView.setText(getContext().getResources().getString(stringId));

        stringId = ThermometerApp.get().isSheTemperatureUnit() ? R.string.temperature_unit_she : R.string.temperature_unit_hua;
        temperatureUintView.setText(getContext().getResources().getString(stringId));
    }
}
