/*
 * A labelled value field that inflates a layout holding a key label, a value text view and a
 * description, then forwards setters to those children. Callers first use one of the init
 * overloads to set key, value, hint and description visibility, then update the value through
 * setValue or read it back with getValue.
 */
package com.callarel.thermcore.app.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callarel.thermcore.R;

public class ComplexTextView extends FrameLayout {

    private TextView mValueView;

    private TextView mKeyView;

    private TextView mDescription;

    public ComplexTextView(Context context) {
        this(context, null);
    }

    public ComplexTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComplexTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.complex_text_view, this);
        mValueView = findViewById(R.id.complex_textedit_view__value);
        mKeyView = findViewById(R.id.complex_textedit_view__key);
        mDescription = findViewById(R.id.tv_description);
    }

    public void init(String key, String defaultValue, String hint) {
        mKeyView.setText(key);
        // TextUtils.isEmpty is true for null as well as an empty string, so a null default is
        // shown as empty text and the hint appears instead.
        if (TextUtils.isEmpty(defaultValue)) {
            defaultValue = "";
        }
        mValueView.setText(defaultValue);
        mValueView.setHint(hint);
        mDescription.setVisibility(GONE);
    }

    public void init(String key, String defaultValue, String hint, boolean description) {
        mKeyView.setText(key);
        if (TextUtils.isEmpty(defaultValue)) {
            defaultValue = "";
        }
        mValueView.setText(defaultValue);
        mValueView.setHint(hint);
        mDescription.setVisibility(GONE);
    }

    /**
     * Only this overload makes the description visible; the other two init overloads hide it.
     */
    public void init(String key, String defaultValue, String hint, String description) {
        mKeyView.setText(key);
        if (TextUtils.isEmpty(defaultValue)) {
            defaultValue = "";
        }
        mValueView.setText(defaultValue);
        mValueView.setHint(hint);
        mDescription.setVisibility(VISIBLE);
        mDescription.setText(description);
    }

    public void setValue(String value) {
        // Null or empty values are ignored and the previous text stays, so setValue cannot clear
        // the field; init with an empty default does.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        mValueView.setText(value);
    }

    public void setValue(String value, int color) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        mValueView.setText(value);
        mValueView.setTextColor(color);
    }

    public void setShowValueView(boolean show) {
        // INVISIBLE rather than GONE keeps the value's space in the layout, so the row does not
        // shift when it is toggled.
        mValueView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTextEditFilters(InputFilter[] filters) {
        mValueView.setFilters(filters);
    }

    public void setTextEditInputType(int type) {
        mValueView.setInputType(type);
    }

    public void setTextEditDigits(String digits) {
        // Replaces the key listener so that typing only accepts characters listed in digits.
        mValueView.setKeyListener(DigitsKeyListener.getInstance(digits));
    }

    public void setTextEditEnable(boolean enabled) {
        mValueView.setEnabled(enabled);
    }

    public String getValue() {
        return mValueView.getEditableText().toString();
    }

    public String getKey() {
        return mKeyView.getText().toString();
    }

    public void setValueViewVisibility(int visibility) {
        mValueView.setVisibility(visibility);
    }

}
