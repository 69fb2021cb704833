/*
 * Robolectric tests for the screen shown when a video call arrives. setUp has Ali start a video
 * call and checks that VideoInComingCallActivity is the screen started. It grants both microphone
 * and camera before building the screen from the ringing intent. The tests answer into the video
 * call screen, decline, and hang up when the camera is refused even though the microphone is
 * allowed.
 */
package com.ralvelio.pakchat.Call;

import static com.ralvelio.pakchat.TestData.aliCallsMe;
import static com.ralvelio.pakchat.TestData.idle;
import static com.ralvelio.pakchat.TestData.watcherEnded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.ralvelio.pakchat.ChatActivity;
import com.ralvelio.pakchat.R;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoInComingCallActivityTest {

    private Call alisCall;
    private VideoInComingCallActivity screen;

    @Before
    public void setUp() {
        alisCall = aliCallsMe(true);
        Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoInComingCallActivity.class.getName(), ringing.getComponent().getClassName());
        // Both permissions are granted before the screen is built, so answering in the first test
        // meets no refusal.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(VideoInComingCallActivity.class, ringing).setup().get();
        idle();
    }

    @Test
    public void answeringOpensTheVideoCallScreen() throws Exception {
        assertEquals("Ali", ((TextView) screen.findViewById(R.id.videoRemoteUser1)).getText().toString());

        screen.findViewById(R.id.videoAnswerButton1).performClick();

        assertEquals(CallState.ESTABLISHED, alisCall.getState());
        assertEquals(VideoCallScreenActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // TestData must report the watcher named "Video" as ended, the video counterpart of "One"
        // on the audio screen.
        assertTrue(watcherEnded("Video"));
    }

    @Test
    public void declineHangsUp() {
        screen.findViewById(R.id.videoDeclineButton1).performClick();

        assertEquals(CallState.ENDED, alisCall.getState());
        // Declining also clears the call shared through ChatActivity.
        assertNull(ChatActivity.call);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusedCameraHangsUpThoughTheMicrophoneIsAllowed() {
        // Denying on the application keeps the permission state in line with the result passed
        // next.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Permission_audio_video is the screen's own request code. The results line up with the
        // permissions by index: the microphone at index 0 is granted and the camera at index 1 is
        // denied.
        screen.onRequestPermissionsResult(screen.Permission_audio_video, new String[]{Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals(CallState.ENDED, alisCall.getState());
        assertTrue(screen.isFinishing());
    }
}
