/*
 * Holds a chart segment's position index and its horizontal and vertical unit counts, stored
 * exactly as passed to the constructor.
 */
package com.callarel.thermcore.app.ui.view.linechart;

/**
 * 折线图每个片段所能显示的必要信息
 */
public class LineChartSegmentAttr {
    public int mIndex;
    public int mHorUnitNum;
    public int mVerUnitNum;

    public LineChartSegmentAttr(int index, int horUnitNum, int verUnitNum) {
        mIndex = index;
        mHorUnitNum = horUnitNum;
        mVerUnitNum = verUnitNum;
    }
}
