/*
 * A dialog whose window is stretched to the screen size each time content is set. Every
 * setContentView overload calls the superclass first and then setAttr, which centres the window,
 * takes width and height from UiUtils screen measurements and clears the margins.
 */
package com.callarel.thermcore.app.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.callarel.thermcore.app.common.UiUtils;

public class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context) {
        this(context, 0);
    }

    public FullScreenDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setAttr();
    }

    public void setContentView(View view) {
        super.setContentView(view);
        setAttr();
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setAttr();
    }

    private void setAttr() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = UiUtils.getScreenWidth(getContext());
        lp.height = UiUtils.getScreenHeight(getContext());
        lp.horizontalMargin = 0;
        lp.verticalMargin = 0;
        // Changed attributes only take effect once they are written back to the window.
        window.setAttributes(lp);
    }

}
