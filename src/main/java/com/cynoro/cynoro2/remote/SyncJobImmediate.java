package com.cynoro.cynoro2.remote;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;

/**
 * A one-off sync (tag "sync_job_immediate").
 */
public class SyncJobImmediate extends Job {

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        return Result.SUCCESS;
    }
}
