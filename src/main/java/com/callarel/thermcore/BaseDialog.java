/*
 * A general-purpose dialog that inflates a fixed layout holding a title, a content container and
 * confirm/cancel buttons, and it sizes its window in the constructor. Callers customise it through
 * the setters, each of which looks up one view in that layout. Button clicks come back through
 * onClick, which routes to onConfirm or onCancel; both dismiss by default, so subclasses override
 * them to add behaviour.
 */
package com.callarel.thermcore;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.callarel.thermcore.app.common.UiUtils;

/**
 * description：通用dialog界面，带提示内容展示、确认和取消按钮
 */

public class BaseDialog extends Dialog implements View.OnClickListener{

    public BaseDialog(Context context) {
        super(context, R.style.custom_dailog);
        setContentView(R.layout.general__base_dialog_view);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Immersive mode plus hidden navigation keeps the system navigation bar from appearing
        // while the dialog is shown.
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Width comes from the overridable calcShowWidth. Because this runs inside the
        // constructor, an override sees its own subclass fields still uninitialised.
        lp.width = calcShowWidth();
        window.setAttributes(lp);

        // The dialog itself listens to both buttons, so onClick has to tell them apart by view id.
        findViewById(R.id.general__base_dailog_view__yes).setOnClickListener(this);
        findViewById(R.id.general__base_dailog_view__no).setOnClickListener(this);
    }

    public void setConfirmViewAttr(String text, @ColorInt int textColor, Drawable background){
        TextView yesTextView = findViewById(R.id.general__base_dailog_view__yes);
        yesTextView.setText(text);
        yesTextView.setTextColor(textColor);
        yesTextView.setBackground(background);
    }

    public void setCancelViewAttr(String text, @ColorInt int textColor, Drawable background){
        TextView cancelTextView = findViewById(R.id.general__base_dailog_view__no);
        cancelTextView.setText(text);
        cancelTextView.setTextColor(textColor);
        cancelTextView.setBackground(background);
    }

    public void setMainContentView(View contentView){
        setMainContentView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setMainContentView(View contentView, FrameLayout.LayoutParams layoutParams){
        FrameLayout mainContainer = findViewById(R.id.general__base_dailog_view__content);
        // Views are added, not replaced, so calling this twice stacks both views in the container.
        mainContainer.addView(contentView, layoutParams);
    }

    public void setTitle(String text){
        TextView titleTextView = findViewById(R.id.general__base_dailog_view__title);
        titleTextView.setText(text);
        // A null or empty title hides the title view entirely rather than leaving a blank row.
        titleTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setShowConfirmCancelBtns(boolean enabled){
        findViewById(R.id.general__base_dailog_view__btns)
            .setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.general__base_dailog_view__yes) {
            onConfirm();
        } else if (id == R.id.general__base_dailog_view__no) {
            onCancel();
        }
    }

    protected int calcShowWidth(){
        // The width is 85% of the screen width, rounded: a 1080-pixel-wide screen gives
        // round(918.0) = 918.
        return Math.round(UiUtils.getScreenWidth(getContext()) * 0.85F);
    }

    protected void onConfirm(){
        dismiss();
    }
    protected void onCancel(){
        dismiss();
    }
}
