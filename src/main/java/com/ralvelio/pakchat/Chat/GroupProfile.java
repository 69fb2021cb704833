/*
 * Screen for editing a group chat's name and photo, opened with a ChatObject in the "gChatObject"
 * extra. onCreate builds two database references under chat/<chatId>/info. Two persistent
 * listeners keep the name field and the picture in step with group_name and group_photo. Tapping
 * the picture checks the storage read permission and then opens a picker; the picked image is
 * uploaded to storage, and its download URL is written back under group_photo, which fires the
 * photo listener again. The OK button saves a non-empty name, opens ChatActivity with the same
 * ChatObject and closes this screen.
 */
package com.ralvelio.pakchat.Chat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.ralvelio.pakchat.ChatActivity;
import com.ralvelio.pakchat.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class GroupProfile extends AppCompatActivity {

    EditText groupName;
    Button okButton;
    ImageView imageView ;
    ChatObject gChatObject;
    String fullName = "";
    /**
     * Request code for the picker; onActivityResult only acts on results carrying it.
     */
    int GROUP_PROFILE_INTENT = 21;
    Context context;
    DatabaseReference mGroupName, mGroupPhoto;
    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
     */
    int Permission_Read = 22;
    /**
     * Reused for every upload; each put replaces the single GroupPhoto entry, so the map holds at
     * most one key.
     */
    final Map groupPhotoMap = new HashMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile);
        groupName = findViewById(R.id.groupName);
        okButton = findViewById(R.id.groupOkBtn);
        // The launching intent must carry this extra, since the two references below read its chat
        // id straight away.
        gChatObject = (ChatObject) getIntent().getSerializableExtra("gChatObject");
        mGroupName = FirebaseDatabase.getInstance().getReference().child("chat").child(gChatObject.getChatId()).child("info").child("group_name");
        mGroupPhoto = FirebaseDatabase.getInstance().getReference().child("chat").child(gChatObject.getChatId()).child("info").child("group_photo");
        imageView = findViewById(R.id.groupPic);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ContextCompat.checkSelfPermission(GroupProfile.this, android.Manifest.permission
                        .READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    openGallery();
                }
                else {
                    getReadPermissions();
                }
            }
        });
        // Set before getGroupPhoto so the Picasso call in its callback has a context to load with.
        context = this;
        getName();
        getGroupPhoto();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String groupNam =  groupName.getText().toString();
                if (groupNam.isEmpty())
                    Toast.makeText(GroupProfile.this,
                            "Please provide the Group name", Toast.LENGTH_SHORT).show();
                else {
                    // The write is not awaited; ChatActivity opens at once, and finish removes
                    // this screen from the back stack.
                    mGroupName.setValue(groupNam);
                    Intent chatIntent = new Intent(view.getContext(), ChatActivity.class);
                    chatIntent.putExtra("chatObject", gChatObject);
                    view.getContext().startActivity(chatIntent);
                    finish();
                }
            }
        });

    }


    private void getGroupPhoto() {
        mGroupPhoto.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // An absent group_photo node skips loading, so the layout's own image stays. The
                // URL is read from the GroupPhoto child that uploadGroupPic writes, and on a load
                // failure Picasso shows the launcher icon.
                if (dataSnapshot.getValue() != null) {
                    Picasso.with(context).load(dataSnapshot.child("GroupPhoto").
                            getValue().toString()).error(R.mipmap.ic_launcher).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /////opening gallery to choose pictures
    private void openGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture(s)"),GROUP_PROFILE_INTENT);
    }

    //  Getting Permissions at RunTime for Gallery
    private void getReadPermissions() {
        ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission
                .READ_EXTERNAL_STORAGE},Permission_Read);
    }


    ///////onActivityResult will be called when an activity like gallery returns
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode tell about activity has been cancelled or not
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns another result code, and nothing is uploaded.
        if (resultCode == RESULT_OK){
            //only a single picked photo is uploaded
            if (requestCode == GROUP_PROFILE_INTENT && data.getClipData() == null){

                uploadGroupPic(data);
            }
        }
    }


    private void uploadGroupPic(Intent data) {

        // The path holds the signed-in user's uid and the group's chat id. Each upload by that user
        // for this group replaces the same stored file.
        final StorageReference filePath = FirebaseStorage.getInstance().getReference().child("GroupPhoto").child(FirebaseAuth.getInstance().getUid()).child(gChatObject.getChatId());
            // Two async steps run here: the file upload, then the download URL for the stored
            // file. The URL is written only when both succeed, so a failure in either step leaves
            // group_photo untouched.
            filePath.putFile(Uri.parse(data.getData().toString())).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    filePath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // The key path makes updateChildren set group_photo/GroupPhoto, the
                            // exact child getGroupPhoto reads, so the new picture shows without
                            // further code.
                            groupPhotoMap.put("/GroupPhoto/", uri.toString());
                            mGroupPhoto.updateChildren(groupPhotoMap);
                        }
                    });

                }
            });


    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == Permission_Read){

            // An interrupted request can return an empty grantResults, which is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                openGallery();

            }
            else
                Toast.makeText(this, "Permission DENIED", Toast.LENGTH_SHORT).show();
        }
    }

    private void getName() {
        mGroupName.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // When group_name is missing, the field still gets fullName, which is an empty
                // string unless an earlier event set it. The listener stays attached, so a name
                // change made elsewhere overwrites what the user is typing.
                if (dataSnapshot.getValue() != null){
                    fullName = dataSnapshot.getValue().toString();

                }
                groupName.setText(fullName);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
