/*
 * Robolectric test that builds MainPageActivity from the package's launch intent, with contact
 * reading granted, and checks that the find-users button starts FindUserActivity.
 */
package com.ralvelio.pakchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {

    @Test
    public void launcherOpensAndLeadsToFindUsers() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Contact reading is granted before the screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The result is cast only to AppCompatActivity, since the test needs nothing beyond
        // findViewById.
        AppCompatActivity main = (AppCompatActivity) Robolectric.buildActivity(MainPageActivity.class, launch).setup().get();

        main.findViewById(R.id.findUsers).performClick();

        assertEquals(FindUserActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
