/*
 * Drives screens with Robolectric against a fake club server and Firebase that Phone sets up. One
 * test covers the foreground service's notification. The others cover the WebView route map, whose
 * drawing is read back as the last javascript: URL, and the native route map with live bus
 * markers, boarding and charge requests, and the ride toggle. Each test starts from Phone.reset
 * and signs in itself where a session is needed.
 */
package com.evrolor.clubbususer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.naver.maps.map.overlay.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import host.ClubServer;

/** Entry points nothing in the menu opens: the running notification and the two route maps. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    /**
     * Fake backend returned by Phone.reset. Tests edit its member and route JSON before signing
     * in, so the app loads the changed data.
     */
    private ClubServer server;

    @Before
    public void setUp() throws Exception {
        server = Phone.reset();
    }

    /**
     * The device is set before launching, so the launch and consent step signs in as MEMBER.
     */
    private void signIn() {
        Phone.device(Phone.MEMBER);
        Phone.launchAndConsent();
    }

    /** The started service posts "CLUBBUS" / "실행중..." on the channel LoginActivity made, opening the menu. */
    @Test
    public void runningNotification() {
        // LoginActivity is built first because it creates the notification channel the service
        // posts on; the test also checks that channel exists.
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The start id of 1 is arbitrary; startCommand is what puts the service in the foreground.
        ServiceController<LoadGpsService> service = Robolectric.buildService(LoadGpsService.class).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("CLUBBUS", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("실행중...", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("clubbus channel", notification.getChannelId());
        assertEquals("clubbus channel", service.get().getSystemService(android.app.NotificationManager.class)
                .getNotificationChannel("clubbus channel").getId());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MenuActivity.class.getName(), open.getComponent().getClassName());
        service.destroy();
        // Destroying the service must drop its foreground state.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    /**
     * Each drawing step is sent as a javascript: URL, so the last loaded URL shows the final stop
     * drawn.
     */
    private static String lastScript(MapNoSun map) {
        return shadowOf((WebView) map.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** A button per route; a route by button or list clears the map and draws its route and stops. */
    @Test
    public void webRouteMap() {
        signIn();
        MapNoSun map = Robolectric.buildActivity(MapNoSun.class).setup().get();
        LinearLayout buttons = map.findViewById(R.id.ll_busbtn);
        assertEquals(2, buttons.getChildCount());
        assertEquals("강남-사당", ((Button) buttons.getChildAt(1)).getText().toString());
        // Button 0 is the first route. The script shows its last stop, with the name, then
        // latitude, then longitude.
        buttons.getChildAt(0).performClick();
        assertEquals("강남-잠실 순환", ((TextView) map.findViewById(R.id.btn_nosuninfo)).getText().toString());
        assertEquals("javascript:Draw_Point('잠실역',37.5133,127.1001)", lastScript(map));

        map.findViewById(R.id.btn_nosunno).performClick();
        // The route list opened by btn_nosunno offers the same routes; item 1 is the second route,
        // the same one the second button shows.
        Phone.chooseItem(1);
        assertEquals("강남-사당", ((TextView) map.findViewById(R.id.btn_nosuninfo)).getText().toString());
        assertEquals("javascript:Draw_Point('사당역',37.4765,126.9816)", lastScript(map));
    }

    /** The script text: a quote in a stop's name is escaped and a coordinate that is not a number becomes null. */
    @Test
    public void webRouteMapScriptText() {
        signIn();
        // The odd stop is appended to route 1002's stops before the map loads, so it becomes the
        // last point drawn. Its elements are latitude "abc", longitude 126.9816, then the name.
        JsonArray stops = server.routeStops("1002");
        JsonArray odd = new JsonArray();
        odd.add("abc");
        odd.add(126.9816);
        odd.add("O'Neil\\Gate");
        stops.add(odd);
        MapNoSun map = Robolectric.buildActivity(MapNoSun.class).setup().get();
        ((LinearLayout) map.findViewById(R.id.ll_busbtn)).getChildAt(1).performClick();
        // The Java name O'Neil\Gate is expected as O\'Neil\\Gate inside single quotes, and the
        // non-numeric latitude as null.
        assertEquals("javascript:Draw_Point('O\\'Neil\\\\Gate',null,126.9816)", lastScript(map));
    }

    /** Route buttons draw path and stops, buses show, "승차" and "충전" write their requests, the call button writes Rider; a closed map hears no more buses. */
    @Test
    public void routeMap() {
        signIn();
        // The controller is kept so the lifecycle can be driven to destroy later.
        ActivityController<MapNoSunNaver> screen = Robolectric.buildActivity(MapNoSunNaver.class).setup();
        MapNoSunNaver map = screen.get();
        Phone.idle();
        LinearLayout buttons = map.findViewById(R.id.ll_busbtn);
        assertEquals(2, buttons.getChildCount());
        buttons.getChildAt(0).performClick();
        assertEquals("강남-잠실 순환", ((TextView) map.findViewById(R.id.nosuntimetext1)).getText().toString());
        // Route 1001 in the fake server gives a 5-point path and 3 stop markers, and the path must
        // be on the shared map.
        assertEquals(5, map.path.getCoords().size());
        assertSame(MapNoSunNaver.naverMap, map.path.getMap());
        assertEquals(3, map.marker.size());

        // A bus position written to Firebase shows up as a marker through the map's listener, with
        // no other call.
        Phone.write("BusRider/B1", Phone.bus("서울70사1234", "1001", 37.4980, 127.0277, true, false));
        assertEquals(1, map.markerBus.size());
        Marker bus = map.markerBus.get(0);
        assertEquals("운행중", bus.getSubCaptionText());
        bus.performClick();
        // The positive button asks to board. It writes a TagAdd under the bus key, toasts, and
        // closes the map.
        Phone.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("E21001", ((Map<?, ?>) Phone.firebase("RiderTagAdd/B1")).get("id"));
        assertEquals("승차 요청되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(map.isFinishing());
        // After destroy, a new bus must add no marker, which shows the listener was removed;
        // markerBus still holds the one from before.
        screen.pause().stop().destroy();
        Phone.write("BusRider/B2", Phone.bus("서울70사5678", "1002", 37.5133, 127.1001, true, false));
        assertEquals(1, map.markerBus.size());

        MapNoSunNaver again = Robolectric.buildActivity(MapNoSunNaver.class).setup().get();
        Phone.idle();
        again.markerBus.get(0).performClick();
        // The negative button on a fresh map writes a charge request whose result is "2".
        Phone.press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("2", ((Map<?, ?>) Phone.firebase("RiderChargeAdd/B1")).get("result"));

        MapNoSunNaver third = Robolectric.buildActivity(MapNoSunNaver.class).setup().get();
        Phone.idle();
        // btn_istake toggles: the first press writes Rider/{id} with isTakeOn true, and the second
        // removes the node.
        third.findViewById(R.id.btn_istake).performClick();
        assertEquals(Boolean.TRUE, ((Map<?, ?>) Phone.firebase("Rider/E21001")).get("isTakeOn"));
        third.findViewById(R.id.btn_istake).performClick();
        assertNull(Phone.firebase("Rider/E21001"));
    }

    /** The coupon rule: with no coupons left boarding is refused on the phone. */
    @Test
    public void boardingNeedsCoupons() {
        // Coupons are set to zero before sign-in, so the session starts with none. Boarding is
        // then refused locally with a toast, and nothing is written.
        server.member(Phone.MEMBER).addProperty("coupons", 0);
        signIn();
        MapNoSunNaver map = Robolectric.buildActivity(MapNoSunNaver.class).setup().get();
        Phone.idle();
        Phone.write("BusRider/B1", Phone.bus("서울70사1234", "1001", 37.4980, 127.0277, true, false));
        map.markerBus.get(0).performClick();
        Phone.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("쿠폰이 부족합니다.", ShadowToast.getTextOfLatestToast());
        assertNull(Phone.firebase("RiderTagAdd/B1"));
    }
}
