package com.cynoro.cynoro2.remote;

import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;

import com.cynoro.cynoro2.ui.qr_redere.NetworkChangeReceiver;
import com.evernote.android.job.DailyJob;

/**
 * The daily sync (tag "sync_job_new"), run once a day between 01:00 and 06:00: sends the queued
 * offline data as NetworkChangeReceiver does when the network returns.
 */
public class SyncJobDaily extends DailyJob {

    @NonNull
    @Override
    protected DailyJobResult onRunDailyJob(@NonNull Params params) {
        new NetworkChangeReceiver().onReceive(getContext(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return DailyJobResult.SUCCESS;
    }
}
