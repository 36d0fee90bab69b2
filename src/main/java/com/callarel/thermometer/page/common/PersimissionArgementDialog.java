/*
 * Modal dialog that shows a bundled HTML agreement in a WebView with agree and disagree buttons.
 * It is 80% of the screen width and 61.8% of the screen height, and the back key cannot cancel it.
 * The class does not override what the two buttons do.
 */
package com.callarel.thermometer.page.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.callarel.thermcore.BaseDialog;
import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermometer.R;

public class PersimissionArgementDialog extends BaseDialog
{
    public PersimissionArgementDialog(Context context)
    {
        super(context);

        // The height is written into the window's layout params: on a 2000 px tall screen,
        // round(2000 * 0.618) = 1236 px.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.height = calcShowHeight();
        setTitle(context.getResources().getString(R.string.about_app_des));
        setMainContentView(LayoutInflater.from(context).inflate(R.layout.dialog_persimisson_argemnt, null));
        // Back cannot close it, so the user has to press one of the two buttons.
        setCancelable(false);
        setConfirmViewAttr(context.getString(R.string.general_agree), Color.WHITE, context.getDrawable(R.drawable.drawable_btn));
        setCancelViewAttr(context.getString(R.string.general_not_agree), Color.BLACK, context.getDrawable(R.drawable.drawable_btn2));
        findViewById(R.id.dialog_main_content).setBackgroundResource(R.drawable.drawable_white_rect_corner);
        setShowConfirmCancelBtns(true);


        WebView conent = findViewById(R.id.conent);
        // Loads argment.html from the app's assets folder.
        conent.loadUrl("file:///android_asset/argment.html");
        // Single-column layout, overview mode and disabled zoom keep the text fitted to the dialog
        // width without pinch zoom.
        conent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        conent.getSettings().setLoadWithOverviewMode(true);
        conent.getSettings().setSupportZoom(false);
        conent.getSettings().setUseWideViewPort(false);
        conent.getSettings().setBuiltInZoomControls(false);
    }

    @Override
    protected int calcShowWidth()
    {
        // 80% of the screen width, rounded; a 1080 px screen gives 864 px.
        return Math.round(UiUtils.getScreenWidth(getContext()) * 0.8f);
    }


    private int calcShowHeight()
    {
        return Math.round(UiUtils.getScreenHeight(getContext()) * 0.618f);
    }
}
