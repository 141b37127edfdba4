// Stand-in for OpenTok's AudioDeviceManager: hands out the one audio device.
package com.opentok.android;

public class AudioDeviceManager {

    private static final BaseAudioDevice AUDIO_DEVICE = new BaseAudioDevice();

    public static BaseAudioDevice getAudioDevice() {
        return AUDIO_DEVICE;
    }
}
