/*
 * A non-cancellable confirm/cancel dialog showing one message in a white rounded box, sized to a
 * fraction of the screen width.
 */
package com.callarel.thermometer.page.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.callarel.thermcore.BaseDialog;
import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermometer.R;

public class YesNoDialog extends BaseDialog {
    public YesNoDialog(Context context) {
        super(context);

        View root = LayoutInflater.from(context).inflate(R.layout.dialog_yse_no, null);
        setMainContentView(root);
        setCancelable(false);
        setConfirmViewAttr(context.getString(R.string.general_ok), Color.WHITE,
                context.getDrawable(R.drawable.drawable_btn));
        setCancelViewAttr(context.getString(R.string.general_cancel), Color.BLACK,
                context.getDrawable(R.drawable.drawable_btn2));
        findViewById(R.id.dialog_main_content).setBackgroundResource(R.drawable.drawable_white_rect_corner);
        setShowConfirmCancelBtns(true);
    }

    /**
     * Works any time after construction, because the layout is inflated in the constructor.
     */
    public void setMessage(String message) {
        ((TextView) findViewById(R.id.message)).setText(message);
    }

    @Override
    protected int calcShowWidth() {
        // Golden-ratio width: a 1080 px screen gives 667 px.
        return Math.round(UiUtils.getScreenWidth(getContext()) * 0.618f);
    }
}
