/*
 * A vertical page with a title, a back control and an extra view from an inflated layout, with a
 * content view appended below them. The page swallows clicks on itself and reports through onBack
 * whether it consumed a back request; PagesView calls onBack before removing the page and wires
 * the back control to its own handler.
 */
package com.callarel.thermcore.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarel.thermcore.R;

public class PageView extends LinearLayout {

  public PageView(Context context) {
    this(context, null);
  }

  public PageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setBackgroundColor(Color.GRAY);
    setOrientation(LinearLayout.VERTICAL);

    inflate(context, R.layout.general__page_view, this);

    // Intercept clicks from users so clicks are not passed to the views below
    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) { }
    });
  }

  public void setPageTitle(String title) {
    TextView titleView = findViewById(R.id.general__page_view__title);
    titleView.setText(title);
  }

  public void setPageContentView(View view) {
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    // Appended after the inflated children, so the content sits below them; calling this again
    // stacks another view underneath.
    addView(view, getChildCount(), params);
  }

  public void setOnBackViewClickListener(View.OnClickListener onClickListener) {
    View backView = findViewById(R.id.general__page_view__back);
    backView.setOnClickListener(onClickListener);
  }

  /**
   * Looked up on each call rather than cached, like the title and back views.
   */
  protected TextView getExtraView() {
    return findViewById(R.id.general__page_view__extra);
  }

  // By default a page doesn't handle back itself; subclasses may override this
  // and return true to keep the page shown.
  public boolean onBack() {
    return false;
  }
}
