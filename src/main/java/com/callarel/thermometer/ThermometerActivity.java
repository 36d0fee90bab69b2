/*
 * Hosts the main screen: a bottom tab bar that switches between the Home, History and About
 * fragments, with a PagesView on top for pushed pages. Home and History, and the database startup,
 * wait until both coarse location and storage-write permissions are granted. Until then only About
 * can be shown. Selecting tab 0 or 1 before that point stores the switch, asks for the
 * permissions, and replays the switch from initRunnable once they are granted.
 */
package com.callarel.thermometer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.callarel.thermcore.app.BaseActivity;
import com.callarel.thermcore.app.BaseFragment;
import com.callarel.thermcore.app.common.MainThread;
import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermcore.app.ui.view.PageView;
import com.callarel.thermcore.app.ui.view.PagesView;
import com.callarel.thermcore.db.DBManager;
import com.callarel.thermometer.page.BottomTabBar;
import com.callarel.thermometer.page.about.AboutFragment;
import com.callarel.thermometer.page.history.HistoryFragment;
import com.callarel.thermometer.page.home.HomeFragment;

import java.util.ArrayList;
import java.util.List;

public class ThermometerActivity extends BaseActivity implements BottomTabBar.SelectTabChangedListener, ThermometerFeature{
    private BottomTabBar bottomBar;
    private PagesView mPagesView;
    /**
     * Slots 0 and 1 stay null until initRunnable runs. Only slot 2 (About) exists from the start.
     */
    private BaseFragment[] mTabFragments;
    private FragmentManager mFm;

    private boolean initDone;

    private Runnable initRunnable;
    /**
     * Holds a tab switch that was asked for before init. initRunnable runs it once and then clears
     * it.
     */
    private Runnable runAfterPermissionDone;

    private int  gotoSelect = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thermometer);

        bottomBar = findViewById(R.id.therm_bottom_bar);
        mPagesView = findViewById(R.id.activity_therm__pages);
        bottomBar.setSelectTabChangedListener(this);

        mTabFragments = new BaseFragment[]{null, null, new AboutFragment()};
        mFm = getSupportFragmentManager();
        initDone = false;

        initRunnable = new Runnable() {
            @Override
            public void run() {
                initDone = true;
                // The database is started before the Home and History fragments are created.
                DBManager.startup(ThermometerActivity.this);

                mTabFragments[0] = new HomeFragment();
                mTabFragments[1] = new HistoryFragment();

                if(runAfterPermissionDone == null) {
                    bottomBar.setSelectTab(0);
                } else {
                    runAfterPermissionDone.run();
                    runAfterPermissionDone = null;
                }
            }
        };


        // If the permissions are already granted, this call has run initRunnable, which selected
        // tab 0. If not, About is shown and the user is not prompted yet.
        if(!checkPermission(false)) {
            bottomBar.setSelectTab(2);
        }
    }

    @Override
    public void onSelectTabChanged(final int oldIndex, final int newIndex) {

        // Tabs 0 and 1 have no fragment yet, so the switch is saved for later and the permission
        // prompt is shown instead of switching.
        if(!initDone && newIndex < 2) {
            runAfterPermissionDone = new Runnable() {
                @Override
                public void run() {
                    onSelectTabChanged(oldIndex, newIndex);
                }
            };
            checkPermission(true);

            return;
        }

        BaseFragment target = mTabFragments[newIndex];

        FragmentTransaction transaction = mFm.beginTransaction();
        // Before init the old slot may be a null Home or History entry, so the hide step is
        // skipped.
        if(oldIndex >= 0 && initDone) {
            BaseFragment old = mTabFragments[oldIndex];
            transaction.hide(old);
        }

        // A fragment is added the first time it is shown and only shown afterwards, so each tab
        // keeps its single instance.
        if(!target.isAdded()) {
            transaction.add(R.id.activity_therm__content, target).commit();
        } else {
            transaction.show(target).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the top pushed page first. The activity only closes when PagesView does not
        // handle it.
        if(mPagesView.onBack()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void requestBack() {
        onBackPressed();
    }

    @Override
    public void showPage(PageView page) {
        mPagesView.showPage(page);
    }

    /**
     * With both permissions granted this runs initRunnable at once and returns true. With alert
     * set, it requests only the missing permissions under request code 0. Otherwise it does
     * nothing and returns false.
     */
    private boolean checkPermission(boolean alert) {

        boolean isLocationPerssionDone = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean isWritePersmissionDone = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if(isLocationPerssionDone && isWritePersmissionDone) {
            initRunnable.run();
            return true;
        } else if (alert){
            List<String> permissionList = new ArrayList<>();
            if(!isWritePersmissionDone) {
                // 请求访问存储卡权限;
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if(!isLocationPerssionDone) {
                // 请求位置权限；
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 0);
            return false;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result must be granted for init to run. An empty result array counts as granted.
        if (grantResults != null) {
            boolean granted = true;
            for (int grantResult:grantResults) {
                granted &= (grantResult == PackageManager.PERMISSION_GRANTED);
            }

            if (granted) {
                // initRunnable is posted to run later on the main thread. It then replays the
                // pending tab switch, or selects Home if none is pending.
                MainThread.runLater(initRunnable);
                return;
            }
        }

        // The bar moved to the refused tab; About is what stays shown.
        bottomBar.setSelectTab(2);
        UiUtils.showToastText(this, "为了您更好的体验，请您开通相关权限！");
    }
}
