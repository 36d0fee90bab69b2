/*
 * Frame that inflates a progress layout and keeps its text view, so callers can set the message
 * and, optionally, the message color.
 */
package com.callarel.thermometer.page.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callarel.thermometer.R;

public class RNProgressBar extends FrameLayout
{
    private TextView messageView;

    public RNProgressBar(@NonNull Context context)
    {
        this(context, null);
    }

    public RNProgressBar(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * The text view is looked up once here and kept for both setMessage overloads.
     */
    public RNProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_progressbar, this);
        messageView = findViewById(R.id.text);
    }

    public void setMessage(String message)
    {
        messageView.setText(message);
    }

    /**
     * color is a packed ARGB color int, not a resource id.
     */
    public void setMessage(String message, int color)
    {
        messageView.setText(message);
        messageView.setTextColor(color);
    }
}
