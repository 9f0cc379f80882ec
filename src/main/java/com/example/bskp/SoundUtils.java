package com.example.bskp;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

/**
 * 提示音：0 成功，1 错误。
 * Tones come from ToneGenerator, so no sound files are needed. One shared instance; init may be
 * called by every screen and builds the generator only once.
 */
public class SoundUtils {

    private static SoundUtils instance;
    private ToneGenerator toneGenerator;

    private SoundUtils() {
    }

    public static synchronized SoundUtils getInstance() {
        if (instance == null) {
            instance = new SoundUtils();
        }
        return instance;
    }

    /**
     * context is not used; the null check keeps one generator for the process however many screens
     * call this.
     */
    public synchronized void init(Context context) {
        if (toneGenerator == null) {
            try {
                // Volume is relative to the media stream, so the device's media volume sets how
                // loud the tones are.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            } catch (RuntimeException e) {
                // The device refused a tone generator: the app goes on without sound.
                Log.e("SoundUtils", "no tone generator", e);
            }
        }
    }

    public synchronized void playSound(int type) {
        if (toneGenerator == null) {
            return;
        }
        // Any type other than 0 or 1 plays nothing; lengths are in ms, 150 for success and 600 for
        // error.
        if (type == 0) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } else if (type == 1) {
            toneGenerator.startTone(ToneGenerator.TONE_SUP_ERROR, 600);
        }
    }
}
