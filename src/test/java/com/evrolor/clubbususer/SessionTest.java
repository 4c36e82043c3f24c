/*
 * Exercises MenuActivity after a full sign-in. setUp resets all state and signs MEMBER in, keeping
 * LoginActivity in login so a test can hand it the menu's result, and tearDown turns off the
 * menu's thread flag. Each test changes the server's member data, Data.sPort or the location
 * providers, then checks the balance text, the dialogs, the Rider node in Firebase, or Data's
 * position.
 */
package com.evrolor.clubbususer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Button;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import host.ClubServer;

/** The menu's session with the server, leaving the app and the position. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private ClubServer server;
    private ActivityController<MenuActivity> menu;
    /**
     * Java cannot create a generic array, so a raw one is used; signIn fills its only slot.
     */
    @SuppressWarnings("unchecked")
    private final ActivityController<LoginActivity>[] login = new ActivityController[1];

    @Before
    public void setUp() throws Exception {
        server = Phone.reset();
        menu = Phone.signIn(Phone.MEMBER, login);
    }

    @After
    public void tearDown() {
        Phone.stop(menu);
    }

    /**
     * The balance appears on the tv_won button with thousands separators, as in "41,000".
     */
    private String balance() {
        return ((Button) menu.get().findViewById(R.id.tv_won)).getText().toString();
    }

    /** The 30-second 9000 poll shows a message the server flagged. */
    @Test
    public void flaggedServerMessagePopsUp() throws Exception {
        JsonObject message = new JsonObject();
        message.addProperty("title", "[공지]");
        message.addProperty("date", "2026-12-15");
        message.addProperty("text", "오늘은 22시까지 운행합니다.");
        server.member(Phone.MEMBER).getAsJsonArray("messages").add(message);
        // Raising threadCount to 149 brings the 30-second poll close, and the 400 ms sleep gives
        // the menu's thread time to send it before idle() shows the dialog.
        MenuActivity.threadCount = 149;
        Thread.sleep(400);
        Phone.idle();
        // The dialog joins the title and date with a space, then a newline and the text.
        assertEquals("[공지] 2026-12-15\n오늘은 22시까지 운행합니다.", Phone.dialogMessage());
    }

    /** An expired session (100) logs in again with 1400 and the request is sent again. */
    @Test
    public void expiredSessionLogsInAgainAndResends() {
        // The balance is changed on the server, so 41,000 can only come from the resent request
        // and not from the sign-in reply.
        server.member(Phone.MEMBER).addProperty("balance", 41000);
        // After this, the next request is answered with 100.
        server.expireSessions();
        menu.get().findViewById(R.id.btn04).performClick();
        Phone.idle();
        assertEquals("41,000", balance());
    }

    /** A network failure is shown, but no more than the first two times in a row. */
    @Test
    public void networkFailureIsShownAtMostTwice() {
        DataIO.getInstance().endCon();
        // Closing the connection and pointing the port at 1 makes every reconnect fail.
        Data.sPort = 1;
        int shown = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < 3; i++) {
            menu.get().findViewById(R.id.btn04).performClick();
            Phone.idle();
        }
        // Three failures add only two dialogs; ERROR_COUNT counts failures in a row, and one
        // success sets it back to 0, as checked below.
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
        assertTrue(Phone.dialogMessage().startsWith("네트워크가 불안정합니다. 다시 시도하세요."));
        Data.sPort = ClubServer.PORT;
        menu.get().findViewById(R.id.btn04).performClick();
        Phone.idle();
        assertEquals(0, Data.ERROR_COUNT);
    }

    /** A connection lost while sending, with no way back, is a network failure too. */
    @Test
    public void lostConnectionThatCannotReconnectIsANetworkFailure() throws Exception {
        // Closing the socket underneath DataIO makes the send fail, and the reconnect to port 1
        // fails too.
        DataIO.getInstance().sc.close();
        Data.sPort = 1;
        menu.get().findViewById(R.id.btn04).performClick();
        Phone.idle();
        // The message ends in "3" here, while the plain network-failure test checks only the
        // beginning of the text.
        assertEquals("네트워크가 불안정합니다. 다시 시도하세요.3", Phone.dialogMessage());
        Data.sPort = ClubServer.PORT;
    }

    /** Leaving cancels an open call in Rider, the menu ends with -2 and the app ends. */
    @Test
    public void leavingCancelsTheCallAndEndsTheApp() {
        // btn_istake opens a call, which sets isTakeOn to true in Rider/E21001.
        menu.get().findViewById(R.id.btn_istake).performClick();
        Phone.idle();
        assertEquals(Boolean.TRUE, ((Map<?, ?>) Phone.firebase("Rider/E21001")).get("isTakeOn"));
        menu.get().onBackPressed();
        // The positive button confirms leaving, which writes isTakeOn false and finishes the menu
        // with -2.
        Phone.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Boolean.FALSE, ((Map<?, ?>) Phone.firebase("Rider/E21001")).get("isTakeOn"));
        assertTrue(menu.get().isFinishing());
        assertEquals(-2, shadowOf(menu.get()).getResultCode());
        // When LoginActivity receives -2 from the menu, it calls System.exit(0).
        assertEquals(0, Phone.exitStatus(() -> {
            shadowOf(login[0].get()).receiveResult(new Intent(login[0].get(), MenuActivity.class), -2, null);
            Phone.idle();
        }));
    }

    /** Fixes set the position and move the map; while a call is on, Rider gets each fix. */
    @Test
    public void fixesFollowTheRider() {
        Phone.fix(37.5045, 127.0490);
        // Lti holds the latitude and Ati the longitude.
        assertEquals(37.5045, Data.Lti, 1e-9);
        assertEquals(127.0490, Data.Ati, 1e-9);
        assertEquals(127.0490, MenuActivity.naverMap.getLocationOverlay().getPosition().longitude, 1e-9);
        // With no call open, a fix writes nothing to Rider.
        assertNull(Phone.firebase("Rider/E21001"));

        // Setting isTakeOn directly, rather than pressing btn_istake, means Rider's coordinates
        // can only come from this fix.
        Data.isTakeOn = true;
        Phone.fix(37.5133, 127.1001);
        Map<?, ?> rider = (Map<?, ?>) Phone.firebase("Rider/E21001");
        assertEquals("37.5133", rider.get("x"));
        assertEquals("127.1001", rider.get("y"));
    }

    /** With GPS off, the network provider's fixes set the position. */
    @Test
    public void networkFixesCountWhenGpsIsOff() {
        shadowOf(Phone.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Phone.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A new LoadGps is created after the providers change, so it registers with the network
        // provider; the menu's own one was set up while only GPS was on.
        new LoadGps(menu.get());
        Phone.fix(LocationManager.NETWORK_PROVIDER, 37.5665, 126.9780);
        assertEquals(37.5665, Data.Lti, 1e-9);
    }

    /** With no location provider on, LoadGps asks for the settings. */
    @Test
    public void noProviderAsksForSettings() {
        shadowOf(Phone.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Phone.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        new LoadGps(menu.get());
        assertEquals("GPS 셋팅이 되지 않았을수도 있습니다.\n설정후 재시작해주십시요.", Phone.dialogMessage());
        // The settings prompt leaves the menu open.
        assertFalse(menu.get().isFinishing());
    }
}
