/*
 * Stand-in for the Sinch calling service (com.sinch.android.rtc), which is not rebuilt here, nor
 * the device's camera and microphone: the clients of the users in this process reach each other
 * (see CallClient), and the video views are plain placeholders (see VideoController).
 */
package com.sinch.android.rtc;

public class Sinch {

    public static SinchClientBuilder getSinchClientBuilder() {
        return new SinchClientBuilder();
    }
}
