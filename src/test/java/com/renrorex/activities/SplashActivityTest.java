/*
 * Checks where the splash screen sends the user, read from the first activity it starts. A new
 * user goes to CreateOrJoinActivity, and a user whose chat preference says logged in goes to
 * HomeActivity.
 */
package com.renrorex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renrorex.application.Application;
import com.renrorex.creategroup.CreateOrJoinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private String nextScreen() {
        // setup() runs the splash through create, start and resume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void newUserGoesToCreateOrJoin() {
        assertEquals(CreateOrJoinActivity.class.getName(), nextScreen());
    }

    @Test
    public void loggedInUserGoesHome() {
        // The flag is set before the splash is built, so the splash reads it at start.
        Application.getInstance().getChatPreference().setIsUserLoggedIn(true);
        assertEquals(HomeActivity.class.getName(), nextScreen());
    }
}
