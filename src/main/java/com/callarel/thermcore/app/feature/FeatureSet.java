/*
 * Keeps a newest-first list of Feature instances and finds one by type. Every method is
 * synchronized on the set.
 */
package com.callarel.thermcore.app.feature;

import java.util.LinkedList;

/**
 * Description：一组feature集合
 */
public class FeatureSet {

    private final LinkedList<Feature> mFeatureList = new LinkedList<>();

    /** 查询feature 集合中是否包含传入类型，如果有直接返回该实例 */
    public final synchronized Feature queryFeature(Class<? extends Feature> featureType){
        // 线性查找
        if (featureType == null) {
            return null;
        }
        for (Feature feature : mFeatureList) {
            // isAssignableFrom matches subclasses and implemented interfaces, and registration
            // adds at the front, so the newest match wins. Registering A and then B, both
            // implementing I, makes queryFeature(I) return B.
            if (featureType.isAssignableFrom(feature.getClass())) {
                return feature;
            }
        }

        return null;
    }

    /** 注册组件，如果已存在该类型组件则忽略， 返回值代表是否成功加入列表 */
    public final synchronized boolean registerFeature(Feature feature) {
        if (feature == null) {
            return false;
        }
        // Removing the instance first lets re-registering it succeed and move it to the front,
        // instead of being rejected as its own duplicate.
        mFeatureList.remove(feature);
        for (Feature existFeature : mFeatureList) {
            // Duplicates are judged by exact runtime class, so a subclass instance and its
            // superclass instance can both be registered.
            if (existFeature.getClass() == feature.getClass()) {
                // 如果存在相同类型的feature，该feature无效
                return false;
            }
        }
        mFeatureList.addFirst(feature);
        return true;
    }

    /** 注销组件，注销成功返回true */
    public final synchronized boolean unregisterFeature(Feature feature) {
        if (feature == null) {
            // Null counts as a successful unregister.
            return true;
        }
        return mFeatureList.remove(feature);
    }

    public final synchronized void clear() {
        mFeatureList.clear();
    }
}
