package com.cynoro.cynoro2.remote;

import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;

import com.cynoro.cynoro2.ui.qr_redere.NetworkChangeReceiver;
import com.evernote.android.job.Job;

/**
 * A one-off sync (tag "sync_job_immediate"): sends the queued offline data as
 * NetworkChangeReceiver does when the network returns.
 */
public class SyncJobImmediate extends Job {

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        new NetworkChangeReceiver().onReceive(getContext(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return Result.SUCCESS;
    }
}
