/*
 * Declares the back and show-page navigation calls. ThermometerActivity implements them by
 * forwarding both to its PagesView.
 */
package com.callarel.thermometer;

import com.callarel.thermcore.app.feature.Feature;
import com.callarel.thermcore.app.ui.view.PageView;

public interface ThermometerFeature extends Feature {
    public void requestBack();

    public void showPage(PageView page);
}
