/*
 * Stand-in for Sinch's client builder (see Sinch).
 */
package com.sinch.android.rtc;

import android.content.Context;

/**
 * Only context and user id; no application key, secret or host.
 */
public class SinchClientBuilder {

    private Context context;
    private String userId;

    public SinchClientBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SinchClientBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    public SinchClient build() {
        return new SinchClient(context, userId);
    }
}
