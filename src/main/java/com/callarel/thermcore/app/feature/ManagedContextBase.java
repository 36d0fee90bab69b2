package com.callarel.thermcore.app.feature;

/**
 * Description：一个组件服务管理器，支持以类型的方式查询/注册组件
 */
public interface ManagedContextBase {
    /** 按照泛型类型查找对应的Feature实例，如果没有注册到，返回null */
    <T> T queryFeature(Class<T> featureType);

    /**
     * 注册一个全局feature
     *
     * @return 注册成功则返回true，如果已存在该类型则返回false
     */
    boolean registerGlobalFeature(Feature feature);
    /**
     * 反注册一个全局feature
     *
     * @return 注销成功则返回true，找不到对应类型组件则返回false
     */
    boolean unregisterGlobalFeature(Feature feature);

    /**
     * 注册一个本地feature
     *
     * @return 注册成功则返回true，如果已存在该类型则返回false
     */
    boolean registerFeature(Feature feature);

    /**
     * 反注册一个本地feature
     *
     * @return 注销成功则返回true，找不到对应类型组件则返回false
     */
    boolean unregisterFeature(Feature feature);
}
