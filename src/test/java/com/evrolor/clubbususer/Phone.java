/*
 * Drives the app under Robolectric from the tests' side. reset() starts both servers and sets back
 * the static state the activities share. device() grants permissions and sets the SIM number, and
 * the launch and sign-in helpers then walk LoginActivity through consent and a GPS fix to
 * MenuActivity. Replies come back on background threads and land on the main looper, so every
 * helper idles the main looper after acting, and started() and await() poll for up to five
 * seconds. The dialog helpers accept either a framework or an AppCompat AlertDialog, and every
 * test must call reset() first because all of this state is static and outlives a test.
 */
package com.evrolor.clubbususer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.security.Permission;

import host.ClubServer;
import host.WebServer;

/** Plays the phone for the tests: a fresh app state, the device's answers, and the user's taps. */
final class Phone {
    /**
     * Tests sign in with this number and expect the server to answer with member id E21001.
     */
    static final String MEMBER = "01012345678";

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Phone() {
    }

    /** Starts the club stand-in with its data file and puts the app's process-wide state back. */
    static ClubServer reset() throws Exception {
        WebServer.start();
        ClubServer server = ClubServer.start();
        // Reloading the server's data undoes member changes a previous test made, such as a
        // balance or a blocked flag.
        server.reset();
        // Closing the connection makes the next request open a new socket, which uses whatever
        // Data.sPort holds at that moment.
        DataIO.getInstance().endCon();
        // These statics survive from one test to the next in the same JVM, so each flag, cache and
        // singleton the activities read is set back here; one that is missed makes results depend
        // on test order.
        Data.Is_Login = false;
        Data.isGps = false;
        Data.isTakeOn = false;
        Data.isPopUp = false;
        // isFirebaseGps starts as true, unlike the other flags.
        Data.isFirebaseGps = true;
        Data.IS_REAL_USER = false;
        Data.IS_PUBLIC_USER = false;
        Data.ERROR_COUNT = 0;
        Data.sE2_ID = null;
        Data.phoneNumber2 = null;
        // Tests that point sPort elsewhere, such as port 1, can rely on this line to give the next
        // test the normal port back.
        Data.sPort = 15000;
        Data.arrayBusMap.clear();
        PopupDialog.popupDialog = null;
        MenuActivity.isMyLoc = true;
        MenuActivity.isAllCall = true;
        MenuActivity.buscode = null;
        MapNoSunNaver.buscode = null;
        MapNoSunNaver.naverMap = null;
        MenuActivity.naverMap = null;
        MenuActivity.threadCount = 0;
        Data.JungCount = 0;
        PopupSetPhoneDialog.popupDialog = null;
        Sound._instance = null;
        // Both Firebase classes keep their singleton in a static field named instance, and
        // clearing it makes getInstance() build a fresh database, so nothing written in one test
        // is seen by the next; if the field is missing, getDeclaredField throws and reset fails.
        for (Class<?> singleton : new Class<?>[]{FirebaseDatabase.class, com.google.firebase.firestore.FirebaseFirestore.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        return server;
    }

    /** The device: permissions granted, the SIM's number, GPS on. */
    static void device(String number) {
        Context context = RuntimeEnvironment.getApplication();
        // Permissions are granted on the application, so activities find them already granted; a
        // test that needs a denial revokes one after this call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // An empty number here makes sign-in fall back to the saved preference or to the
        // typed-number dialog.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
        // Only GPS is switched on here; tests that want the network provider enable it themselves.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static LocationManager locationManager() {
        // The service is fetched from the current application on every call, so it follows the
        // application Robolectric creates for each test.
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Launches LoginActivity and agrees to the consent dialog. */
    static ActivityController<LoginActivity> launchAndConsent() {
        // setup() runs create, start and resume, and idle() lets posted work show the consent
        // dialog; if no AlertDialog was shown, getLatestAlertDialog() returns null and the click
        // throws.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return login;
    }

    static void fix(double latitude, double longitude) {
        // With no provider given, the fix comes from GPS.
        fix(LocationManager.GPS_PROVIDER, latitude, longitude);
    }

    static void fix(String provider, double latitude, double longitude) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // LoadGps asks for fixes at most every five seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The fix is stamped after the six-second idle, so its wall time and elapsed realtime
        // match the advanced clock.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the listeners registered for its provider, and idle()
        // runs the work they post.
        shadowOf(locationManager()).simulateLocation(fix);
        idle();
    }

    /** Waits up to five seconds for the activity to start another one, idling the main thread. */
    static Intent started(Activity activity) throws InterruptedException {
        // An activity that has already been started is returned at once; otherwise 50 rounds of
        // 100 ms make up the five seconds, and each round idles so callbacks from background
        // replies can run.
        Intent next = shadowOf(activity).getNextStartedActivity();
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no activity was started", next);
        return next;
    }

    /** Signs the member in from the app's start and opens the menu as LoginActivity asks for it. */
    static ActivityController<MenuActivity> signIn(String number, ActivityController<LoginActivity>[] loginOut) throws Exception {
        device(number);
        ActivityController<LoginActivity> login = launchAndConsent();
        // LoginActivity starts the menu only after a fix, so sign-in needs one; any valid
        // coordinates serve.
        fix(37.4979, 127.0276);
        Intent menuIntent = started(login.get());
        // A one-element array lets a caller keep LoginActivity, for example to hand it the menu's
        // result later.
        if (loginOut != null) {
            loginOut[0] = login;
        }
        // The menu is built from the intent LoginActivity actually started, so it receives
        // whatever extras LoginActivity put there.
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup();
        idle();
        return menu;
    }

    /** Signs a member in and waits until the menu has loaded the member's info. */
    static ActivityController<MenuActivity> openMenu(String number) throws Exception {
        ActivityController<MenuActivity> menu = signIn(number, null);
        // await() does not fail when time runs out, so a menu whose member info never loads is
        // still returned, with IS_REAL_USER false.
        await(() -> Data.IS_REAL_USER);
        return menu;
    }

    static void stop(ActivityController<MenuActivity> menu) {
        // Tests call this in tearDown so the menu's isThread flag is off before the next test
        // resets state.
        menu.get().isThread = false;
    }

    /** The text of the message in the dialog shown last (framework or AppCompat). */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // Both framework and AppCompat alert layouts use android.R.id.message for the message
        // view, so one lookup serves both.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_…) of the dialog shown last and lets its listener run. */
    static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // AppCompat's AlertDialog does not extend android.app.AlertDialog, so each needs its own
        // cast; any other Dialog type throws ClassCastException.
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    /** What the in-memory Firebase holds at a path, as a listener there hears it. */
    static Object firebase(String path) {
        // A one-element array lets the anonymous listener pass the value out.
        Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Firebase delivers the current value to a newly added listener; idle() lets that callback
        // run, and value[0] stays null if the path is empty or nothing has arrived yet.
        idle();
        return value[0];
    }

    /** Waits up to five seconds for a background job of the app, idling the main thread. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The condition is checked before sleeping, so one that is already true costs no wait;
        // after 50 tries the method returns without failing, and callers assert the outcome
        // themselves.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        // A last idle runs callbacks posted just as the condition became true.
        idle();
    }

    /** Writes a node as the drivers' side of the in-memory Firebase would. */
    static void write(String path, Object value) {
        // setValue with a Map replaces the whole node with these children.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** A BusRider record as the drivers' app writes it. */
    static Map<String, Object> bus(String busno, String route, double x, double y, boolean on, boolean full) {
        Map<String, Object> bus = new HashMap<>();
        bus.put("busno", busno);
        bus.put("buscode", route);
        // Coordinates are stored as strings and the flags as booleans; SessionTest likewise reads
        // Rider's x back as the string "37.5133".
        bus.put("x", String.valueOf(x));
        bus.put("y", String.valueOf(y));
        bus.put("isBusOn", on);
        bus.put("isFullOn", full);
        return bus;
    }

    /** The app's clock as yyyyMMddHHmmss, for records the bus side stamps. */
    static String now(long offsetMillis) {
        // The format uses the default time zone; for example, now(-60000) gives the stamp of one
        // minute ago.
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis() + offsetMillis);
    }

    /**
     * A stamp under a minute old but in the minute before this one (at least 21 seconds old), where
     * the clock taken as a yyyyMMddHHmmss number less 60 would already fall after it.
     */
    static String lastMinute() throws InterruptedException {
        // Waiting out seconds 57 to 59 caps the offset below at 57 seconds, which leaves room for
        // the clock to move on while the stamp stays under a minute old.
        while (System.currentTimeMillis() / 1000 % 60 >= 57) {
            Thread.sleep(200);
        }
        // At second 30 this goes back 31 s, to second 59 of the previous minute; at second 5 it
        // goes back the minimum of 21 s, to second 44 of that minute.
        return now(-Math.max(System.currentTimeMillis() / 1000 % 60 + 1, 21) * 1000);
    }

    /** Chooses an item of the list in the dialog shown last (framework or AppCompat). */
    static void chooseItem(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
        // The row view is built from the adapter so the item listener gets the view a real tap
        // would give it, and the position also serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static void idle() {
        // Runs every task that is due on the main looper now, without moving the clock forward.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the action and returns the status it passed to System.exit, or -1 when it did not exit. */
    static int exitStatus(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        int[] status = {-1};
        // Installing this manager turns System.exit into a SecurityException, which is caught
        // below, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("System.exit(" + code + ")");
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            action.run();
        } catch (RuntimeException e) {
            // A RuntimeException with no exit recorded is a real failure and is thrown on; once an
            // exit is recorded, the SecurityException from checkExit is dropped.
            if (status[0] == -1) {
                throw e;
            }
        } finally {
            System.setSecurityManager(previous);
        }
        // -1 means the action returned without exiting; an exit with status -1 leaves status at
        // -1, so its SecurityException is rethrown.
        return status[0];
    }
}
