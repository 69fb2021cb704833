/*
 * Robolectric tests for the screen that names a new group chat and sets its picture. setUp signs
 * in as "me" and builds GroupProfile with a ChatObject for chat id "group" under the extra
 * "gChatObject". The tests write and read the database under chat/group/info through the TestData
 * helpers. They check that the name field follows the stored name live and that OK stores the
 * typed name and opens ChatActivity on the same chat. They also check that an empty name is
 * refused, a storage denial is reported, and a picked picture is uploaded with its URL stored.
 */
package com.ralvelio.pakchat.Chat;

import static com.ralvelio.pakchat.TestData.idle;
import static com.ralvelio.pakchat.TestData.read;
import static com.ralvelio.pakchat.TestData.signIn;
import static com.ralvelio.pakchat.TestData.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;

import com.ralvelio.pakchat.ChatActivity;
import com.ralvelio.pakchat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GroupProfileTest {

    private GroupProfile profile;
    private EditText name;

    @Before
    public void setUp() {
        signIn("me");
        // The screen reads the chat from "gChatObject", while the ChatActivity it opens receives
        // it as "chatObject".
        Intent intent = new Intent().putExtra("gChatObject", new ChatObject("group"));
        profile = Robolectric.buildActivity(GroupProfile.class, intent).setup().get();
        name = profile.findViewById(R.id.groupName);
        idle();
    }

    @Test
    public void showsTheStoredNameLiveAndOkStoresTheNewOne() {
        // No idle() follows these writes, so the field must change on the write itself; the second
        // write shows it keeps following later changes.
        write("chat/group/info/group_name", "Friends");
        assertEquals("Friends", name.getText().toString());
        write("chat/group/info/group_name", "Family");
        assertEquals("Family", name.getText().toString());

        name.setText("Team");
        profile.findViewById(R.id.groupOkBtn).performClick();
        idle();

        // OK writes the typed text over the stored name.
        assertEquals("Team", read("chat/group/info/group_name"));
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen opens on the same chat id that the profile was given.
        assertEquals("group", ((ChatObject) chat.getSerializableExtra("chatObject")).getChatId());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void anEmptyNameIsRefused() {
        // Nothing has been typed, so OK is pressed with an empty name.
        profile.findViewById(R.id.groupOkBtn).performClick();
        idle();

        assertEquals("Please provide the Group name", ShadowToast.getTextOfLatestToast());
        // A refused name stores nothing and opens no chat screen.
        assertNull(read("chat/group/info/group_name"));
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void thePictureAsksToReadStorageAndADenialIsToldOf() {
        profile.findViewById(R.id.groupPic).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
        // Tapping the picture asks only for storage reading.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission DENIED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedPictureIsUploadedAndItsUrlStored() throws Exception {
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(profile.getCacheDir(), "picked.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});

        profile.findViewById(R.id.groupPic).performClick();
        // Storage is already granted, so the tap goes straight to a chooser. The chooser wraps a
        // GET_CONTENT request, and the test answers it with a file URI for three bytes.
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();

        Uri stored = Uri.parse((String) read("chat/group/info/group_photo/GroupPhoto"));
        // The stored URL ends with the folder GroupPhoto, then the signed-in user "me", then the
        // chat id "group". The file at that path holds the same three bytes.
        assertTrue(stored.getPath().endsWith("GroupPhoto/me/group"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(stored.getPath()).toPath()));
    }
}
