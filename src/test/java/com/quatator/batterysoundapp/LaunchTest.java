/*
 * Launches the app the way a launcher tap does, asking the package manager for the launch intent
 * and starting its activity, then follows the first activity that one starts. The class does not
 * extend AppTestCase, so whatever the first launch saves is still there for the second, which is
 * why the same call leads to two different screens.
 */
package com.quatator.batterysoundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start: the launcher activity of the manifest, started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Intent launchAndFollow(Application app) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // The launcher class is read from the intent rather than named, so the test follows
        // whatever the manifest marks as launcher.
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcher, launch).setup();
        // Idling runs anything the launcher posted, so a start it delays is recorded too.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The launcher activity is torn down so each launch begins with a fresh one.
        splash.pause().stop().destroy();
        return next;
    }

    @Test
    public void firstLaunchOpensThePermissionScreenAndLaterLaunchesTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);

        Intent first = launchAndFollow(app);
        assertEquals(SystemAlertWindowPermissionActivity.class.getName(), first.getComponent().getClassName());
        ActivityController<SystemAlertWindowPermissionActivity> permission = Robolectric.buildActivity(SystemAlertWindowPermissionActivity.class, first).setup();
        assertNotNull(permission.get().findViewById(R.id.vWelcomeAction));

        Intent second = launchAndFollow(app);
        assertEquals(MainActivity.class.getName(), second.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, second).setup();
        // a screen that closes after the list has started is not the one the app shows
        permission.pause().stop().destroy();
        assertSame(main.get(), ((MyApplication) app).currentActivity);
        // With no templates stored, MainActivity shows its empty-list label.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.tEmptyListTemplates).getVisibility());
        main.pause().stop().destroy();
        // the process lifecycle outlives the test: let it see the app leave the foreground
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
