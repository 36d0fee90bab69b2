/*
 * Shows the splash screen and holds the user there until the privacy agreement has been accepted
 * once. Acceptance is saved as a boolean under "ARGMENT", so later launches go straight to
 * ThermometerActivity. If the user cancels, only a toast appears, and tapping the splash opens the
 * dialog again.
 */
package com.callarel.thermometer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.callarel.thermcore.app.BaseActivity;
import com.callarel.thermcore.app.common.MainThread;
import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermcore.util.SPUtils;
import com.callarel.thermometer.page.common.PersimissionArgementDialog;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // After cancelling, this tap listener is the only way to bring the dialog back.
        findViewById(R.id.splash_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkArgment();
            }
        });

        checkArgment();
    }

    /**
     * Delayed 800 ms; finish() keeps the splash out of the back stack. Taps on the splash no longer
     * check again, so the main screen starts once.
     */
    private void goHome() {
        findViewById(R.id.splash_content).setOnClickListener(null);
        MainThread.runLater(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, ThermometerActivity.class);
                startActivity(intent);
                finish();
            }
        }, 800);
    }

    private void checkArgment() {
        // The default is false, so on a first launch the dialog is always shown.
        boolean agreed = (boolean) SPUtils.get(this, "ARGMENT", false);
        if (agreed) {
            goHome();
        } else {
            new PersimissionArgementDialog(this) {
                @Override
                protected void onCancel() {
                    super.onCancel();
                    UiUtils.showToastText(getContext(), "请您仔细阅读隐私条款！");
                }

                @Override
                protected void onConfirm() {
                    super.onConfirm();
                    // The choice is saved before navigating, so the next launch skips the dialog.
                    SPUtils.put(getContext(), "ARGMENT", true);
                    goHome();
                }
            }.show();
        }
    }
}
