package com.callarel.thermcore.app.feature;

/**
 * Description：标记一个接口为feature类型
 */
public interface Feature {
}
