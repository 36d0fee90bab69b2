/*
 * Bundle of record-point settings. The constructor takes the unit count before the type, which is
 * the reverse of the field order.
 */
package com.callarel.thermcore.bean;

/**
 * RecordPoint所能携带的所有参数。
 */
public class RecordPointAttr {
    public int rpMin;
    public int rpType;
    public int rpShowUnitCount;
    public boolean unitSheshidu;

    public RecordPointAttr(int min, int unitCount,
                           int type, boolean unitSheshidu) {
        this.rpMin = min;
        this.rpType = type;
        this.rpShowUnitCount = unitCount;
        this.unitSheshidu = unitSheshidu;
    }
}
