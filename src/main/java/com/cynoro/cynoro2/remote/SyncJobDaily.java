package com.cynoro.cynoro2.remote;

import androidx.annotation.NonNull;

import com.evernote.android.job.DailyJob;

/**
 * The daily sync (tag "sync_job_new"), run once a day between 01:00 and 06:00.
 */
public class SyncJobDaily extends DailyJob {

    @NonNull
    @Override
    protected DailyJobResult onRunDailyJob(@NonNull Params params) {
        return DailyJobResult.SUCCESS;
    }
}
