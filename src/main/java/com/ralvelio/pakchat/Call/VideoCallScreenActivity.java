/*
 * Shows an answered video call by placing the Sinch VideoController's local preview and remote
 * video into two layout containers. While the screen is open, the volume keys control the
 * voice-call stream. The hang-up button and back both remove the views and hang up the shared
 * ChatActivity.call, but neither finishes the activity. finish restores the default volume stream
 * and removes the views again. The static field exposes this instance through getInstance.
 */
package com.ralvelio.pakchat.Call;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvelio.pakchat.ChatActivity;
import com.ralvelio.pakchat.R;
import com.sinch.android.rtc.video.VideoController;

public class VideoCallScreenActivity extends AppCompatActivity {

        /**
         * Prevents the same video views from being added twice; removeVideoViews resets it.
         */
        private boolean mVideoViewsAdded = false;
        static VideoCallScreenActivity videoCallScreenActivity;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_video_call_screen);

            Button endCallButton = findViewById(R.id.VideoHangupButton);
            videoCallScreenActivity=this;
            //this makes the device use the "voice call" volume control for ringing etc
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

            addVideoViews();

            endCallButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeVideoViews();
                    // Views are detached before hanging up; the screen itself stays open.
                    ChatActivity.call.hangup();
                }
            });
        }
    @Override
    public void onBackPressed() {
        // Same as the hang-up button; super.onBackPressed is not called.
        removeVideoViews();
        ChatActivity.call.hangup();
    }

    @Override
        public void finish() {
            super.finish();
            //reset the volume control stream
            setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            // Removing views that are no longer children leaves the layouts unchanged, so calling
            // this after an earlier removal has no further effect.
            removeVideoViews();
        }

    public static VideoCallScreenActivity getInstance(){
        return videoCallScreenActivity;
    }

        private void addVideoViews() {
            // Nothing is added if the views are already in place or the call client is
            // unavailable.
            if (mVideoViewsAdded || ChatActivity.sinchClient.getCallClient() == null) {
                return; //early
            }

            final VideoController vc = ChatActivity.sinchClient.getVideoController();
            if (vc != null) {
                RelativeLayout localView = findViewById(R.id.VideoLocalVideo);
                localView.addView(vc.getLocalView());
                localView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the local preview switches the capture device position.
                        vc.toggleCaptureDevicePosition();
                    }
                });

                LinearLayout view = findViewById(R.id.VideoRemoteVideo);
                view.addView(vc.getRemoteView());
                // Set only when a controller exists, so with a null controller the flag stays
                // false and no views are added.
                mVideoViewsAdded = true;
            }
        }

        private void removeVideoViews() {
            // Without a call client the views are left in place and the flag is not reset.
            if (ChatActivity.sinchClient.getCallClient() == null) {
                return; //early
            }

            VideoController vc = ChatActivity.sinchClient.getVideoController();
            if (vc != null) {
                LinearLayout view = findViewById(R.id.VideoRemoteVideo);
                view.removeView(vc.getRemoteView());

                RelativeLayout localView = findViewById(R.id.VideoLocalVideo);
                localView.removeView(vc.getLocalView());
                mVideoViewsAdded = false;
            }
        }

}
