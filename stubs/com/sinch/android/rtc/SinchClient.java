/*
 * Stand-in for Sinch's client (see Sinch): once started, other clients in this process can call
 * its user.
 */
package com.sinch.android.rtc;

import android.content.Context;

import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.video.VideoController;

public class SinchClient {

    private final CallClient callClient;
    private final VideoController videoController;

    SinchClient(Context context, String userId) {
        callClient = new CallClient(userId);
        videoController = new VideoController(context);
    }

    public void start() {
        callClient.register();
    }

    public CallClient getCallClient() {
        return callClient;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
