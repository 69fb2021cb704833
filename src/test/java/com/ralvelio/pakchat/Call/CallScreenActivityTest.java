/*
 * Robolectric tests for the outgoing call screens, started from a chat between "me" and "ali". The
 * helper call() taps a call button, checks which screen the chat started, and builds that screen
 * from the same intent. setUp registers a listener on Ali's call client that saves each incoming
 * call, so the tests can answer or hang up from the other side. The audio test waits for the call
 * to be established, checks the duration format, and hangs up. The video test checks both video
 * views and that a remote hang-up closes the screen, and a last test checks that a group chat
 * hides both call buttons.
 */
package com.ralvelio.pakchat.Call;

import static com.ralvelio.pakchat.TestData.alisPhone;
import static com.ralvelio.pakchat.TestData.idle;
import static com.ralvelio.pakchat.TestData.openChat;
import static com.ralvelio.pakchat.TestData.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvelio.pakchat.ChatActivity;
import com.ralvelio.pakchat.R;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.calling.CallState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class CallScreenActivityTest {

    /**
     * Null until the listener in setUp fires. call() runs idle() before returning, so the tests
     * read this field only after it has been set.
     */
    private Call alisCall;

    @Before
    public void setUp() {
        // Ali's client takes the call.
        alisPhone().getCallClient().addCallClientListener(new CallClientListener() {
            @Override
            public void onIncomingCall(CallClient callClient, Call incomingCall) {
                alisCall = incomingCall;
            }
        });
    }

    /**
     * Generic over the screen class, so each test gets the built activity with its own type. The
     * assertion turns a wrong screen into a readable failure instead of a failed build or cast.
     */
    private <T extends Activity> T call(int button, Class<T> screen) {
        ChatActivity chat = openChat("me", "me", "ali");
        chat.findViewById(button).performClick();
        idle();
        // Peeking leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        assertEquals(screen.getName(), shadowOf(chat).peekNextStartedActivity().getComponent().getClassName());
        return Robolectric.buildActivity(screen, shadowOf(chat).getNextStartedActivity()).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void anAudioCallShowsTheCalleeStateAndDurationAndHangsUp() throws Exception {
        CallScreenActivity screen = call(R.id.audioCall, CallScreenActivity.class);
        assertEquals("Ali", text(screen.findViewById(R.id.remoteUser)));
        assertEquals("PROGRESSING", text(screen.findViewById(R.id.callState)));

        alisCall.answer();
        // The screen's timer ticks every 500 ms.
        for (int i = 0; i < 100 && !text(screen.findViewById(R.id.callState)).equals("ESTABLISHED"); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("ESTABLISHED", text(screen.findViewById(R.id.callState)));
        // Read straight after the state changes, so the elapsed time still shows as zero minutes
        // and zero seconds.
        assertEquals("00:00", text(screen.findViewById(R.id.callDuration)));

        screen.findViewById(R.id.hangupButton).performClick();
        // A second tap and Back before the screen closes find the call already cleared.
        screen.findViewById(R.id.hangupButton).performClick();
        screen.onBackPressed();
        idle();
        // ChatActivity.call is a static field shared with the chat screen, and ending the call
        // must clear it.
        assertNull(ChatActivity.call);
        assertEquals(CallState.ENDED, alisCall.getState());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theDurationShowsMinutesAndSecondsWithoutHours() throws Exception {
        // formatTimespan is private, so the test reaches it by reflection; its argument is in
        // milliseconds.
        Method format = CallScreenActivity.class.getDeclaredMethod("formatTimespan", long.class);
        format.setAccessible(true);
        CallScreenActivity screen = call(R.id.audioCall, CallScreenActivity.class);

        // 125000 ms is 125 s, which is 2 min 5 s, giving "02:05".
        assertEquals("02:05", format.invoke(screen, 125000L));
        // 3725000 ms is 3725 s, which is 62 min 5 s. There is no hour field, so the minutes go
        // past 59.
        assertEquals("62:05", format.invoke(screen, 3725000L));
    }

    @Test
    public void aVideoCallShowsBothVideosAndClosesWhenTheCalleeHangsUp() {
        VideoCallScreenActivity screen = call(R.id.videoCall, VideoCallScreenActivity.class);
        ViewGroup local = screen.findViewById(R.id.VideoLocalVideo);
        ViewGroup remote = screen.findViewById(R.id.VideoRemoteVideo);
        // assertSame requires the exact view objects from the Sinch video controller to be the
        // first child of each container, not copies of them.
        assertSame(ChatActivity.sinchClient.getVideoController().getLocalView(), local.getChildAt(0));
        assertSame(ChatActivity.sinchClient.getVideoController().getRemoteView(), remote.getChildAt(0));
        // performClick returns true only when a click listener is set, so this checks that the
        // local preview handles taps.
        assertTrue(local.performClick());

        alisCall.hangup();
        idle();

        assertTrue(screen.isFinishing());
        assertNull(ChatActivity.call);
        // Closing the screen also removes the local video view from its container.
        assertEquals(0, local.getChildCount());
    }

    @Test
    public void aGroupChatOffersNoCall() {
        // A third user makes this a chat of three members.
        user("sara", "Sara", "+447700900123");
        ChatActivity group = openChat("me", "me", "ali", "sara");

        assertEquals(View.GONE, group.findViewById(R.id.audioCall).getVisibility());
        assertEquals(View.GONE, group.findViewById(R.id.videoCall).getVisibility());
    }
}
