/*
 * A stack of PageView screens: showPage pushes a page on top with a fly-in animation, and onBack
 * or the page's back control pops the top page with a fly-out. The container hides once the last
 * page is removed, and every child must be a PageView because hidePage casts the top child.
 */
package com.callarel.thermcore.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.callarel.thermcore.app.common.UiUtils;

public class PagesView extends FrameLayout implements View.OnClickListener {

  public PagesView(Context context) {
    this(context, null);
  }

  public PagesView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PagesView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setBackgroundColor(Color.TRANSPARENT);
  }

  public void showPage(PageView pageView) {
    pageView.setOnBackViewClickListener(this);

    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    addView(pageView, getChildCount(), lp);

    UiUtils.flyViewInFromRight(pageView, new Runnable() {
      public void run() {
        // Runs after the animation, so the page beneath stays visible while the new one slides
        // over it.
        if (getChildCount() >= 2) {
          getChildAt(getChildCount() - 2).setVisibility(View.INVISIBLE);
        }
      }
    });

    setVisibility(View.VISIBLE);
  }

  public boolean onBack() {
    // Returns true whenever a page exists, even when the top page handled back itself and stayed.
    if (getChildCount() > 0) {
      hidePage();
      return true;
    }    

    return false;
  }

  @Override
  public void onClick(View view) {
    onBack();
  }

  private void hidePage() {
    final PageView pageView = (PageView) getChildAt(getChildCount() - 1);

    // If the page handles back itself, leave it in place.
    if (pageView.onBack()) {
      return;
    }

    if (getChildCount() >= 2) {
      // The page beneath is revealed before the fly-out, so it shows through as the top page
      // slides away.
      getChildAt(getChildCount() - 2).setVisibility(View.VISIBLE);
    }

    UiUtils.flyViewOutToRight(pageView, new Runnable() {
      public void run() {
        removeViewInLayout(pageView);

        if (getChildCount() == 0) {
          setVisibility(View.INVISIBLE);
        }
      }
    });
  }

}
