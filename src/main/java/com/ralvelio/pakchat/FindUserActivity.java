/*
 * Lists device contacts who have an account under the Firebase "user" node, lets the user pick
 * some, and opens a chat with them. It reuses an existing chat whose member set matches exactly,
 * or creates a new one. onCreate reads and normalises contact numbers and queries each one;
 * matches fill userList, which the adapter shows. Tapping Create builds checkUserList, reads the
 * user's chat keys, then fetches each chat's members and compares them; a match opens that chat,
 * while no chats or no match leads to createChat. The chatExist and chatCreated flags are shared
 * across these asynchronous callbacks so only one path navigates.
 */
package com.ralvelio.pakchat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.ralvelio.pakchat.Chat.ChatObject;
import com.ralvelio.pakchat.Chat.GroupProfile;
import com.ralvelio.pakchat.User.UserListAdapter;
import com.ralvelio.pakchat.User.UserObject;
import com.ralvelio.pakchat.Utils.CountryToPhonePrefix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FindUserActivity extends AppCompatActivity {

    /**
     * mCreate starts hidden and is handed to the adapter in initializeRecyclerView.
     */
    private Button mCreate, mInvite;

    private RecyclerView mUserList;
    private RecyclerView.Adapter mUserListAdapter;
    private RecyclerView.LayoutManager mUserListLayoutManager;

    /**
     * contactList holds every device phone row after cleanup, userList holds only those with a
     * matching account and backs the adapter, and chatList records chat keys already read.
     */
    ArrayList<UserObject> contactList, userList, chatList;
    /**
     * otherUserList gathers member ids of the chat being compared; checkUserList is the wanted
     * member set, current user plus selected users.
     */
    ArrayList<String> otherUserList, checkUserList;

    ChatObject mChatObject;
    /**
     * chatExist is set once a matching chat is found; chatCreated is set once any path has
     * committed to navigating.
     */
    boolean chatExist = false, chatCreated = false;
    /**
     * Key of the matching chat, read by oldChat.
     */
    String oldChatKey = "";
    /**
     * Counts chats whose members did not match; otherUserData compares it with chatList.size().
     */
    int comparedChats = 0;

    private ProgressBar spinner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_user);

        // Runs before anything loads, so the offline message and snackbar appear at once.
        checkInternetConnection();

        // The lists must exist before initializeRecyclerView passes userList to the adapter and
        // getContactList starts filling them.
        contactList = new ArrayList<>();
        userList = new ArrayList<>();
        otherUserList = new ArrayList<>();
        chatList = new ArrayList<>();
        checkUserList = new ArrayList<>();

        spinner = findViewById(R.id.progressBar3);
        spinner.setVisibility(View.GONE);

        mCreate = findViewById(R.id.create);
        mCreate.setVisibility(View.GONE);

        mInvite = findViewById(R.id.inviteFriend);

        mCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scans every row because selection state lives on each UserObject, not in a
                // separate set.
                boolean flag = false;

                for (UserObject mUser : userList){
                    if (mUser.getSelected()){
                        flag = true;
                    }
                }

                if (flag){
                    spinner.setVisibility(View.VISIBLE);
                    // The spinner stays visible until oldChat or createChat hides it.
                    CheckChat(view);
                }

                else{
                    Toast.makeText(getApplicationContext(),
                            "Please select user to create chat",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button mAddContact = findViewById(R.id.addContact);

        mAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system editor for a new raw contact.
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                startActivity(intent);
            }
        });

        mInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain-text share sheet with the app name as subject and the store address as
                // body.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBodyText = "https://play.google.com/store/apps/details?id=com.example.messenger";
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        // Called before getContactList so mUserListAdapter is set before any getUserDetails
        // callback calls notifyDataSetChanged on it.
        initializeRecyclerView();

        getContactList();
    }

    /**
     * Writes the offline message only when no connection is found; RETRY reruns this same check,
     * which shows a new snackbar if still offline.
     */
    private void checkInternetConnection() {

        final TextView message = findViewById(R.id.contact_internet_message);

        if (!isConnected()){

            message.setText(getString(R.string.no_internet_connection));

            Snackbar.make(findViewById(android.R.id.content), "No internet connection!"
                    , Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            checkInternetConnection();

                        }
                    })
                    .show();

        }

    }
    /**
     * True only when an active network exists and reports connected; any exception is logged and
     * treated as offline.
     */
    public boolean isConnected(){
        try {
            ConnectivityManager cm = (ConnectivityManager)this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            return activeNetwork != null && activeNetwork.isConnected();
        }
        catch (Exception e){
            Log.e("Connectivity Exception", e.getMessage());
        }
        return false;
    }

    private void oldChat(View view){

        // Builds the chat in the same order as createChat, current user first, then selected
        // users. It opens ChatActivity whatever the member count.
        ChatObject mOldChatObject = new ChatObject(oldChatKey);

        String userId = FirebaseAuth.getInstance().getUid();
        UserObject user = new UserObject(userId);

        mOldChatObject.setUserId(userId);
        mOldChatObject.addUserToArrayList(user);

        for (UserObject mUser : userList){
            if (mUser.getSelected()){
                UserObject tempUser = new UserObject(mUser.getUid());
                mOldChatObject.addUserToArrayList(tempUser);
            }
        }

        spinner.setVisibility(View.GONE);
        Intent mIntent = new Intent(view.getContext(), ChatActivity.class);
        mIntent.putExtra("chatObject", mOldChatObject);
        view.getContext().startActivity(mIntent);
        finish();
    }

    private void CheckChat(final View view){

        // The current user goes in first so the set matches a chat's info/users, which always
        // includes its creator. The list is refilled on each tap.
        checkUserList.clear();
        // Example: current user "me" with A and B selected gives checkUserList [me, A, B].
        checkUserList.add(FirebaseAuth.getInstance().getUid());
        Boolean flag = false;
        for (UserObject mUser : userList){
            if (mUser.getSelected()){
                flag = true;
                checkUserList.add(mUser.getUid());
            }
        }

        // A chat already found means nothing more is read on this tap.
        if (chatExist){
            return;
        }

        if (flag) {
            getChatList(view);
        }
    }

    private void getChatList(final View v){

        // Reads user/<uid>/chat once; each child key is a chat id the current user belongs to.
        DatabaseReference mChatList = FirebaseDatabase.getInstance().getReference().child("user")
                .child(FirebaseAuth.getInstance().getUid()).child("chat");

        mChatList.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()){

                        if (chatExist){
                            break;
                        }

                        // The UserObject only carries the chat key as its uid.
                        UserObject user = new UserObject(dataSnapshot.getKey());

                        boolean flag = false;
                        // Keys already seen are skipped because each tap of Create reads the chat
                        // list again.
                        for (UserObject mUser : chatList){
                            if (mUser.getUid().equals(user.getUid())){
                                flag = true;
                            }
                        }
                        if (flag){
                            continue;
                        }

                        // Firebase delivers callbacks on the main thread, so this loop finishes
                        // before any otherUserData result runs, and chatList.size() is final when
                        // comparedChats is checked.
                        chatList.add(user);
                        if (chatExist){
                            break;
                        }
                        // Each chat's member read is started without waiting for the previous one,
                        // so results may arrive in any order.
                        otherUserData(user, v);
                    }
                }else {
                    // The user has no chats, so there is nothing to compare and a new chat is made
                    // straight away.
                    if (chatExist || chatCreated){
                        return;
                    }

                    chatCreated = true;
                    createChat(v);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void otherUserData(UserObject mChat, final View v){

        // Reads chat/<key>/info/users, whose child keys are member ids.
        DatabaseReference mOtherUser = FirebaseDatabase.getInstance().getReference().child("chat")
                .child(mChat.getUid()).child("info").child("users");

        if(chatExist){
            return;
        }

        mOtherUser.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot dataSnapshot : snapshot.getChildren()){

                    if (chatExist){
                        break;
                    }

                    UserObject user = new UserObject(dataSnapshot.getKey());

                    boolean flag = false;
                    // Skips ids already collected, so repeated keys do not make the size
                    // comparison fail.
                    for (String mUserId : otherUserList){
                        if (mUserId.equals(user.getUid())){
                            flag = true;
                        }
                    }
                    if (flag){
                        continue;
                    }

                    otherUserList.add(dataSnapshot.getKey());
                }
                // These flags stop a second navigation once a chat has been reused or created.
                if (chatExist || chatCreated){
                    return;
                }
                // equalLists sorts both lists in place. Example: checkUserList [me, B] and members
                // [B, me] both sort equal, so the chat is reused; members [me, B, C] differ in
                // size and fail.
                if (equalLists(otherUserList, checkUserList)){
                    chatExist = true;
                    chatCreated = true;
                    oldChatKey = mChat.getUid();
                    oldChat(v);
                }else {
                    // The list is cleared so the next chat's members are not compared together
                    // with this chat's members. A new chat is made once every chat was compared.
                    otherUserList.clear();
                    if (++comparedChats == chatList.size()){
                        newChat(v);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void newChat(final View v){

        // The whole chat node is read only as a trigger.
        DatabaseReference mChat = FirebaseDatabase.getInstance().getReference().child("chat");

        mChat.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The whole chat node is read only as a trigger. chatCreated lets exactly one
                // createChat run, even if another path has already created or reused a chat.
                if (chatCreated){
                    return;
                }

                chatCreated = true;
                createChat(v);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Order does not matter but duplicates count: [b, a] against [a, b] is true, [a, a] against
     * [a, b] is false. Two nulls are equal, one null is not. Both arguments are left sorted
     * afterwards.
     */
    public boolean equalLists(ArrayList<String> one, ArrayList<String> two){
        if (one == null && two == null){
            return true;
        }

        if((one == null && two != null) || one != null && two == null || one.size() != two.size()){
            return false;
        }

        Collections.sort(one);
        Collections.sort(two);
        return one.equals(two);
    }

    private void createChat(View view) {

        // push() makes a new unique key on the client without waiting for the server.
        String key = FirebaseDatabase.getInstance().getReference().child("chat").push().getKey();

        DatabaseReference mChat = FirebaseDatabase.getInstance().getReference()
                .child("chat").child(key).child("info");

        DatabaseReference mUserDb = FirebaseDatabase.getInstance().getReference()
                .child("user");

        final DatabaseReference mAdmin = FirebaseDatabase.getInstance().getReference()
                .child("admin");

        // Keys written as "users/<id>" paths make updateChildren set nested entries under info
        // without replacing the id or permission children.
        Map newChatMap = new HashMap();
        newChatMap.put("id", key);
        newChatMap.put("users/" + FirebaseAuth.getInstance().getUid(), true);

        // The creator and every selected user get both picture permissions set true under
        // info/permission.
        mChat.child("permission").child(FirebaseAuth.getInstance().getUid()).child("send_Pic_from_camera").setValue(true);

        mChat.child("permission").child(FirebaseAuth.getInstance().getUid()).child("send_Pic_from_gallery").setValue(true);

        mChatObject = new ChatObject(key);

        String userId = FirebaseAuth.getInstance().getUid();
        UserObject user = new UserObject(userId);

        mChatObject.setUserId(userId);
        mChatObject.addUserToArrayList(user);

        Boolean flag = false;

        for (UserObject mUser : userList){
            if (mUser.getSelected()){

                flag = true;

                newChatMap.put("users/" + mUser.getUid(), true);
                // Adds the key under each selected user's own chat list, which getChatList reads
                // on later searches.
                mUserDb.child(mUser.getUid()).child("chat").child(key).setValue(true);

                mChat.child("permission").child(mUser.getUid()).child("send_Pic_from_camera").setValue(true);

                mChat.child("permission").child(mUser.getUid()).child("send_Pic_from_gallery").setValue(true);

                UserObject tempUser = new UserObject(mUser.getUid());
                mChatObject.addUserToArrayList(tempUser);
            }
        }

        // Without a selection only the creator's permissions have been written; the info map and
        // the creator's chat entry are skipped.
        if (flag){

            mChat.updateChildren(newChatMap);
            mUserDb.child(FirebaseAuth.getInstance().getUid()).child("chat").child(key).setValue(true);

            spinner.setVisibility(View.GONE);

            try {
                // Size counts the creator, so 2 means one other user and a direct chat; more than
                // 2 is a group whose creator is stored at admin/<key>/user before GroupProfile
                // opens.
                if (mChatObject.getUserObjectArrayListSize() == 2) {

                    Intent mIntent = new Intent(view.getContext(), ChatActivity.class);
                    mIntent.putExtra("chatObject", mChatObject);
                    view.getContext().startActivity(mIntent);
                    finish();
                }else if (mChatObject.getUserObjectArrayListSize() > 2){

                    mAdmin.child(key).child("user").setValue(FirebaseAuth.getInstance().getUid());

                    Intent mIntent = new Intent(view.getContext(), GroupProfile.class);
                    mIntent.putExtra("gChatObject", mChatObject);
                    view.getContext().startActivity(mIntent);
                    finish();
                }
            } catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getApplicationContext(), MainPageActivity.class));
                finish();
            }
        }
    }

    private void getContactList(){
        ContentResolver contentResolver = getContentResolver();
        // Queries every phone row, so a contact with several numbers gives several entries.
        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null ,null, null);

        try {

            while (cursor.moveToNext()){
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // Spaces, dashes and brackets are stripped so the number matches the stored
                // "phone" format. Example: "0300 123-4567" becomes "03001234567", then
                // "+923001234567".
                String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "");
                phone = phone.replace("-", "");
                phone = phone.replace("(", "");
                phone = phone.replace(")", "");

                // Numbers without a country code get the +92 prefix in place of a leading trunk 0
                String mCode = String.valueOf(phone.charAt(0));
                if (!mCode.equals("+")){
                    phone =  "+92" + phone.replaceFirst("^0", "");
                }
                UserObject mContact = new UserObject("", name, phone);
                contactList.add(mContact);
                // One database query is issued per contact row.
                getUserDetails(mContact);
            }
        } finally {
            // The cursor is closed in finally even if parsing a row throws.
            cursor.close();
        }
    }

    private void getUserDetails(UserObject mContact){
        DatabaseReference userDb = FirebaseDatabase.getInstance().getReference().child("user");

        // Matches only when the stored phone string equals the normalised number exactly.
        Query query = userDb.orderByChild("phone").equalTo(mContact.getPhone());

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){

                    // Any match clears the offline message, since data clearly arrived.
                    TextView message = findViewById(R.id.contact_internet_message);

                    message.setText("");

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()){
                        String phone = "", name = "";
                        if (dataSnapshot.child("phone").getValue() != null){
                            phone = dataSnapshot.child("phone").getValue().toString();
                        }

                        if (dataSnapshot.child("name").getValue() != null){
                            name = dataSnapshot.child("name").getValue().toString();
                        }

                        UserObject mUser = new UserObject(dataSnapshot.getKey(), name, phone);

                        // An account whose name is its phone number shows the name from the device
                        // contacts instead.
                        if (name.equals(phone)){
                            for (UserObject mContactIterator : contactList){
                                if (mContactIterator.getPhone().equals(mUser.getPhone())){
                                    mUser.setName(mContactIterator.getName());
                                }
                            }
                        }
                        userList.add(mUser);
                        mUserListAdapter.notifyDataSetChanged();

                        // Returns after the first child, so only one account is added per queried
                        // number.
                        return;
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Uses the network country ISO, passing null to CountryToPhonePrefix.getPhone when it is null
     * or empty.
     */
    private String getCountryISO(){
        String iso = null;

        TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getNetworkCountryIso() != null){
            if (!telephonyManager.getNetworkCountryIso().equals("")){
                iso = telephonyManager.getNetworkCountryIso();
            }
        }

        return CountryToPhonePrefix.getPhone(iso);
    }

    private void initializeRecyclerView(){
        mUserList = findViewById(R.id.userList);
        // Nested scrolling is disabled so the list scrolls with its parent layout.
        mUserList.setNestedScrollingEnabled(false);
        mUserList.setHasFixedSize(false);

        mUserListLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        mUserList.setLayoutManager(mUserListLayoutManager);

        // The adapter keeps the same userList reference, so rows added in getUserDetails show
        // after notifyDataSetChanged.
        mUserListAdapter = new UserListAdapter(userList, mCreate);

        mUserList.setAdapter(mUserListAdapter);

    }
}
