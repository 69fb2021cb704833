/*
 * Rings for an incoming video call held in ChatActivity.call and shows the caller's name from
 * Firebase. The answer and decline buttons are wired only once both RECORD_AUDIO and CAMERA are
 * granted. Otherwise it asks for both together, and the result either wires the buttons through
 * receiveVideoCall or hangs up. A VideoThread watcher runs alongside and closes the screen if the
 * caller ends the call first. It shares the volatile check flag with the UI handlers, and every
 * answer, decline, back and denial path sets that flag to false. Answering attaches
 * ChatActivity.SinchVideoCallListener and opens VideoCallScreenActivity.
 */
package com.ralvelio.pakchat.Call;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralvelio.pakchat.ChatActivity;
import com.ralvelio.pakchat.R;
import com.ralvelio.pakchat.Utils.AudioPlayer;
import com.sinch.android.rtc.calling.Call;

public class VideoInComingCallActivity extends AppCompatActivity {

    Button videoAnswerButton,videoDeclineButton;
    AudioPlayer mAudioPlayer;
    TextView remoteUser;
    DatabaseReference mCallerName;
    String username;
     Context context;
    /**
     * volatile so the watcher thread sees the false written by the UI handlers and leaves its
     * loop.
     */
    volatile Boolean check=true;
    /**
     * Request code matched in onRequestPermissionsResult for the combined audio and camera
     * request.
     */
    int Permission_audio_video=16;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_in_coming_call);
        // Application context, returned by getContext.
        context=getApplicationContext();
        videoAnswerButton=findViewById(R.id.videoAnswerButton1);
        mAudioPlayer = new AudioPlayer(this);
        mCallerName=FirebaseDatabase.getInstance().getReference().child("user").child(ChatActivity.call.getRemoteUserId()).child("name");
        if(ChatActivity.call!=null) {
            mAudioPlayer.playRingtone();
        }
       // The constructor starts the watcher immediately, after the ringtone has begun.
       new VideoThread("Video");
        videoDeclineButton = findViewById(R.id.videoDeclineButton1);
        remoteUser=findViewById(R.id.videoRemoteUser1);
        setCallerName();
        // Until this wires the buttons, answer and decline do nothing.
        receiveVideoCall();
    }

    private void receiveVideoCall() {
        int audio_result = ContextCompat.checkSelfPermission(VideoInComingCallActivity.this, Manifest.permission.RECORD_AUDIO);
        int camera_result = ContextCompat.checkSelfPermission(VideoInComingCallActivity.this, Manifest.permission.CAMERA);
        // Both permissions are needed; if either is missing, both are requested in one dialog.
        if (audio_result == PackageManager.PERMISSION_GRANTED && camera_result == PackageManager.PERMISSION_GRANTED) {
            videoAnswerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The call is answered and the video listener attached before the video screen
                    // opens; this screen then finishes.
                    ChatActivity.call.answer();
                    ChatActivity.call.addCallListener(new ChatActivity.SinchVideoCallListener());
                    Toast.makeText(getApplicationContext(), "Call received", Toast.LENGTH_SHORT).show();
                    mAudioPlayer.stopRingtone();
                    // Stops the watcher so it does not act on the call once it has been answered.
                    check=false;
                    Intent intent = new Intent(getApplicationContext(), VideoCallScreenActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            videoDeclineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAudioPlayer.stopRingtone();
                    check = false;
                    ChatActivity.call.hangup();
                    // Clears the shared call so the watcher's null check skips it.
                    ChatActivity.call = null;
                    finish();
                }
            });
        }else{
            // The dialog's outcome is handled in onRequestPermissionsResult.
            getReceiveVideoAndAudioPermissions();
        }
    }

    private void setCallerName() {
        // Keeps the caller's name in sync with the node; a missing value leaves the text unchanged
        // and errors are ignored.
        mCallerName.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()&&dataSnapshot.getValue()!=null){
                    username=dataSnapshot.getValue().toString();
                    remoteUser.setText(username);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    public Context getContext() {
        return context;
    }

    /**
     * Back acts as decline: it stops the ringtone, hangs up, clears the call and closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        mAudioPlayer.stopRingtone();
        ChatActivity.call.hangup();
        check=false;
        ChatActivity.call=null;
        finish();
    }

    private void getReceiveVideoAndAudioPermissions() {
        // Results come back in the same order as this array, so index 0 is audio and index 1 is
        // camera in the result handler.
        ActivityCompat.requestPermissions(VideoInComingCallActivity.this,
                new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA},
                Permission_audio_video);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == Permission_audio_video) {
                // Both RECORD_AUDIO and CAMERA must be granted; a refusal of either hangs up.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Checking again now finds both permissions granted, so the buttons get their
                    // listeners.
                    receiveVideoCall();
                } else {
                    Toast.makeText(this, "Permission DENIED", Toast.LENGTH_SHORT).show();
                    mAudioPlayer.stopRingtone();
                    // Set before hanging up so the watcher loop stops.
                    check=false;
                    ChatActivity.call.hangup();
                    ChatActivity.call=null;
                    finish();
                }
        }
    }

    class VideoThread implements Runnable {
        String name;
        Thread t;
        VideoThread(String threadname) {
            name = threadname;
            t = new Thread(this, name);

            // Runs until check goes false or the call is seen ENDED.
            t.start(); //Starting the thread
        }

        // closes the screen once the caller ends the call before it is answered or declined
        public void run() {
            // Polls without sleeping until the state reads ENDED while check is still true, and
            // stops once check is false. The call is read once, since the UI thread may clear it.
            while (check) {
                Call ringing = ChatActivity.call;
                if(check && ringing != null && ringing.getState().toString().equals("ENDED")&& check) {
                    mAudioPlayer.stopRingtone();
                    // Hangs up the ended call it read and clears the shared one; finish is called
                    // directly from this background thread.
                    ringing.hangup();
                    ChatActivity.call=null;
                    finish();
                    break;
                }
            }
        }

    }
}
