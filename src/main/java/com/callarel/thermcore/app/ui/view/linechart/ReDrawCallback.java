/*
 * Lets a chart segment ask its host to redraw the given rectangle.
 */
package com.callarel.thermcore.app.ui.view.linechart;

import android.graphics.Rect;

/**
 * 内容重绘回调 接口
 */

public interface ReDrawCallback {
    public void requestDraw(Rect area);
}
