/*
 * Changes the ringer mode off the main thread and reports back through two callbacks. The
 * constructor stores the AudioManager, the target mode and both callbacks. doInBackground applies
 * the mode and passes any exception to ErrorCallback. onPostExecute then calls DoneCallback on the
 * main thread whether or not the change failed, because the exception is caught.
 */
package com.syrezo.apps.volumecontrom;

import android.media.AudioManager;
import android.os.AsyncTask;

public class RingerModeTask extends AsyncTask<Void, Void, Void> {

    private AudioManager audioManager;
    private int ringerMode;
    private DoneCallback doneCallback;
    private ErrorCallback errorCallback;

    /*
     * Constructor
     */
    RingerModeTask(AudioManager audioManager, int ringerMode, DoneCallback doneCallback, ErrorCallback errorCallback) {
        this.audioManager = audioManager;
        this.ringerMode = ringerMode;
        this.doneCallback = doneCallback;
        this.errorCallback = errorCallback;
    }

    /*
     * Background Task
     */
    @Override
    protected Void doInBackground(Void... params) {
        try {
            audioManager.setRingerMode(ringerMode);
        } catch (Exception e) {
            // This runs on the background thread, so an ErrorCallback that touches views must hand
            // the work back to the main thread itself.
            errorCallback.onException(e);
        }

        return null;
    }

    /*
     * Notify completion of task(set ringer mode)
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        doneCallback.onTaskDone();
    }

    /*
     * Callback for completion of task
     */
    interface DoneCallback {
        void onTaskDone();
    }

    public interface ErrorCallback {
        void onException(Exception exception);
    }
}
