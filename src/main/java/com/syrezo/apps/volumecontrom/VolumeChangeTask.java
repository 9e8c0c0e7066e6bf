/*
 * Sets one audio stream's volume off the UI thread and, when a listener is given, hands it the new
 * level as "N%" text on the main thread. doInBackground applies the volume and computes the
 * percentage from the stream's maximum, and onPostExecute formats it and calls VolumeListener. Any
 * exception goes to the RingerModeTask.ErrorCallback, and the listener is then skipped.
 */
package com.syrezo.apps.volumecontrom;

import android.media.AudioManager;
import android.os.AsyncTask;

/**
 * Applies a stream volume in the background and reports the result as a percentage of the stream's
 * maximum.
 */
public class VolumeChangeTask extends AsyncTask<Void, Void, Integer> {

    private AudioManager audioManager;
    private int streamType;
    /**
     * Boxed so that null means "no volume given". The second constructor leaves it null, and the
     * current volume is then reapplied.
     */
    private Integer volume;
    /**
     * Passed unchanged to setStreamVolume. NotificationTest expects FLAG_SHOW_UI here when the
     * notification's stream buttons are used.
     */
    private int flags;
    private VolumeListener volumeListener;
    private RingerModeTask.ErrorCallback errorCallback;

    /*
     * Constructor
     */
    VolumeChangeTask(AudioManager audioManager, int streamType, int volume, int flags,
                     VolumeListener volumeListener, RingerModeTask.ErrorCallback errorCallback) {
        this.audioManager = audioManager;
        this.streamType = streamType;
        // The int is autoboxed, so this constructor always leaves volume non-null and the given
        // level is applied.
        this.volume = volume;
        this.flags = flags;
        this.volumeListener = volumeListener;
        this.errorCallback = errorCallback;
    }

    /*
     * Constructor
     */
    VolumeChangeTask(AudioManager audioManager, int streamType, int flags,
                     VolumeListener volumeListener, RingerModeTask.ErrorCallback errorCallback) {
        this.audioManager = audioManager;
        this.streamType = streamType;
        this.flags = flags;
        this.volumeListener = volumeListener;
        this.errorCallback = errorCallback;
    }

    /*
     * Background Task
     */
    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // With no volume given, the stream's current level is set again. This applies the
            // flags without changing the level.
            if (volume == null)
                volume = audioManager.getStreamVolume(streamType);
            // On a device without notification-policy access this can throw SecurityException, as
            // RefusingAudioManager simulates in the tests. The catch below hands that exception
            // on.
            audioManager.setStreamVolume(streamType, volume, flags);

            // With no listener the maximum is never queried, and null falls through to the end.
            if (volumeListener != null) {
                int maxVolume = audioManager.getStreamMaxVolume(streamType);
                // Integer division truncates, for example volume 7 of max 15 gives 700 / 15 = 46.
                // A max of 0 throws ArithmeticException, which is passed to errorCallback.
                int volumePercent = (volume * 100) / maxVolume;
                return volumePercent;
            }
        } catch (Exception e) {
            // Runs on the background thread. Null is then returned, so the listener is not called.
            errorCallback.onException(e);
        }
        return null;
    }

    /*
     * Notify set volume
     */
    @Override
    protected void onPostExecute(Integer volumePercent) {
        super.onPostExecute(volumePercent);

        // volumePercent is null when there is no listener or setting the volume failed.
        if (volumeListener != null && volumePercent != null) {
            String volumeText = volumePercent + "%";
            volumeListener.onVolumeSet(volumeText);
        }
    }

    /*
     * Callback to notify set volume
     */
    interface VolumeListener {
        /**
         * Called on the main thread after the volume is already set, with text such as "46%".
         */
        void onVolumeSet(String volumeText);
    }
}
