/*
 * Template fragment: subclasses supply a layout id and a hook that runs once the view exists and
 * the host activity is created. When the host is a BaseActivity and the fragment itself implements
 * Feature, it registers on attach and unregisters on detach. That way it can be queried from the
 * activity only while attached.
 */
package com.callarel.thermcore.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.callarel.thermcore.app.feature.Feature;

/**
 * Description：Fragment模版基类
 */
public abstract class BaseFragment extends Fragment {

    private View contentView;
    protected FragmentManager fragmentManager;
    private Context context;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager is preferred; the parent manager is used only if the child
        // one comes back null.
        fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        contentView = inflater.inflate(getLayoutResId(), container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so findViewById already works inside
        // onFinishInflated.
        onFinishInflated();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof BaseActivity) {
            if (this instanceof Feature){
                ((BaseActivity)context).registerFeature((Feature) this);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (context instanceof BaseActivity) {
            if (this instanceof Feature){
                ((BaseActivity)context).unregisterFeature((Feature) this);
            }
        }
    }

    protected <T extends View> T findViewById(int id){
        // Only valid after onCreateView has stored contentView. Before that it is null, and this
        // call throws NullPointerException.
        return contentView.findViewById(id);
    }

    protected abstract int getLayoutResId();

    protected abstract void onFinishInflated();
}
