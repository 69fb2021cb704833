/*
 * Shows one button that opens FindUserActivity. When the contacts permission is not yet granted,
 * the button requests it, and the screen opens from the permission callback only if the user
 * allows it.
 */
package com.ralvelio.pakchat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

/**
 * The launcher. It leads to FindUserActivity, which reads the phone contacts, once that is
 * allowed.
 */
public class MainPageActivity extends AppCompatActivity {

    /**
     * Request code that links the contacts permission request to its answer in
     * onRequestPermissionsResult.
     */
    int Permission_Contacts = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);

        findViewById(R.id.findUsers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A permission that is already granted opens the screen directly, with no dialog
                // and no callback.
                if (ContextCompat.checkSelfPermission(MainPageActivity.this,
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    openFindUser();
                } else {
                    ActivityCompat.requestPermissions(MainPageActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS}, Permission_Contacts);
                }
            }
        });
    }

    private void openFindUser() {
        startActivity(new Intent(this, FindUserActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Answers for other request codes are ignored. An empty grantResults, as when the request
        // is cancelled, is treated as denied.
        if (requestCode == Permission_Contacts) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFindUser();
            } else {
                Toast.makeText(this, "Permission DENIED", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
