/*
 * Starts the app from its launcher intent and checks two outcomes. On a normal device the splash
 * screen hands over to the login screen. With rooted-looking build values it stays on the splash
 * screen behind a dialog. Both tests go through launch, which asks the package manager for the
 * launch intent as the home screen would.
 */
package com.drarimex.contact2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.drarimex.contact2.activity.LoginActivity;
import com.drarimex.contact2.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The app as Android starts it: the manifest's launcher intent, the splash screen, then the login screen. */
public class StartTest extends StandInTest {

    private static Activity launch() {
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity, so changing
        // the manifest changes what these tests open.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(launcher);
    }

    @Test
    public void launcherShowsSplashThenLogin() {
        Activity splash = launch();
        assertTrue(splash instanceof SplashScreenActivity);
        show(splash);
        // Advances Robolectric's clock by 1.6 s without real waiting, which runs the splash
        // screen's delayed work so that follow finds the started login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Activity login = follow(splash);
        assertTrue(login instanceof LoginActivity);
        List<String> seen = show(login);
        // seen goes into the failure message so that a failed run shows what was on screen.
        assertTrue(seen.toString(), login.findViewById(R.id.login).isShown());
        assertTrue(login.findViewById(R.id.phone).isShown());
        assertTrue(login.findViewById(R.id.ccp).isShown());
        assertTrue(login.findViewById(R.id.login_btn).isShown());
    }

    @Test
    public void rootedDeviceStopsAtTheSplash() {
        // test-keys tags together with a product and hardware of "device" are build values the
        // test expects the splash screen to answer with the Root permissions dialog.
        ShadowBuild.setTags("test-keys");
        ShadowBuild.setProduct("device");
        ShadowBuild.setHardware("device");
        Activity splash = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString()
                .equals("Root permissions"));
        // Waiting well past the normal 1.6 s shows that no login screen is started later either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
