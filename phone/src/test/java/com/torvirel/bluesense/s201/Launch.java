/*
 * Boots the app the way a device launch does and draws the first real screen to a PNG, and holds
 * helpers the other test classes share. start takes any activity intent through its lifecycle and
 * drains the main looper. linkedHome chains start from the splash to Home, then waits through
 * await until the vehicle is linked. pairedHeadUnit and freshBackgroundExecutor reset the static
 * link and executor state, so each test starts as a new process would, and they must run before
 * the screens that read that state open.
 */
package com.torvirel.bluesense.s201;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;

import headunit.HeadUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Starts the phone app as the host does: the manifest's Application, its launcher activity (Splash)
 * created and resumed, the looper run through the splash delay, the screen the splash opens (HomeActivity)
 * started the same way, and that window drawn to target/launch.png. Run: mvn -q -pl phone test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // an installed app is signed (the splash logs its certificate hashes); Robolectric's package has none
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("00")};
        // The launcher intent comes from the manifest, so the launch exercises whichever activity
        // the manifest declares as launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("application: " + app.getClass().getName() + ", launcher: " + intent.getComponent());
        Activity splash = start(intent);
        // Two seconds of looper time cover the splash delay before the next screen is started.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash finished: " + splash.isFinishing() + ", opened " + next.getComponent());
        Activity screen = start(next);
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode makes the drawing
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, the phone module when run through Maven
        // as the class comment shows; PNG ignores the quality argument of 100.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("resumed " + screen + ", window " + root.getWidth() + "x" + root.getHeight()
                + ", drawn to target/launch.png");
    }

    /**
     * Each test is a new process, so the background executor starts afresh too: a watch message of an
     * earlier test may wait on the shared one for a data layer that the sandbox has reset since.
     */
    static void freshBackgroundExecutor() {
        // setDefaultExecutor is hidden from the public API, so it is called by reflection; a
        // single worker thread keeps AsyncTask work serial, in submission order.
        ReflectionHelpers.callStaticMethod(AsyncTask.class, "setDefaultExecutor", ClassParameter.from(Executor.class,
                Executors.newSingleThreadExecutor(work -> {
                    Thread worker = new Thread(work);
                    // Daemon threads let the JVM exit even if a task left over from a test never
                    // finishes.
                    worker.setDaemon(true);
                    return worker;
                })));
    }

    /**
     * A new process's link to the car: the app signed as installed, the link's statics afresh, and the
     * head-unit stand-in paired with the phone's adapter.
     */
    static HeadUnit pairedHeadUnit(Context app) throws java.io.IOException {
        // The same signature that launch gives the package, since the splash reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("00")};
        BluetoothConnection.btAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothConnection.getInstance().disconnect();
        HomeActivity.vehicleLinked = false;
        // AppState.connected is reset here too, beyond what EmergencyJobsTest.setUp resets.
        AppState.connected = false;
        return new HeadUnit(BluetoothConnection.btAdapter, "00:11:22:33:44:55");
    }

    /** Runs the looper, a tenth of a second at a time, until done holds; fails if it has not after 300 turns. */
    static void await(Callable<Boolean> done) throws Exception {
        // The check runs before every turn, so the loop stops as soon as done holds. Each turn
        // sleeps 10 ms of real time for worker threads and advances the looper 100 ms, so the
        // limit is about 3 s of wall time and 30 s of looper time, after which the final assertion
        // fails.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    /** Launcher to Home, linked to the paired head-unit stand-in. */
    static HomeActivity linkedHome(Context app) throws Exception {
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        HomeActivity home = (HomeActivity) start(shadowOf(splash).getNextStartedActivity());
        // Returns only once the link is up, so the caller must pair a HeadUnit first or await
        // fails.
        await(() -> HomeActivity.vehicleLinked);
        return home;
    }

    /** The next screen or call started, past Home's runtime permission request, which it makes 4 s after it opens. */
    static Intent nextScreen(Supplier<Intent> started) {
        Intent next;
        // Skips permission-request intents; returns null once the queue is empty, so a caller gets
        // no screen rather than an exception.
        do next = started.get(); while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws ClassNotFoundException {
        // The class is loaded by name from the intent's component; an intent without a component
        // throws NullPointerException here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate and resume and makes the window visible; the looper
        // is then drained so work posted during those callbacks has run.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
