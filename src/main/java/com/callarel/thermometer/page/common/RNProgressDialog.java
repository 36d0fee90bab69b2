/*
 * Blocking progress dialog: it is not cancellable and has no buttons, so the code that shows it
 * must dismiss it, as DevConnListView does in its connect callbacks.
 */
package com.callarel.thermometer.page.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.callarel.thermcore.BaseDialog;
import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermometer.R;

public class RNProgressDialog extends BaseDialog
{
    public RNProgressDialog(Context context)
    {
        super(context);
        setMainContentView(LayoutInflater.from(context).inflate(R.layout.dialog_progress, null));
        setCancelable(false);
        findViewById(R.id.dialog_main_content).setBackgroundResource(R.drawable.drawable_white_rect_corner);
        setShowConfirmCancelBtns(false);
    }


    public void setMessage(String message)
    {
        TextView messageView = findViewById(R.id.message);
        messageView.setText(message);
    }

    @Override
    protected int calcShowWidth()
    {
        // 61.8% of the screen width, rounded: 1080 px gives 667 px.
        return Math.round(UiUtils.getScreenWidth(getContext()) * 0.618f);
    }
}
