/*
 * Stand-in for Sinch's CallDetails (see Sinch).
 */
package com.sinch.android.rtc.calling;

public class CallDetails {

    private final boolean videoOffered;

    CallDetails(boolean videoOffered) {
        this.videoOffered = videoOffered;
    }

    public boolean isVideoOffered() {
        return videoOffered;
    }
}
