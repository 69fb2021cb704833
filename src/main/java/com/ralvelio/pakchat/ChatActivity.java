/*
 * Opens the chat passed in the "chatObject" extra, derives the presenter's key from its id, and
 * fills two lists: members, each read once from user/<uid>, and messages, listened to under
 * chat/<chatId>. Both directions go through the presenter: sendMessage asks it to encrypt and
 * setEncryptedString stores the result, while each unlisted child goes to decrypt and
 * setDecryptedString appends it. A picture passes a per-user flag, a runtime permission, the
 * picker or camera and a Storage upload, then goes out as a message URL. Calls use the static
 * Sinch client and call fields.
 */
package com.ralvelio.pakchat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.arellomobile.mvp.MvpAppCompatActivity;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.ralvelio.pakchat.Call.CallScreenActivity;
import com.ralvelio.pakchat.Call.InComingCallActivity;
import com.ralvelio.pakchat.Call.VideoCallScreenActivity;
import com.ralvelio.pakchat.Call.VideoInComingCallActivity;
import com.ralvelio.pakchat.Chat.ChatObject;
import com.ralvelio.pakchat.Chat.MessageAdapter;
import com.ralvelio.pakchat.Chat.MessageObject;
import com.ralvelio.pakchat.User.UserDetailAdapter;
import com.ralvelio.pakchat.User.UserObject;
import com.ralvelio.pakchat.crypto.MyActivityPresenter;
import com.ralvelio.pakchat.crypto.MyActivityView;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.calling.CallListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A chat, from the "chatObject" extra: its members, its messages (stored encrypted under
 * chat/<chatId>/, beside info), pictures as each member is allowed to send them, and in a chat of
 * two an audio or a video call to the other member. The calling client and the call in progress
 * are shared with the call screens.
 */
public class ChatActivity extends MvpAppCompatActivity implements MyActivityView {

    /**
     * The call being placed or ringing. It is static so that code outside this activity instance
     * can reach it. callEnded clears it only while it still holds the call that ended.
     */
    public static Call call;
    /**
     * Built and started by the first ChatActivity that finds it null. Later instances reuse it, so
     * it keeps the user id it was built with.
     */
    public static SinchClient sinchClient;

    @InjectPresenter
    MyActivityPresenter mPresenter;

    ChatObject mChatObject;
    DatabaseReference mChatDb;
    /**
     * mUserName stays "" until the signed-in user's own record comes back in getMembers. mMediaUrl
     * carries a picture URL from sendMessage to setEncryptedString across the presenter call.
     */
    String mUserId, mUserName = "", mMediaUrl;
    EditText mMessage;
    ArrayList<MessageObject> messageList = new ArrayList<>();
    ArrayList<UserObject> memberList = new ArrayList<>();
    RecyclerView.Adapter mMessageAdapter, mMemberAdapter;
    // Used both as the request code of the permission and of the picture.
    int GALLERY_INTENT = 1, CAMERA_INTENT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        mChatObject = (ChatObject) getIntent().getSerializableExtra("chatObject");
        mUserId = FirebaseAuth.getInstance().getUid();
        mChatDb = FirebaseDatabase.getInstance().getReference().child("chat").child(mChatObject.getChatId());
        // Has to run before any message is decrypted or encrypted, because the presenter's key is
        // derived from this id.
        mPresenter.setChatId(mChatObject.getChatId());
        mMessage = findViewById(R.id.messageInput);

        mMemberAdapter = new UserDetailAdapter(memberList, this, mChatObject.getChatId());
        initializeRecyclerView(R.id.memberList, mMemberAdapter);
        mMessageAdapter = new MessageAdapter(messageList);
        initializeRecyclerView(R.id.messageList, mMessageAdapter);

        // getMembers and getMessages only register listeners. Their data arrives later in
        // callbacks that fill the lists and notify the adapters.
        getMembers();
        getMessages();
        startSinchClient();
        initializeCalls();

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // null means the message has no picture, so sendMessage returns early when the
                // text is empty as well.
                sendMessage(null);
            }
        });
        findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPicturePermission("send_Pic_from_gallery", GALLERY_INTENT);
            }
        });
        findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPicturePermission("send_Pic_from_camera", CAMERA_INTENT);
            }
        });
    }

    private void initializeRecyclerView(int id, RecyclerView.Adapter adapter) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        list.setAdapter(adapter);
    }

    /**
     * A missing value becomes "", so a member or message that lacks a field still builds with
     * empty text.
     */
    private static String valueOf(DataSnapshot dataSnapshot) {
        return dataSnapshot.getValue() == null ? "" : dataSnapshot.getValue().toString();
    }

    /**
     * Sends one single read per member uid. memberList grows by one entry as each answer arrives,
     * and the adapter is refreshed each time.
     */
    private void getMembers() {
        for (UserObject member : mChatObject.getUserObjectArrayList()) {
            FirebaseDatabase.getInstance().getReference().child("user").child(member.getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    String name = valueOf(dataSnapshot.child("name"));
                    // This name is stamped on outgoing messages. A message sent before the user's
                    // own record arrives carries "" as its name.
                    if (dataSnapshot.getKey().equals(mUserId)) {
                        mUserName = name;
                    }
                    memberList.add(new UserObject(dataSnapshot.getKey(), name, valueOf(dataSnapshot.child("phone"))));
                    mMemberAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    private void getMessages() {
        // A lasting listener on the whole chat node: it fires once with the existing children and
        // again after every write below it. The info child holds settings such as picture
        // permissions and is not a message.
        mChatDb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Every message comes again on each change; only those not listed yet are decrypted.
                for (DataSnapshot message : dataSnapshot.getChildren()) {
                    if (!message.getKey().equals("info") && !isListed(message.getKey())) {
                        mPresenter.decrypt(message);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Linear scan comparing message ids; it returns false for an empty list.
     */
    private boolean isListed(String messageId) {
        for (MessageObject message : messageList) {
            if (message.getMessageId().equals(messageId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDecryptedString(String s, @NonNull DataSnapshot dataSnapshot) {
        // The view state replays the last message when the view attaches again.
        if (isListed(dataSnapshot.getKey())) {
            return;
        }
        // Reads every child of mediaUrlList in order. setEncryptedString writes at most one of
        // them, under key 0.
        ArrayList<String> mediaUrlList = new ArrayList<>();
        for (DataSnapshot mediaUrl : dataSnapshot.child("mediaUrlList").getChildren()) {
            mediaUrlList.add(valueOf(mediaUrl));
        }
        // The decrypted text takes the place of the stored cipher text. senderId, name and
        // voiceUrl are copied as stored, with "" for any that are missing.
        messageList.add(new MessageObject(dataSnapshot.getKey(), valueOf(dataSnapshot.child("senderId")),
                valueOf(dataSnapshot.child("name")), s, mediaUrlList, valueOf(dataSnapshot.child("voiceUrl"))));
        mMessageAdapter.notifyDataSetChanged();
    }

    /** Sends the typed text, with the picture at mediaUrl where there is one. */
    private void sendMessage(String mediaUrl) {
        String text = mMessage.getText().toString();
        if (text.isEmpty() && mediaUrl == null) {
            return;
        }
        // Kept in a field because the presenter replies through setEncryptedString, which takes no
        // media argument. push().getKey() reserves the message id before encryption, so the reply
        // knows where to write.
        mMediaUrl = mediaUrl;
        mPresenter.encrypt(text, mChatDb.push().getKey());
    }

    @Override
    public void setEncryptedString(String encryptedString, String messageId) {
        // The path key mediaUrlList/0 makes updateChildren write a nested child, which matches the
        // layout setDecryptedString reads back.
        Map newMessageMap = new HashMap();
        newMessageMap.put("senderId", mUserId);
        newMessageMap.put("name", mUserName);
        newMessageMap.put("message", encryptedString);
        if (mMediaUrl != null) {
            newMessageMap.put("mediaUrlList/0", mMediaUrl);
        }
        // Reset so that the next text-only message does not reuse this picture.
        mMediaUrl = null;
        // This write triggers the chat listener, so the sender's own message reaches the list
        // through decrypt and setDecryptedString, just like a received one.
        mChatDb.child(messageId).updateChildren(newMessageMap);
    }

    @Override
    public void clear() {
        mMessage.setText("");
    }

    @Override
    public void showError(int id) {
        // id is a string resource, shown through the Toast overload that takes a resource id.
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    /** Opens the picker or the camera only while the user's own flag for it is true. */
    private void checkPicturePermission(String flag, final int requestCode) {
        // Read once per tap from info/permission/<uid>/<flag> under this chat. Anything other than
        // a stored true refuses, including a missing value or a string "true".
        mChatDb.child("info").child("permission").child(mUserId).child(flag)
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!Boolean.TRUE.equals(dataSnapshot.getValue())) {
                    Toast.makeText(ChatActivity.this, "You are not allowed to send this picture",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The gallery needs storage read access and the camera needs camera access. The
                // same request code comes back in onRequestPermissionsResult, where it picks the
                // action to take.
                String permission = requestCode == GALLERY_INTENT
                        ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.CAMERA;
                if (ContextCompat.checkSelfPermission(ChatActivity.this, permission) == PackageManager.PERMISSION_GRANTED) {
                    openPicture(requestCode);
                } else {
                    ActivityCompat.requestPermissions(ChatActivity.this, new String[]{permission}, requestCode);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void openPicture(int requestCode) {
        if (requestCode == GALLERY_INTENT) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY_INTENT);
        } else {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_INTENT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty grantResults, for example when the dialog is dismissed, counts as denied. In
        // openPicture, any code other than GALLERY_INTENT opens the camera.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openPicture(requestCode);
        } else {
            Toast.makeText(this, "Permission DENIED", Toast.LENGTH_SHORT).show();
        }
    }

    /** Uploads the picked or taken picture and sends its URL in a message. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture returns here without uploading anything.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A fresh push key is used only as a unique file name under chat/<chatId> in Storage;
        // nothing is written to the database for it.
        final StorageReference filePath = FirebaseStorage.getInstance().getReference().child("chat")
                .child(mChatObject.getChatId()).child(mChatDb.push().getKey());
        Task<UploadTask.TaskSnapshot> upload;
        if (requestCode == GALLERY_INTENT) {
            upload = filePath.putFile(data.getData());
        } else {
            // The camera hands back a thumbnail.
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, picture);
            upload = filePath.putBytes(picture.toByteArray());
        }
        upload.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL is requested only after the upload succeeds and becomes the
                // message's picture. sendMessage then reads whatever text is in the input box at
                // that moment and sends it along.
                filePath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        sendMessage(uri.toString());
                    }
                });
            }
        });
    }

    /** The signed-in user's calling client, started once; incoming calls open a ringing screen. */
    private void startSinchClient() {
        // When the static client already exists, this returns early, so a second chat screen adds
        // no second incoming-call listener.
        if (sinchClient != null) {
            return;
        }
        sinchClient = Sinch.getSinchClientBuilder().context(getApplicationContext()).userId(mUserId).build();
        sinchClient.start();
        // The listener gets the application context because it starts activities for incoming
        // calls, which can arrive after this activity has finished.
        sinchClient.getCallClient().addCallClientListener(new SinchCallClientListener(getApplicationContext()));
    }

    private void initializeCalls() {
        Button audioCall = findViewById(R.id.audioCall), videoCall = findViewById(R.id.videoCall);
        // Only a chat of exactly two members gets call buttons; any other size hides both of them.
        if (mChatObject.getUserObjectArrayListSize() != 2) {
            audioCall.setVisibility(View.GONE);
            videoCall.setVisibility(View.GONE);
            return;
        }
        String otherUserId = null;
        // The last member whose uid differs from the signed-in user becomes the callee, which in a
        // chat of two is the other member. If no member differs, remoteUserId stays null.
        for (UserObject member : mChatObject.getUserObjectArrayList()) {
            if (!member.getUid().equals(mUserId)) {
                otherUserId = member.getUid();
            }
        }
        final String remoteUserId = otherUserId;
        audioCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCall(sinchClient.getCallClient().callUser(remoteUserId), new SinchCallListener(),
                        CallScreenActivity.class);
            }
        });
        videoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCall(sinchClient.getCallClient().callUserVideo(remoteUserId), new SinchVideoCallListener(),
                        VideoCallScreenActivity.class);
            }
        });
    }

    /**
     * Publishes the new call in the static field and attaches its end listener before the call
     * screen opens.
     */
    private void startCall(Call newCall, CallListener listener, Class<?> screen) {
        call = newCall;
        call.addCallListener(listener);
        startActivity(new Intent(this, screen));
    }

    /** Closes the audio call screen when the call ends. */
    public static class SinchCallListener implements CallListener {
        @Override
        public void onCallEnded(Call endedCall) {
            callEnded(endedCall, CallScreenActivity.getInstance());
        }
    }

    /** Closes the video call screen when the call ends. */
    public static class SinchVideoCallListener implements CallListener {
        @Override
        public void onCallEnded(Call endedCall) {
            callEnded(endedCall, VideoCallScreenActivity.getInstance());
        }
    }

    /**
     * The static field is cleared only if it still holds the ended call, so a newer call stored in
     * the meantime survives. A null screen is simply skipped.
     */
    private static void callEnded(Call endedCall, Activity screen) {
        if (call == endedCall) {
            call = null;
        }
        if (screen != null) {
            screen.finish();
        }
    }

    private static class SinchCallClientListener implements CallClientListener {
        private Context context;

        SinchCallClientListener(Context context) {
            this.context = context;
        }

        @Override
        public void onIncomingCall(CallClient callClient, Call incomingCall) {
            // An incoming call replaces the static call, and isVideoOffered chooses between the
            // video and the audio ringing screen.
            call = incomingCall;
            Intent intent = new Intent(context, incomingCall.getDetails().isVideoOffered()
                    ? VideoInComingCallActivity.class : InComingCallActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required here because the activity is started from the
            // application context rather than from an activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
