/*
 * Robolectric shadow that adds a static refuse switch to AudioManager's volume and ringer setters
 * and keeps a per-stream record of the flags each volume change was given. DeviceTest installs it
 * and resets both fields before each test.
 */
package com.syrezo.apps.volumecontrom;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: Robolectric's AudioManager that refuses changes with a SecurityException when a test
 * asks it to, as a device does without notification-policy access, and keeps the flags of each
 * stream's last volume change.
 */
@Implements(AudioManager.class)
public class RefusingAudioManager extends ShadowAudioManager {
    static boolean refuse;
    static final Map<Integer, Integer> lastFlags = new HashMap<>();

    @Override
    @Implementation
    protected void setStreamVolume(int streamType, int index, int flags) {
        // It throws before recording, so a refused call leaves lastFlags and the stream level
        // unchanged.
        if (refuse) throw new SecurityException("Not allowed to change Do Not Disturb state");
        // Keyed by stream type, so a later change to the same stream overwrites it.
        // NotificationTest relies on this to count distinct streams.
        lastFlags.put(streamType, flags);
        super.setStreamVolume(streamType, index, flags);
    }

    @Override
    @Implementation
    protected void setRingerMode(int ringerMode) {
        if (refuse) throw new SecurityException("Not allowed to change Do Not Disturb state");
        super.setRingerMode(ringerMode);
    }
}
