/*
 * Cancellable message dialog that has its own OK button instead of BaseDialog's confirm and cancel
 * buttons; OK only dismisses it.
 */
package com.callarel.thermometer.page.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.callarel.thermcore.BaseDialog;
import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermometer.R;

public class RNLowPowerDialog extends BaseDialog
{
    public RNLowPowerDialog(Context context)
    {
        super(context);
        setMainContentView(LayoutInflater.from(context).inflate(R.layout.dialog_lowpower, null));
        setCancelable(true);
        findViewById(R.id.dialog_main_content).setBackgroundResource(R.drawable.drawable_white_rect_corner);
        setShowConfirmCancelBtns(false);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }

    /**
     * Looks the message view up on every call. It can be called right after construction because
     * the content is inflated in the constructor.
     */
    public void setMessage(String message)
    {
        TextView messageView = findViewById(R.id.message);
        messageView.setText(message);
    }

    @Override
    protected int calcShowWidth()
    {
        // 80% of the screen width, rounded.
        return Math.round(UiUtils.getScreenWidth(getContext()) * 0.8f);
    }
}
