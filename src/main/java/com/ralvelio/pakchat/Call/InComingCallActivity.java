/*
 * Rings for an incoming voice call held in ChatActivity.call and shows the caller's name from
 * Firebase. The answer and decline buttons are wired only once RECORD_AUDIO is granted. Otherwise
 * it asks for the permission, and the result either wires the buttons through receiveAudioCall or
 * hangs up. A MyThread watcher runs alongside and closes the screen if the caller ends the call
 * first. The UI handlers and the watcher share the volatile check flag, which every answer,
 * decline, back and denial path sets to false to stop the watcher. Answering attaches
 * ChatActivity.SinchCallListener and hands off to CallScreenActivity.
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

public class InComingCallActivity extends AppCompatActivity {
    Button answerButton,declineButton;
    TextView remoteUser;
    DatabaseReference mCallerName;
    String username;
    View rootView;
    Context context;
    /**
     * volatile so that writes made on the UI thread become visible to the watcher thread's loop.
     */
    volatile Boolean check =true;
     AudioPlayer mAudioPlayer;
    /**
     * Request code that onRequestPermissionsResult matches to recognise this permission request.
     */
    int Permission_audio_receive=10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_coming_call);
        // Application context, returned by getContext.
        context=getApplicationContext();
        rootView = getWindow().getDecorView();
        answerButton=findViewById(R.id.answerButton1);
        mAudioPlayer = new AudioPlayer(this);
        mCallerName=FirebaseDatabase.getInstance().getReference().child("user").child(ChatActivity.call.getRemoteUserId()).child("name");
        // The constructor starts the watcher thread at once, and it keeps looping until check
        // becomes false.
        new MyThread("One");
        if(ChatActivity.call!=null) {
            mAudioPlayer.playRingtone();
        }
        remoteUser=findViewById(R.id.remoteUser1);
        setCallerName();
        declineButton = findViewById(R.id.declineButton1);
            // Until this grants or wires the buttons, tapping answer or decline does nothing.
            receiveAudioCall();
    }

    private void receiveAudioCall() {
        int audio_result = ContextCompat.checkSelfPermission(InComingCallActivity.this, Manifest.permission.RECORD_AUDIO);
        if (audio_result == PackageManager.PERMISSION_GRANTED) {
            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The call is answered first and the listener attached before the call screen
                    // opens; this screen then finishes.
                    ChatActivity.call.answer();
                    ChatActivity.call.addCallListener(new ChatActivity.SinchCallListener());
                    Toast.makeText(getApplicationContext(), "Call received", Toast.LENGTH_SHORT).show();
                    mAudioPlayer.stopRingtone();
                    // Stops the watcher before finishing, so it does not act on the call after it
                    // has been answered.
                    check=false;
                    Intent intent = new Intent(getApplicationContext(), CallScreenActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAudioPlayer.stopRingtone();
                    ChatActivity.call.hangup();
                    check = false;
                    // Clears the shared call so the watcher's null check skips it.
                    ChatActivity.call = null;
                    finish();
                }
            });
        } else {
            // Shows the permission dialog; the reply arrives in onRequestPermissionsResult.
            getReceiveTimeRecordAudioPermissions();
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
     * Back means decline: it stops the ringtone, hangs up, clears the call and closes the screen
     * instead of using the default behaviour.
     */
    @Override
    public void onBackPressed() {
        mAudioPlayer.stopRingtone();
        ChatActivity.call.hangup();
        check=false;
        ChatActivity.call=null;
        finish();
    }
    private void getReceiveTimeRecordAudioPermissions() {
        ActivityCompat.requestPermissions(InComingCallActivity.this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                Permission_audio_receive);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == Permission_audio_receive) {
                // An empty grantResults, as on an interrupted request, falls through to the denial
                // branch and hangs up.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    receiveAudioCall();
                } else {
                    Toast.makeText(this, "Permission DENIED", Toast.LENGTH_SHORT).show();
                    // Set before the hang-up so the watcher stops looping.
                    check=false;
                    ChatActivity.call.hangup();
                    ChatActivity.call=null;
                    mAudioPlayer.stopRingtone();
                    finish();
                }
        }
    }

    class MyThread implements Runnable {
        String name;
        Thread t;
        MyThread(String threadname) {
            name = threadname;
            t = new Thread(this, name);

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
