/*
 * Test helpers that drive the app under Robolectric against the in-process stubs: they sign a uid
 * in, seed and read database paths, install a contacts provider, start a second calling client and
 * open ChatActivity. The stubs post database snapshots, incoming calls and call ends to the main
 * looper, so the helpers that write, read, open or dial end with idle() to run them before the
 * test checks anything. aliCallsMe chains alisPhone and openChat before it dials, so both accounts
 * exist and the chat is open when the call is placed.
 */
package com.ralvelio.pakchat;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View.MeasureSpec;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralvelio.pakchat.Chat.ChatObject;
import com.ralvelio.pakchat.User.UserObject;

import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The host's part in the tests: the signed-in user, stored accounts and the phone's contacts. */
public class TestData {

    public static void signIn(String uid) {
        FirebaseAuth.getInstance().signIn(uid);
    }

    public static void idle() {
        // Runs every task posted to the paused main looper so far, which is how stub snapshots and
        // call callbacks actually arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens chat1 of these members as the signed-in uid. */
    public static ChatActivity openChat(String uid, String... members) {
        signIn(uid);
        ChatObject chat = new ChatObject("chat1");
        for (String member : members) {
            chat.addUserToArrayList(new UserObject(member));
        }
        // The chat reaches the activity through the chatObject extra, with members in the order
        // given; setup() takes it through create, start and resume.
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("chatObject", chat)).setup().get();
        idle();
        return activity;
    }

    /** Ali's phone, the host's part: the accounts of "me" and Ali, and Ali's started calling client. */
    public static SinchClient alisPhone() {
        // Clears ChatActivity's static client, so one left by an earlier test is not reused.
        ChatActivity.sinchClient = null;
        user("me", "Me", "+923000000000");
        user("ali", "Ali", "+923001234567");
        // start() puts Ali's client into the stub's process-wide map of started clients, so calls
        // from and to "ali" can be connected.
        SinchClient ali = Sinch.getSinchClientBuilder().context(RuntimeEnvironment.getApplication()).userId("ali").build();
        ali.start();
        return ali;
    }

    /** Ali calls "me", whose chat is open: the call on Ali's side. */
    public static Call aliCallsMe(boolean video) {
        SinchClient ali = alisPhone();
        openChat("me", "me", "ali");
        // The stub posts the incoming call to the callee's listeners, so the callee side sees
        // nothing until idle() runs.
        Call call = video ? ali.getCallClient().callUserVideo("me") : ali.getCallClient().callUser("me");
        idle();
        return call;
    }

    /** Waits for the ringing screen's watcher thread of this name to end, and tells whether it did. */
    public static boolean watcherEnded(String name) throws InterruptedException {
        // getAllStackTraces lists only live threads, so a name with no thread, for example one
        // that already finished, gives true; several threads with that name are each waited on.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(name)) {
                // Waits at most 5000 ms per thread; one still alive after that makes the result
                // false.
                thread.join(5000);
                if (thread.isAlive()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Lays the list out at a phone's size, 360x640. */
    public static void layOut(RecyclerView list) {
        // EXACTLY specs force 360x640 whatever the layout params are, so the list binds holders
        // for the rows that fit.
        list.measure(MeasureSpec.makeMeasureSpec(360, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(640, MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 640);
    }

    /** Lays the list out and taps the row at each position. */
    public static void click(RecyclerView list, int... positions) {
        layOut(list);
        for (int position : positions) {
            // Only rows laid out in the 360x640 viewport have a holder; an off-screen position
            // gives null and a NullPointerException here.
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
    }

    public static void write(String path, Object value) {
        // Replaces the whole value at path, and null removes it; listeners whose path it touches
        // get new snapshots once idle() runs.
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    public static void user(String uid, String name, String phone) {
        Map<String, Object> user = new HashMap<>();
        user.put("name", name);
        user.put("phone", phone);
        // updateChildren writes only name and phone, so other children already under user/uid stay
        // as they were.
        FirebaseDatabase.getInstance().getReference().child("user").child(uid).updateChildren(user);
        idle();
    }

    public static Object read(String path) {
        // A one-element array lets the anonymous listener hand the snapshot back to this method.
        final DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The snapshot is posted, so read[0] stays null until idle() runs; a missing path still
        // yields a snapshot, whose value is null.
        idle();
        return read[0].getValue();
    }

    /** Name and number rows, as the phone's contacts provider gives them. */
    public static void contacts(String... nameThenNumber) {
        // Static because Robolectric creates the provider itself; values are taken in pairs, so an
        // odd count throws in query.
        Contacts.rows = nameThenNumber;
        // Registers the provider under the contacts authority, so contacts queries from the app
        // land in Contacts.query.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    public static class Contacts extends ContentProvider {
        static String[] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores uri, projection, selection and order and returns every pair; contacts("Ali",
            // "+923001234567") gives one row.
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (int i = 0; i < rows.length; i += 2) {
                cursor.addRow(new Object[]{rows[i], rows[i + 1]});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
