/*
 * Stand-in for Sinch's VideoController (see Sinch), with no camera: the local and remote videos
 * are plain placeholder views, the local one blue for the front camera and orange for the back.
 */
package com.sinch.android.rtc.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class VideoController {

    private final View localView, remoteView;
    private boolean frontCamera = true;

    public VideoController(Context context) {
        localView = placeholder(context, 0xFF1E88E5);
        remoteView = placeholder(context, 0xFF37474F);
    }

    private static View placeholder(Context context, int color) {
        View view = new View(context);
        view.setBackgroundColor(color);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public View getLocalView() {
        return localView;
    }

    public View getRemoteView() {
        return remoteView;
    }

    public void toggleCaptureDevicePosition() {
        frontCamera = !frontCamera;
        localView.setBackgroundColor(frontCamera ? 0xFF1E88E5 : 0xFFFB8C00);
    }
}
