/*
 * A job that MainActivity schedules when it pauses. While the job runs, it listens for ringer-mode
 * changes through a ProfileChangeReceiver registered on the service's context.
 */
package com.syrezo.apps.volumecontrom;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

public class MyJobService extends JobService {
    BroadcastReceiver profileReceiver;

    @Override
    public boolean onStartJob(JobParameters params) {
        profileReceiver = new ProfileChangeReceiver();
        IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(profileReceiver,filter);
        // Returning true keeps the job running, so the receiver stays registered until onStopJob.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        try {
            Log.e("MyJobService","on stop");
            unregisterReceiver(profileReceiver);
        } catch (Exception e) {
            Log.e("MyJobService","e " + e.getMessage());
        }
        // Unregisters the receiver; returning false asks the system not to reschedule the job.
        return false;
    }
}
