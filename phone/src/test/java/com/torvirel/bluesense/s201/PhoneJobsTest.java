/*
 * Starts the app from its launcher intent, lets the splash screen's delay run out and lands on
 * HomeActivity, then checks the Bluetooth link with the HeadUnit paired in setUp. start() is the
 * common entry, and connected() adds a wait for HomeActivity.vehicleLinked, so every test that
 * needs a link goes through it before sending frames. The tests read both sides: what the unit
 * received and whether it counts itself linked, and the app's static flags, stored preferences,
 * toasts and view visibility.
 */
package com.torvirel.bluesense.s201;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.torvirel.bluesense.s201.Launch.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.greendriveapp.AppController;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;

import headunit.HeadUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The phone's jobs with the car, run through its own classes as the manifest joins them: the start, and the
 * link to the head-unit stand-in (stubs/headunit), which is the phone's only bonded device.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {
    private Application app;
    /**
     * Paired anew in setUp; tests read the frames it received from written and its own view of the
     * link from linked().
     */
    private HeadUnit unit;

    @Before
    public void setUp() throws Exception {
        Launch.freshBackgroundExecutor();
        app = RuntimeEnvironment.getApplication();
        // each test is a new process: the link statics kept in the sandbox from an earlier test start afresh
        unit = Launch.pairedHeadUnit(app);
    }

    /** Launcher, through the splash delay, to the screen it opens. */
    private HomeActivity start() throws Exception {
        Activity splash = Launch.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Advances the main looper's clock by two seconds so the splash screen's delayed hand-off
        // runs; with less time there would be no started activity to read on the next line.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        return (HomeActivity) Launch.start(next);
    }

    private HomeActivity connected() throws Exception {
        HomeActivity home = start();
        // The flag is polled through await instead of asserted once, because the link completes
        // after Home is up.
        await(() -> HomeActivity.vehicleLinked);
        return home;
    }

    @Test
    public void startReachesHome() throws Exception {
        HomeActivity home = start();
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_connect).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_dash_board).getVisibility());
    }

    @Test
    public void connectingConfirmsTheLink() throws Exception {
        HomeActivity home = connected();
        // Index 0: the connect request is the first frame the unit received.
        assertEquals(HeadUnit.CONNECT_REQUEST, unit.written.get(0));
        assertTrue(unit.linked());
        assertTrue(AppState.connected);
        assertEquals(1, HomeActivity.connectionFlag);
        assertTrue(AppController.getGreenDriveBoolean("ConnectionStatus"));
        assertEquals(app.getString(R.string.conncetedscorpio), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_dash_board).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.bt_connect).getVisibility());
    }

    @Test
    public void fuelFrameReachesTheDashboard() throws Exception {
        HomeActivity home = connected();
        // economy 15 (byte 4) . 5 (byte 6), distance to empty 0x012C = 300 (bytes 8-9)
        unit.send("0A 5C 11 00 0F 00 05 00 01 2C 00 00 00 00 00 00 00 00 00 00");
        // The test waits on the range, which comes from the same frame as the economy, so the
        // economy is checked once the range is there.
        await(() -> "300".equals(AppUtils.getPreference(app, "iDecimalDTE", "")));
        assertEquals("15.5", AppUtils.getPreference(app, "mStrFinalaverageFuelEconomy", ""));
        // the dashboard shows them (economy and range views laid out on screen)
        TextView economy = home.findViewById(R.id.afe_value), range = home.findViewById(R.id.dte_value);
        // The views add their units to the stored values: 15.5 becomes 15.5kmpl and 300 becomes
        // 300km.
        assertEquals("15.5kmpl 300km", economy.getText() + " " + range.getText());
        // A positive height shows the views were laid out on the dashboard, not merely given text.
        assertTrue(economy.isShown() && economy.getHeight() > 0 && range.isShown() && range.getHeight() > 0);
    }

    @Test
    public void vehicleDisconnectDropsTheLink() throws Exception {
        connected();
        // Built the same way as VehicleJobsTest.frame: type 0x04, checksum 0x04+0x01+0x04=0x09,
        // one data byte 0x04.
        unit.send("04 09 01 04");
        await(() -> !AppUtils.isConnected());
        assertFalse(unit.linked());
        assertFalse(AppState.connected);
        // After a disconnect from the vehicle side the connection state reads 2, where connected()
        // left connectionFlag at 1.
        assertEquals(2, BluetoothConnection.connectionState);
        assertEquals(app.getString(R.string.disconnestedscorpio), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneSideAclDisconnectDropsTheLink() throws Exception {
        connected();
        // The broadcast carries no device; idleMainLooper delivers it to the app's receiver before
        // the link is checked.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        assertFalse(AppUtils.isConnected());
        assertFalse(unit.linked());
    }
}
