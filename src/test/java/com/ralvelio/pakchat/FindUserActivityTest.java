/*
 * Robolectric tests for the screen that lists phone contacts who have accounts and creates chats
 * from the rows selected. setUp signs in as "me", stores three users, and adds three contacts
 * whose numbers use local or spaced formats; one contact has no account. Helpers open the screen,
 * toggle rows by tapping, read a row's text, and press create, returning the started intent or
 * null. The tests cover the list and the create button's visibility, the offline message, a new
 * one-to-one chat, reuse of a chat with the same members, a group with its creator as admin, the
 * invite and add-contact intents, and equalLists.
 */
package com.ralvelio.pakchat;

import static com.ralvelio.pakchat.TestData.click;
import static com.ralvelio.pakchat.TestData.contacts;
import static com.ralvelio.pakchat.TestData.idle;
import static com.ralvelio.pakchat.TestData.read;
import static com.ralvelio.pakchat.TestData.signIn;
import static com.ralvelio.pakchat.TestData.user;
import static com.ralvelio.pakchat.TestData.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvelio.pakchat.Chat.ChatObject;
import com.ralvelio.pakchat.Chat.GroupProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FindUserActivityTest {

    @Before
    public void setUp() {
        signIn("me");
        user("me", "Me", "+923000000000");
        // A stored name equal to the number is replaced with the contact's name.
        user("ali", "+923001234567", "+923001234567");
        user("sara", "Sara", "+447700900123");
        // No stored user has Nobody's number, so only Ali and Sara are listed.
        contacts("Ali Khan", "(0300) 123-4567", "Sara", "+44 7700 900123", "Nobody", "0311 7654321");
    }

    private FindUserActivity open() {
        FindUserActivity activity = Robolectric.buildActivity(FindUserActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * A tap toggles a row, so tapping the same positions again deselects them.
     */
    private RecyclerView select(FindUserActivity activity, int... positions) {
        RecyclerView list = activity.findViewById(R.id.userList);
        click(list, positions);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when create starts nothing.
     */
    private Intent create(FindUserActivity activity) {
        activity.findViewById(R.id.create).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsTheContactsWithAccountsAndShowsCreateWhileOneIsSelected() {
        FindUserActivity activity = open();
        View create = activity.findViewById(R.id.create);
        assertEquals(View.GONE, create.getVisibility());

        RecyclerView list = select(activity, 0);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ali Khan", text(list, 0, R.id.name));
        // The phone column shows the stored number, not the contact's local spelling of it.
        assertEquals("+923001234567", text(list, 0, R.id.phone));
        assertEquals("Sara", text(list, 1, R.id.name));
        assertEquals(View.VISIBLE, create.getVisibility());
        // A second tap on the only selected row deselects it and hides create again.
        select(activity, 0);
        assertEquals(View.GONE, create.getVisibility());
    }

    @Test
    public void offlineShowsTheMessageAndASnackbarToRetry() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        contacts();
        FindUserActivity activity = open();

        assertEquals(activity.getString(R.string.no_internet_connection),
                ((TextView) activity.findViewById(R.id.contact_internet_message)).getText().toString());
        // The snackbar's action is found by the design library's own id.
        TextView retry = activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("RETRY", retry.getText().toString());
    }

    @Test
    public void createWithNobodySelectedOnlyAsks() {
        FindUserActivity activity = open();

        // With nothing selected, create starts no activity and only shows a toast.
        assertEquals(null, create(activity));
        assertEquals("Please select user to create chat", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneSelectedUserMakesAChatAndOpensIt() {
        FindUserActivity activity = open();
        select(activity, 0);

        Intent chat = create(activity);

        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatObject chatObject = (ChatObject) chat.getSerializableExtra("chatObject");
        String key = chatObject.getChatId();
        // Two members: the selected user and the creator.
        assertEquals(2, chatObject.getUserObjectArrayListSize());
        assertEquals(key, read("chat/" + key + "/info/id"));
        // The members map lists "ali" before "me".
        assertEquals(Arrays.asList("ali", "me"), new ArrayList<>(((Map) read("chat/" + key + "/info/users")).keySet()));
        // New members start with gallery pictures allowed.
        assertEquals(true, read("chat/" + key + "/info/permission/ali/send_Pic_from_gallery"));
        // The chat key is added to each member's own chat list.
        assertEquals(true, read("user/me/chat/" + key));
        assertEquals(true, read("user/ali/chat/" + key));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChatWithExactlyTheseMembersIsReused() {
        // "me" already has two chats: "old" with Sara and "same" with Ali. Only "same" has exactly
        // the members me and Ali.
        write("chat/old/info/users/me", true);
        write("chat/old/info/users/sara", true);
        write("chat/same/info/users/me", true);
        write("chat/same/info/users/ali", true);
        write("user/me/chat/old", true);
        write("user/me/chat/same", true);
        FindUserActivity activity = open();
        select(activity, 0);

        // Tapped twice before the lookup ends.
        activity.findViewById(R.id.create).performClick();
        Intent chat = create(activity);

        assertEquals("same", ((ChatObject) chat.getSerializableExtra("chatObject")).getChatId());
        // Still only two chats, so neither tap created a new one.
        assertEquals(2, ((Map) read("chat")).size());
    }

    @Test
    public void severalSelectedUsersMakeAGroupWithItsCreatorAsAdmin() {
        FindUserActivity activity = open();
        select(activity, 0, 1);

        Intent group = create(activity);

        assertEquals(GroupProfile.class.getName(), group.getComponent().getClassName());
        ChatObject chatObject = (ChatObject) group.getSerializableExtra("gChatObject");
        // Three members: the two selected users plus the creator. A group goes to GroupProfile
        // under the extra "gChatObject" rather than straight to the chat.
        assertEquals(3, chatObject.getUserObjectArrayListSize());
        assertEquals("me", read("admin/" + chatObject.getChatId() + "/user"));
    }

    @Test
    public void invitesAFriendAndAddsAContact() {
        FindUserActivity activity = open();

        activity.findViewById(R.id.inviteFriend).performClick();
        // The share intent is wrapped in a chooser, so it is read from the chooser's EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        activity.findViewById(R.id.addContact).performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();

        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("PakChat", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNotNull(share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, insert.getType());
    }

    @Test
    public void equalListsIgnoresOrderButNotSizeOrNull() {
        FindUserActivity activity = open();

        // Two lists are equal with the same elements in any order. Lists differing in size or in
        // an element are not equal. Two nulls are equal, but null and an empty list are not.
        assertTrue(activity.equalLists(new ArrayList<>(Arrays.asList("b", "a")), new ArrayList<>(Arrays.asList("a", "b"))));
        assertFalse(activity.equalLists(new ArrayList<>(Arrays.asList("a")), new ArrayList<>(Arrays.asList("a", "b"))));
        assertFalse(activity.equalLists(new ArrayList<>(Arrays.asList("a", "c")), new ArrayList<>(Arrays.asList("a", "b"))));
        assertTrue(activity.equalLists(null, null));
        assertFalse(activity.equalLists(null, new ArrayList<String>()));
    }
}
