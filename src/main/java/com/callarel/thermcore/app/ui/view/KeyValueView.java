/*
 * A two-text row that shows a key label and its value, inflated from a layout with key and value
 * ids. Each setter writes text, colour or size straight to one of the two TextViews and the view
 * keeps no other state, so the setters can be called in any order after construction.
 */
package com.callarel.thermcore.app.ui.view;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callarel.thermcore.R;

public class KeyValueView extends FrameLayout {

  private final TextView keyView;
  private final TextView valueView;

  public KeyValueView(Context context) {
    this(context, null);
  }

  public KeyValueView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public KeyValueView(Context context, AttributeSet attrs, int defStyle) {
    this(context, attrs, defStyle, 0);
  }

  /**
   * The shorter constructors all route here with zero style values; this four-argument FrameLayout
   * constructor requires API level 21 or higher.
   */
  public KeyValueView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    inflate(context, R.layout.general__keyvalue_view, this);

    keyView = findViewById(R.id.key);
    valueView = findViewById(R.id.value);
  }

  public void setKeyViewAttr(int color, float textSize, int unit) {
    // unit is a TypedValue complex unit such as COMPLEX_UNIT_SP, and it decides how textSize is
    // scaled.
    keyView.setTextSize(unit, textSize);
    keyView.setTextColor(color);
  }

  public void setKeyViewAttr(int color, String key) {
    keyView.setTextColor(color);
    keyView.setText(key);
  }

  public void setValueViewAttr(int color, float textSize, int unit) {
    valueView.setTextSize(unit, textSize);
    valueView.setTextColor(color);
  }

  public void setKeyValue(String key, String value) {
    keyView.setText(key);
    valueView.setText(value);
  }

  public void setValueViewAttr(int color, String value) {
    valueView.setTextColor(color);
    valueView.setText(value);
  }

  public void setKey(String key) {
    keyView.setText(key);
  }

  public void setValue(String value) {
    valueView.setText(value);
  }

  public void setValue(Spanned value) {
    valueView.setText(value);
  }

  public void setShowValueView(boolean show) {
    // INVISIBLE keeps the value's space in the layout, so the key does not move when the value is
    // hidden.
    valueView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }

}
