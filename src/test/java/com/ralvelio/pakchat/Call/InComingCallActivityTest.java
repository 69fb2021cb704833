/*
 * Robolectric tests for the screen shown when an audio call arrives. setUp has Ali call this
 * device and asserts that the application started InComingCallActivity. It then builds that screen
 * from the ringing intent and keeps the permission request the screen made while starting. The
 * tests answer once the microphone is granted, close when the caller hangs up first, hang up on a
 * refused microphone, and decline on Back.
 */
package com.ralvelio.pakchat.Call;

import static com.ralvelio.pakchat.TestData.aliCallsMe;
import static com.ralvelio.pakchat.TestData.idle;
import static com.ralvelio.pakchat.TestData.watcherEnded;
import static org.junit.Assert.assertArrayEquals;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InComingCallActivityTest {

    private Call alisCall;
    private InComingCallActivity screen;
    /**
     * The tests pass this request's code and permissions back into onRequestPermissionsResult to
     * play the user's answer.
     */
    private ShadowActivity.PermissionsRequest request;

    @Before
    public void setUp() {
        alisCall = aliCallsMe(false);
        // The ringing screen is started outside any activity, so its intent is queued on the
        // application's shadow.
        Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InComingCallActivity.class.getName(), ringing.getComponent().getClassName());
        screen = Robolectric.buildActivity(InComingCallActivity.class, ringing).setup().get();
        idle();
        request = shadowOf(screen).getLastRequestedPermission();
    }

    @Test
    public void showsTheCallerAndAnswersOnceTheMicrophoneIsAllowed() throws Exception {
        assertEquals("Ali", ((TextView) screen.findViewById(R.id.remoteUser1)).getText().toString());
        // The screen asks only for the microphone.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        // Granting on the application as well keeps any later permission check by the screen in
        // line with the GRANTED result passed next.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        screen.findViewById(R.id.answerButton1).performClick();

        assertEquals(CallState.ESTABLISHED, alisCall.getState());
        assertEquals("Call received", ShadowToast.getTextOfLatestToast());
        assertEquals(CallScreenActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // TestData must also report the watcher named "One" as ended once the call is answered.
        assertTrue(watcherEnded("One"));
    }

    @Test
    public void closesWhenTheCallerHangsUpFirst() throws Exception {
        alisCall.hangup();
        // The caller's hang-up reaches the screen asynchronously, so the test polls up to 100
        // times at 50 ms, about five seconds.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
        }

        assertTrue(screen.isFinishing());
        assertNull(ChatActivity.call);
    }

    @Test
    public void aRefusedMicrophoneHangsUp() {
        // Replays the screen's own request, answered with a denial.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("Permission DENIED", ShadowToast.getTextOfLatestToast());
        assertEquals(CallState.ENDED, alisCall.getState());
        assertNull(ChatActivity.call);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backDeclinesTheCall() {
        // Leaving the screen without answering must end the call.
        screen.onBackPressed();

        assertEquals(CallState.ENDED, alisCall.getState());
        assertTrue(screen.isFinishing());
    }
}
