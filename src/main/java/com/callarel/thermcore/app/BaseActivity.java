/*
 * Base activity that sets up a full-screen, keep-screen-on window and keeps a FeatureSet so
 * features can be registered with and looked up from the activity. Global and local registration
 * both go to the same per-activity set, so here they behave identically. BaseFragment instances
 * that implement Feature attach themselves through registerFeature.
 */
package com.callarel.thermcore.app;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.callarel.thermcore.app.feature.Feature;
import com.callarel.thermcore.app.feature.FeatureSet;
import com.callarel.thermcore.app.feature.ManagedContextBase;

/**
 * Description：应用Activity基类，自带Feature管理能力
 */
public abstract class BaseActivity extends FragmentActivity
        implements ManagedContextBase{

    private final FeatureSet mFeatureSet = new FeatureSet();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window attributes are changed before super.onCreate and before any content is set.
        // requestWindowFeature in particular must run before content is added, or the framework
        // throws.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 将该类自身注册到自己的FeatureSet中
        if (this instanceof Feature){
            registerFeature((Feature)this);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T queryFeature(Class<T> featureType) {
        // A null type returns null without touching the set. The raw cast lets any Class<T> reach
        // FeatureSet, which matches by isAssignableFrom, so asking for a shared interface returns
        // the most recently registered implementer.
        return featureType == null ? null : (T) mFeatureSet.queryFeature((Class) featureType);
    }

    @Override
    public boolean registerGlobalFeature(Feature feature) {
        return mFeatureSet.registerFeature(feature);
    }

    @Override
    public boolean unregisterGlobalFeature(Feature feature) {
        return mFeatureSet.unregisterFeature(feature);
    }

    @Override
    public boolean registerFeature(Feature feature) {
        return mFeatureSet.registerFeature(feature);
    }

    @Override
    public boolean unregisterFeature(Feature feature) {
        return mFeatureSet.unregisterFeature(feature);
    }
}
