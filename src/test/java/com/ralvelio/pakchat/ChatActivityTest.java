/*
 * Robolectric tests for the chat screen of chat "chat1" between "me" and "ali". setUp clears the
 * static Sinch client, stores both users, makes "me" admin of chat1, and lets "me" send gallery
 * pictures. The tests cover messages stored encrypted and shown to every member, and skipping
 * empty or undecryptable messages. They also cover the admin's per-member picture permission
 * dialog, member names that fall back to a contact name or number, and a gallery picture uploaded
 * into a message.
 */
package com.ralvelio.pakchat;

import static com.ralvelio.pakchat.TestData.click;
import static com.ralvelio.pakchat.TestData.contacts;
import static com.ralvelio.pakchat.TestData.idle;
import static com.ralvelio.pakchat.TestData.layOut;
import static com.ralvelio.pakchat.TestData.openChat;
import static com.ralvelio.pakchat.TestData.read;
import static com.ralvelio.pakchat.TestData.user;
import static com.ralvelio.pakchat.TestData.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Before
    public void setUp() {
        // sinchClient is static, so it is reset before each test.
        ChatActivity.sinchClient = null;
        user("me", "Me", "+923000000000");
        user("ali", "Ali", "+923001234567");
        write("admin/chat1/user", "me");
        write("chat/chat1/info/permission/me/send_Pic_from_gallery", true);
    }

    /**
     * Types the text, taps send, and runs idle() so the write completes before any assertion.
     */
    private static void send(ChatActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.messageInput)).setText(text);
        activity.findViewById(R.id.send).performClick();
        idle();
    }

    /**
     * Reads the whole chat and drops its "info" child so only messages remain. Then it takes the
     * value at the given index in the map's iteration order, which these tests expect to match
     * sending order.
     */
    private static Map<String, Object> storedMessage(int index) {
        Map<String, Object> chat = (Map<String, Object>) read("chat/chat1");
        chat.remove("info");
        return (Map<String, Object>) chat.values().toArray()[index];
    }

    @Test
    public void messagesAreStoredEncryptedAndEveryMemberReadsThem() {
        ChatActivity mine = openChat("me", "me", "ali");
        send(mine, "Hello Ali");
        send(mine, "Match at 5?");
        ChatActivity alis = openChat("ali", "me", "ali");
        send(alis, "Hi");

        // Sending clears the input field.
        assertEquals("", ((EditText) mine.findViewById(R.id.messageInput)).getText().toString());
        assertEquals("me", storedMessage(0).get("senderId"));
        assertEquals("Me", storedMessage(0).get("name"));
        // The stored text differs from what was typed, which shows that messages are encrypted
        // before they are written.
        assertNotEquals("Hello Ali", storedMessage(0).get("message"));
        // Name and text pairs for the three rows in sending order. Row i uses shown[2 * i] and
        // shown[2 * i + 1], so row 1 is "Me", "Match at 5?".
        String[] shown = {"Me", "Hello Ali", "Me", "Match at 5?", "Ali", "Hi"};
        for (ChatActivity activity : new ChatActivity[]{mine, alis}) {
            RecyclerView messages = activity.findViewById(R.id.messageList);
            // Lays out the list so it creates its row views before the rows are counted.
            layOut(messages);
            assertEquals(3, messages.getChildCount());
            for (int i = 0; i < 3; i++) {
                View row = messages.getChildAt(i);
                assertEquals(shown[2 * i], ((TextView) row.findViewById(R.id.messageName)).getText().toString());
                assertEquals(shown[2 * i + 1], ((TextView) row.findViewById(R.id.messageText)).getText().toString());
            }
        }
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        send(openChat("me", "me", "ali"), "");

        // chat1 holds only the "info" child written in setUp, so a size of 1 means no message was
        // added.
        assertEquals(1, ((Map) read("chat/chat1")).size());
    }

    @Test
    public void aMessageThatDoesNotDecryptIsLeftOutWithAnError() {
        ChatActivity activity = openChat("me", "me", "ali");
        // Two bodies that are not valid messages: a well-formed Base64 string and a lone question
        // mark. Both must be left out of messageList, with the decrypt error shown as a toast.
        write("chat/chat1/-1/message", "bm90IHNlYWxlZA==");
        write("chat/chat1/-2/message", "?");

        assertTrue(activity.messageList.isEmpty());
        assertEquals(activity.getString(R.string.decrypt_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAdminRevokesAMembersGalleryPictures() {
        ChatActivity admin = openChat("me", "me", "ali");
        RecyclerView members = admin.findViewById(R.id.memberList);
        // Two members: "me" at row 0 and "ali" at row 1.
        assertEquals(2, members.getAdapter().getItemCount());

        // Ticking dialog item 1 for Ali revokes only gallery pictures, and camera stays allowed; a
        // ticked item marks a refused source.
        permissions(members, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertEquals(false, read("chat/chat1/info/permission/ali/send_Pic_from_gallery"));
        assertEquals(true, read("chat/chat1/info/permission/ali/send_Pic_from_camera"));

        // Camera access is granted, so Ali's camera button can get as far as starting the capture
        // intent.
        shadowOf(admin.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ChatActivity member = openChat("ali", "me", "ali");
        // Ali is not the admin, so tapping a member row opens no new dialog and the admin's dialog
        // is still the latest.
        click((RecyclerView) member.findViewById(R.id.memberList), 0);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        member.findViewById(R.id.gallery).performClick();
        idle();
        assertEquals("You are not allowed to send this picture", ShadowToast.getTextOfLatestToast());
        // A refused gallery starts no activity; the camera below is still allowed.
        assertNull(shadowOf(member).getNextStartedActivity());
        member.findViewById(R.id.camera).performClick();
        idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(member).getNextStartedActivity().getAction());

        // The dialog opens with the saved tick: ticking camera too revokes both, unticking both grants both.
        permissions(members, 0);
        assertEquals(false, read("chat/chat1/info/permission/ali/send_Pic_from_gallery"));
        assertEquals(false, read("chat/chat1/info/permission/ali/send_Pic_from_camera"));
        permissions(members, 0, 1);
        assertEquals(true, read("chat/chat1/info/permission/ali/send_Pic_from_gallery"));
        assertEquals(true, read("chat/chat1/info/permission/ali/send_Pic_from_camera"));
    }

    /**
     * Opens the dialog for member row 1 (Ali) and runs idle() so the saved ticks load before any
     * tap. It then toggles each given item by position, presses OK, and idles so the writes land.
     */
    private static void permissions(RecyclerView members, int... taps) {
        click(members, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        idle();
        for (int tap : taps) {
            // No row view is passed; the position is given as both the position and the id.
            dialog.getListView().performItemClick(null, tap, tap);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void membersWithoutANameShowTheirContactsNameOrElseTheirNumber() {
        // Storing the number as the name leaves the adapter to find a better one.
        user("ali", "+923001234567", "+923001234567");
        user("sara", "+447700900123", "+447700900123");
        // Only Ali has a contact, written in local format, and it must still match his stored +92
        // number. Sara has none, so her number is shown.
        contacts("Ali Khan", "(0300) 123-4567");
        RecyclerView members = openChat("me", "me", "ali", "sara").findViewById(R.id.memberList);
        layOut(members);
        RecyclerView.ViewHolder row = members.findViewHolderForAdapterPosition(0);
        TextView name = row.itemView.findViewById(R.id.name);
        assertEquals("Me", name.getText().toString());

        ((RecyclerView.Adapter) members.getAdapter()).onBindViewHolder(row, 1);
        assertEquals("Ali Khan", name.getText().toString());
        ((RecyclerView.Adapter) members.getAdapter()).onBindViewHolder(row, 2);
        assertEquals("+447700900123", name.getText().toString());
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedAndSentInTheMessage() throws Exception {
        ChatActivity activity = openChat("me", "me", "ali");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(activity.getCacheDir(), "picked.png");
        Files.write(picture.toPath(), new byte[]{4, 5, 6});

        activity.findViewById(R.id.gallery).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();

        // The URL in memory must equal the one stored under mediaUrlList key "0", and the file it
        // points to must hold the three picked bytes.
        String url = activity.messageList.get(0).getMediaUrlList().get(0);
        assertEquals(url, ((Map) storedMessage(0).get("mediaUrlList")).get("0"));
        assertEquals(3, Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()).length);
    }
}
