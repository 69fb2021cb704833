/*
 * Shows an ongoing voice call. It looks up the remote user's display name in Firebase under
 * user/<remote id>/name, mirrors the state of the shared ChatActivity.call, and shows the elapsed
 * time as mm:ss. onStart creates a Timer whose task fires every 500 ms and posts
 * updateCallDuration to the UI thread; onStop cancels both. The hang-up paths clear
 * ChatActivity.call to null, and the static callScreenActivity field gives other code this
 * instance through getInstance.
 */
package com.ralvelio.pakchat.Call;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralvelio.pakchat.ChatActivity;
import com.ralvelio.pakchat.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CallScreenActivity extends AppCompatActivity {
    TextView callState,remoteUser;
    private TextView mCallDuration;
    private UpdateCallDurationTask mDurationTask;
    /**
     * Start time in epoch millis; while it is 0 the duration text is not written at all.
     */
    private long mCallStart = 0;
    /**
     * Stays true until the first tick that sees the call ESTABLISHED; that tick resets mCallStart,
     * so the time counts from connection rather than from when the screen opened.
     */
    private boolean check =true;
    DatabaseReference mCallerName;
    static CallScreenActivity callScreenActivity;
    String username;
    private Timer mTimer;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_call_screen);
            mCallerName=FirebaseDatabase.getInstance().getReference().child("user").child(ChatActivity.call.getRemoteUserId()).child("name");

            remoteUser = findViewById(R.id.remoteUser);
            mCallDuration = findViewById(R.id.callDuration);
            callState = findViewById(R.id.callState);
             callState.setText(ChatActivity.call.getState().toString());
             setCallerName();
        // Only a fresh launch sets the start time; after recreation from saved state the duration
        // stays blank until a tick sees ESTABLISHED and sets it.
        if (savedInstanceState == null) {
            mCallStart = System.currentTimeMillis();
        }

        Button endCallButton = findViewById(R.id.hangupButton);
            // Published through the static field so getInstance returns the current screen.
            callScreenActivity=this;

        endCallButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap before the screen closes finds the call already cleared.
                if (ChatActivity.call != null) {
                    ChatActivity.call.hangup();
                }
                // This handler does not finish the activity; once the call is cleared, later ticks
                // skip the state refresh.
                ChatActivity.call=null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back only hangs up and does not close the screen
        // here.
        if (ChatActivity.call != null) {
            ChatActivity.call.hangup();
        }
        ChatActivity.call=null;
    }

    private void setCallerName() {
        // The listener stays registered and rewrites the name on every change to the node; a
        // missing or null value leaves the text as it was, and read errors are ignored.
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

    public static CallScreenActivity getInstance(){
            return callScreenActivity;
        }

    /**
     * Runs on the UI thread every 500 ms, posted there by UpdateCallDurationTask.
     */
    private void updateCallDuration() {
        if (ChatActivity.call != null) {
            callState.setText(ChatActivity.call.getState().toString());
            // restart the timer once the call is actually connected
            if(ChatActivity.call.getState().toString().equals("ESTABLISHED")&& check){
                mCallStart = System.currentTimeMillis();
                check=false;
            }
        }
        if (mCallStart > 0) {
            mCallDuration.setText(formatTimespan(System.currentTimeMillis() - mCallStart));
        }
    }

    /**
     * Whole seconds are truncated and minutes never roll over into hours: 125,300 ms gives 125 s,
     * which is "02:05", and 3,725,000 ms gives "62:05".
     */
    private String formatTimespan(long timespan) {
        long totalSeconds = timespan / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A cancelled Timer cannot be scheduled again, so onStart builds a new one each time.
        mDurationTask.cancel();
        mTimer.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        mTimer = new Timer();
        mDurationTask = new UpdateCallDurationTask();
        // No initial delay, so the first refresh happens right away and then every 500 ms.
        mTimer.schedule(mDurationTask, 0, 500);
    }

    private class UpdateCallDurationTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask.run executes on the Timer's own thread, and views may only be touched on
            // the UI thread.
            CallScreenActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCallDuration();
                }
            });
        }
    }

}
