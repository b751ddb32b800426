/*
 * Sets up the process-wide dependency graph, analytics-backed logging and background sync when the
 * app starts. onCreate injects the application through the lazily built Dagger component, then
 * plants a Timber tree that forwards each log call to Firebase Analytics, then registers the job
 * factory and schedules the daily sync. Other code reaches the same component through get(Context)
 * and getComponent, so one component serves the process unless setComponent replaces it.
 */
package com.cynoro.cynoro2;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.cynoro.cynoro2.injection.component.ApplicationComponent;
import com.cynoro.cynoro2.injection.component.DaggerApplicationComponent;
import com.cynoro.cynoro2.injection.module.ApplicationModule;
import com.cynoro.cynoro2.remote.SyncJobDaily;
import com.cynoro.cynoro2.remote.SyncJobImmediate;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Android Base Application class. Used for Injection
 */

public class CynoroApplication extends Application {

    /**
     * Built on the first getComponent call; a component passed to setComponent before that call is
     * kept instead of a new one being built.
     */
    ApplicationComponent mApplicationComponent;

    private FirebaseAnalytics mFirebaseAnalytics;
    @Override public void onCreate() {
        super.onCreate();
        // Injection runs first so that injected fields are ready before analytics and sync setup.
        getComponent().inject(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Once planted, every Timber call in the app also produces an analytics event.
        Timber.plant(new CrashlyticsTree(mFirebaseAnalytics));
        setupSync();
    }

    private void setupSync() {
        // The creator must be registered before any job with these tags can be instantiated; a tag
        // with no case gets null from this creator.
        JobManager.create(this).addJobCreator(new JobCreator() {
            @Override
            public Job create(String jobTag) {
                Job job = null;
                switch (jobTag) {
                    case "sync_job_immediate":
                        job = new SyncJobImmediate();
                        break;
                    case "sync_job_new":
                        job = new SyncJobDaily();
                        break;
                }
                return job;
            }
        });
        // Drops pending jobs under the tag sync_job, which the creator above has no case for.
        JobManager.instance().cancelAllForTag("sync_job");

        // Scheduling only when no sync_job_new request exists keeps an existing daily schedule
        // from being reset on every launch.
        boolean isScheduled = !JobManager.instance().getAllJobsForTag("sync_job_new").isEmpty();

        if (!isScheduled) {
            // DailyJob takes its window as offsets from midnight, here 1 and 6 hours, so the sync
            // runs once a day between 01:00 and 06:00 local time.
            DailyJob.schedule(new JobRequest.Builder("sync_job_new").setUpdateCurrent(true),
                    TimeUnit.HOURS.toMillis(1),
                    TimeUnit.HOURS.toMillis(6));
        }
    }

    public static CynoroApplication get(Context context) {
        // Throws ClassCastException if the manifest's application class is not CynoroApplication.
        return (CynoroApplication) context.getApplicationContext();
    }

    public ApplicationComponent getComponent() {
        // Builds the component once, handing this application to the module.
        if (mApplicationComponent == null) {
            mApplicationComponent = DaggerApplicationComponent.builder()
                    .applicationModule(new ApplicationModule(this))
                    .build();
        }
        return mApplicationComponent;
    }

    public void setComponent(ApplicationComponent applicationComponent) {
        mApplicationComponent = applicationComponent;
    }

    private static class CrashlyticsTree extends Timber.Tree {
        FirebaseAnalytics mFirebaseAnalytics;

        public CrashlyticsTree(FirebaseAnalytics mFirebaseAnalytics) {
            this.mFirebaseAnalytics = mFirebaseAnalytics;
        }

        /**
         * Both branches send the same SELECT_CONTENT event, with the tag as item id, a fixed item
         * name and the message as content type, so the priority only decides which branch runs.
         */
        @Override protected void log(int priority, String tag, String message, Throwable t) {
            Bundle params = new Bundle();

            switch (priority) {
                case Log.ERROR:
                case Log.WARN:
                    final Throwable logThrowable = new RuntimeException(String.format("%s: %s", tag, message));
                    if (t != null) {
                        logThrowable.initCause(t);
                    }

                    // send event to analytics
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, tag);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ERROR");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, message);
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


                    break;
                case Log.INFO:
                case Log.DEBUG:
                case Log.VERBOSE:
                default:
                    Bundle bundle2 = new Bundle();
                    bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, tag);
                    bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, "ERROR");
                    bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, message);
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle2);

                    break;
            }
        }
    }

}
