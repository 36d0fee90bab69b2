/*
 * Resolves any Context to two ManagedContextBase sources: a local one found by unwrapping
 * ContextWrapper layers, and a global one taken from the application context. Feature queries try
 * the local source first. Either source may be null.
 */
package com.callarel.thermcore.app.feature;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Description：从任意Context（Activity、包着Activity的ContextThemeWrapper、Application）
 * 找到对应的ManagedContextBase，查询feature时先查本地（Activity），查不到再查全局（ManagedApp）
 */
public final class ManagedContext {

    private final ManagedContextBase mLocal;
    private final ManagedContextBase mGlobal;

    private ManagedContext(ManagedContextBase local, ManagedContextBase global) {
        mLocal = local;
        mGlobal = global;
    }

    /** 沿getBaseContext()向内查找最近的ManagedContextBase，全局部分取自Application */
    public static ManagedContext of(Context context) {
        Context base = context;
        // The loop stops at the first ManagedContextBase, or at a Context that is not a
        // ContextWrapper and so cannot be unwrapped further.
        while (!(base instanceof ManagedContextBase) && base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        Context app = context.getApplicationContext();
        return new ManagedContext(
                base instanceof ManagedContextBase ? (ManagedContextBase) base : null,
                app instanceof ManagedContextBase ? (ManagedContextBase) app : null);
    }

    /** 按类型查找feature，本地没有时查全局，都没有返回null */
    public <T> T queryFeature(Class<T> featureType) {
        T feature = mLocal == null ? null : mLocal.queryFeature(featureType);
        // When local and global are the same object, as when the context is the application
        // itself, the second query is skipped because it would only repeat the first.
        if (feature == null && mGlobal != null && mGlobal != mLocal) {
            feature = mGlobal.queryFeature(featureType);
        }
        return feature;
    }
}
