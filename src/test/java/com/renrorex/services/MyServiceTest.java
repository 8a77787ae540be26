/*
 * Checks that opening CreateOrJoinActivity starts MyService and that the service asks to stay
 * started.
 */
package com.renrorex.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.renrorex.creategroup.CreateOrJoinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    @Test
    public void theJoinScreenStartsTheServiceThatStaysStarted() {
        CreateOrJoinActivity join = Robolectric.buildActivity(CreateOrJoinActivity.class).setup().get();
        // (the Facebook SDK asks for an ads service of its own)
        Intent started = shadowOf(join.getApplication()).getAllStartedServices().stream()
                .filter(intent -> intent.getComponent() != null).findFirst().get();
        // Only intents with a component are explicit, and the first of them must be MyService.
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        MyService service = Robolectric.buildService(MyService.class, started).create().get();
        // START_STICKY asks the system to restart the service after it is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 1));
    }
}
