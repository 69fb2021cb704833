/*
 * Stand-in for Sinch's CallListener (see Sinch): told when a call ends.
 */
package com.sinch.android.rtc.calling;

public interface CallListener {

    void onCallEnded(Call call);
}
