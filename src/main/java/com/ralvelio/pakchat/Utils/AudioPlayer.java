package com.ralvelio.pakchat.Utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * Plays the device's ringtone while a call rings.
 */
public class AudioPlayer {

    private Context mContext;
    private Ringtone mRingtone;

    public AudioPlayer(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public void playRingtone() {
        mRingtone = RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // A device with no ringtone set gives none.
        if (mRingtone != null) {
            mRingtone.play();
        }
    }

    public void stopRingtone() {
        if (mRingtone != null) {
            mRingtone.stop();
            mRingtone = null;
        }
    }
}
