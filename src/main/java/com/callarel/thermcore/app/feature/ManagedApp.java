/*
 * Application base class that splits start-up into a synchronous foreground step in onCreate and a
 * background step started by runBackgroundInit. The background step runs onBackgroundInit on an
 * AsyncTask. When that finishes, the pre-ready queue runs on the main thread and the on-ready
 * queue is drained in a later main-thread post. Readiness means the task has reached FINISHED, so
 * nothing counts as ready until runBackgroundInit has been called and completed. One FeatureSet
 * serves both global and local registration.
 */
package com.callarel.thermcore.app.feature;

import android.app.Application;
import android.os.AsyncTask;

import com.callarel.thermcore.app.common.MainThread;

import java.util.LinkedList;

/**
 * Description：App基类
 */
public abstract class ManagedApp extends Application
        implements ManagedContextBase {

    /**
     * Null until runBackgroundInit is called, and every readiness check treats null as not ready.
     */
    private InitTask mInitTask;

    private final FeatureSet mFeatureSet = new FeatureSet();
    // 初始化完成前的操作
    private final LinkedList<Runnable> mPreReadyRunList = new LinkedList<>();
    private final LinkedList<Runnable> mOnReadyRunList = new LinkedList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // 前台初始化，内部不可引入阻塞流程
        onForegroundInit();
    }

    // ================= 初始化加载模块 =================

    /** 初始化完成前先push runnable到前置队列 */
    public void runPreReady(Runnable runnable) {
        // Entries queued here run once, in onPostExecute, and then the list is cleared.
        mPreReadyRunList.add(runnable);
    }

    /**
     * 执行后台初始化，子类实现onBackgroundInit方法，执行完成后通知前置、就绪runnable列表
     */
    public void runBackgroundInit(){
        mInitTask = new InitTask();
        mInitTask.execute();
    }

    /** 已就绪且在主线程时立刻执行Runnable;
     * 否则post到主线程，仍未就绪则延迟到就绪队列中执行 */
    public boolean runWhenReady(final Runnable runnable){
        if (runnable == null) {
            return true;
        } else if (MainThread.isMainThread()
                && mInitTask != null && mInitTask.getStatus() == AsyncTask.Status.FINISHED) {
            runnable.run();
            return true;
        }
        MainThread.runLater(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again here because init may have finished between the post
                // and this run.
                if (mInitTask != null && mInitTask.getStatus() == AsyncTask.Status.FINISHED) {
                    runnable.run();
                } else {// 延迟到ready队列中
                    mOnReadyRunList.add(runnable);
                }
            }
        });
        return false;
    }

    /** 
     * 前台初始化，在onCreate中执行，不可引入阻塞流程
     */
    protected abstract void onForegroundInit();

    /** 
     * 后台初始化env，可能引入阻塞流程
     */
    protected abstract void onBackgroundInit();

    /** 当前是否已经 ready */
    public boolean isReady() {
        return mInitTask != null && mInitTask.getStatus() == AsyncTask.Status.FINISHED;
    }
    // ================= 集成功能模块 =================

    @Override
    @SuppressWarnings("unchecked")
    public <T> T queryFeature(Class<T> featureType) {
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


    private class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... v) {
            onBackgroundInit();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            for (Runnable runnable : mPreReadyRunList) {
                runnable.run();
            }
            mPreReadyRunList.clear();
            // The drain is posted rather than run inline so it executes after onPostExecute
            // returns. By then AsyncTask reports FINISHED, and runWhenReady stops adding to this
            // list.
            MainThread.runLater(new Runnable() {
                @Override
                public void run() {
                    // 整体需要在mainThread执行；同步执行，不再单独post
                    for (Runnable onReadyRunnable : mOnReadyRunList) {
                        onReadyRunnable.run();
                    }
                    mOnReadyRunList.clear();
                }
            });
        }
    }
}
