/*
 * Drives MenuActivity under Robolectric through sign-in, the route map, live bus markers, bus
 * calls and the results buses send back. It asserts on views, on shared Data statics and on values
 * read back through Phone.firebase. Each test starts from the ClubServer that Phone.reset returns,
 * and a test can edit that server's member JSON before signing in. openMenu or Phone.signIn builds
 * the activity, and tearDown stops whichever controller was set. Assertions read results right
 * after Phone.write, so those writes must have reached the activity's listeners by the time write
 * returns; Phone.idle and Phone.await drain the work that finishes later.
 */
package com.evrolor.clubbususer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.naver.maps.map.overlay.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import host.ClubServer;

/** The menu after sign-in: member data, route zones, buses, calls, bus-side results. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Replaced in every setUp; tests change the member JSON it holds (extra companies, history) so
     * the next sign-in or screen load sees the change.
     */
    private ClubServer server;
    /**
     * Stays null until a test opens the menu, which is why tearDown checks it before stopping.
     */
    private ActivityController<MenuActivity> controller;
    /**
     * The live activity; recreatedMenuLetsTheOldOneGo reassigns it after recreate, so helpers
     * always act on the current screen.
     */
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        server = Phone.reset();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            Phone.stop(controller);
        }
    }

    private void openMenu() throws Exception {
        // Signs in as Phone.MEMBER, whose id shows up later as E21001 in the Rider, RiderCallBus
        // and RiderChargeAdd paths.
        controller = Phone.openMenu(Phone.MEMBER);
        menu = controller.get();
    }

    private String spoken() {
        // Returns only the most recent utterance of the activity's TextToSpeech, so each check
        // must come straight after the speech it tests.
        return shadowOf(menu.mTts).getLastSpokenText();
    }

    private String text(int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    private Marker busMarker(String key) {
        // Bus markers are tagged with their BusRider child key, for example "B1"; a linear search
        // returns null once a bus's marker has been removed.
        for (Marker marker : menu.markerBus) {
            if (key.equals(marker.getTag())) {
                return marker;
            }
        }
        return null;
    }

    /** Member info makes a regular member; teams, balance, coupons, zones and the notice load. */
    @Test
    public void menuLoadsTheMemberData() throws Exception {
        openMenu();
        // A single company signs in straight away with no chooser, and without DR_ADD2 "Y" the
        // member stays a regular member.
        assertEquals("강남지회", menu.myInfo.getBC_NAME());
        assertTrue(Data.IS_REAL_USER);
        assertFalse(Data.IS_PUBLIC_USER);
        assertEquals("정\n회원", text(R.id.btnJung));
        // The balance is shown with grouping separators: 32000 becomes "32,000".
        assertEquals("32,000", text(R.id.tv_won));
        assertEquals("5", text(R.id.tv_coufun));
        assertEquals(2, Data.VTeamList.size());
        assertEquals("강남-잠실 순환", menu.busnosunname[0]);
        // The notice is written after load, so the marquee only updates if the menu keeps
        // listening to Notice/G01.
        Phone.write("Notice/G01", "오늘은 22시까지 운행합니다.");
        assertEquals("오늘은 22시까지 운행합니다.", text(R.id.tvMarquee));
    }

    /** Several companies open the chooser; the choice loads that one (a public member here). */
    @Test
    public void severalCompaniesOpenTheChooser() throws Exception {
        // Edits the server's member reply before sign-in, so the second company is part of the
        // answer the app gets.
        JsonArray companies = server.member(Phone.MEMBER).getAsJsonArray("companies");
        JsonObject second = companies.get(0).getAsJsonObject().deepCopy();
        second.addProperty("DR_IDX", 777);
        second.addProperty("BC_NAME", "분당지회");
        second.addProperty("DR_ADD2", "Y");
        companies.add(second);
        // signIn is used instead of openMenu so the company chooser is reached rather than
        // skipped.
        controller = Phone.signIn(Phone.MEMBER, null);
        menu = controller.get();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("업체를 선택해주세요.", shadowOf(chooser).getTitle().toString());
        // Item 1 is the added 분당지회 entry, since it was appended after the original company.
        shadowOf(chooser).clickOnItem(1);
        // Loading after the choice finishes later, so the test polls until IS_REAL_USER is set
        // before reading myInfo.
        Phone.await(() -> Data.IS_REAL_USER);
        assertEquals("분당지회", menu.myInfo.getBC_NAME());
        assertTrue(Data.IS_PUBLIC_USER);
        assertEquals("공제\n회원", text(R.id.btnJung));
    }

    /** A zone shows its times, draws its 3010 path and 3020 stops, and fits the camera. */
    @Test
    public void routeZoneDrawsPathAndStops() throws Exception {
        openMenu();
        menu.findViewById(R.id.btn_nosun).performClick();
        // Picks the first zone, 강남-잠실 순환, the same name loaded into busnosunname[0].
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Phone.idle();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_nosuntime).getVisibility());
        assertEquals("강남-잠실 순환", text(R.id.nosuntimetext1));
        // Up-line first and last times share one TextView, split by a newline; the down-line times
        // go to nosuntimetext2, and 24:00 is shown as it stands.
        assertEquals("(상첫)05:10\n(상막)23:40", text(R.id.nosuntimetext));
        assertEquals("(하첫)05:30\n(하막)24:00", text(R.id.nosuntimetext2));
        // Five path coordinates and three stop markers come from the route data; the path must
        // also be attached to the shared static naverMap.
        assertEquals(5, menu.path.getCoords().size());
        assertSame(MenuActivity.naverMap, menu.path.getMap());
        assertEquals(3, menu.marker.size());
        assertEquals("선릉역", menu.marker.get(1).getCaptionText());
        // The camera bounds span the whole route: the smallest latitude 37.4979 becomes the
        // south-west corner and the largest longitude 127.1001 the north-east one.
        assertEquals(37.4979, MenuActivity.naverMap.getLastCameraUpdate().bounds.southWest.latitude, 1e-9);
        assertEquals(127.1001, MenuActivity.naverMap.getLastCameraUpdate().bounds.northEast.longitude, 1e-9);
    }

    /** One marker per bus with its state; x ≤ 0 removes it; btnCallAll hides and shows them; btn_My toggles following. */
    @Test
    public void liveBusesShowAsMarkers() throws Exception {
        openMenu();
        // The two booleans set the marker state: B1 (true, false) shows 운행중, B2 (true, true) shows
        // 만석 and B3 (false, false) shows 비운행.
        Phone.write("BusRider/B1", Phone.bus("서울70사1234", "1001", 37.4980, 127.0277, true, false));
        Phone.write("BusRider/B2", Phone.bus("서울70사5678", "1001", 37.5045, 127.0490, true, true));
        Phone.write("BusRider/B3", Phone.bus("서울70사9012", "1002", 37.4765, 126.9816, false, false));
        assertEquals(3, menu.markerBus.size());
        assertEquals("서울70사1234", busMarker("B1").getCaptionText());
        assertEquals("운행중", busMarker("B1").getSubCaptionText());
        assertEquals("만석", busMarker("B2").getSubCaptionText());
        assertEquals("비운행", busMarker("B3").getSubCaptionText());
        assertSame(MenuActivity.naverMap, busMarker("B3").getMap());

        // Only the x child changes, yet the whole marker is dropped, so the count goes from 3 to
        // 2.
        Phone.write("BusRider/B3/x", "0");
        assertEquals(2, menu.markerBus.size());
        assertNull(busMarker("B3"));

        // The first click detaches every marker from the map and relabels the button; the second
        // click reattaches the same Marker objects.
        menu.findViewById(R.id.btnCallAll).performClick();
        assertNull(busMarker("B1").getMap());
        assertEquals("전체\n보기", text(R.id.btnCallAll));
        menu.findViewById(R.id.btnCallAll).performClick();
        assertSame(MenuActivity.naverMap, busMarker("B1").getMap());

        // Following starts on, so one click turns isMyLoc to false.
        menu.findViewById(R.id.btn_My).performClick();
        assertFalse(MenuActivity.isMyLoc);
        assertEquals("현재\n위치", text(R.id.btn_My));
    }

    /** The call button writes Rider and flips its text; a bus marker's [호출하기] writes RiderCallBus. */
    @Test
    public void callingABusAndCancelling() throws Exception {
        openMenu();
        // idle lets the write to Rider/E21001 finish; each click flips isTakeOn in the store and
        // the button label together.
        menu.findViewById(R.id.btn_istake).performClick();
        Phone.idle();
        assertEquals("호출\n취소", text(R.id.btn_istake));
        assertEquals(Boolean.TRUE, ((Map<?, ?>) Phone.firebase("Rider/E21001")).get("isTakeOn"));
        menu.findViewById(R.id.btn_istake).performClick();
        Phone.idle();
        assertEquals("호출\n하기", text(R.id.btn_istake));
        assertEquals(Boolean.FALSE, ((Map<?, ?>) Phone.firebase("Rider/E21001")).get("isTakeOn"));

        Phone.write("BusRider/B1", Phone.bus("서울70사1234", "1001", 37.4980, 127.0277, true, false));
        busMarker("B1").performClick();
        // Confirming the marker dialog writes RiderCallBus/B1 with the member id and jung "1", and
        // also marks the phone's own call as open.
        Phone.press(AlertDialog.BUTTON_POSITIVE);
        Map<?, ?> call = (Map<?, ?>) Phone.firebase("RiderCallBus/B1");
        assertEquals("E21001", call.get("id"));
        assertEquals("1", call.get("jung"));
        assertTrue(Data.isTakeOn);
        assertEquals("호출\n취소", text(R.id.btn_istake));
    }

    /** An open call cancels itself after 600 s, and a change to Rider from outside is followed. */
    @Test
    public void openCallEndsByItselfOrFromOutside() throws Exception {
        openMenu();
        menu.findViewById(R.id.btn_istake).performClick();
        Phone.idle();
        // Setting the counter to 3005 (5 × 601) makes the timeout branch run without real waiting;
        // await polls until the activity clears isTakeOn.
        menu.isCheckTimeCount = 5 * 601;
        Phone.await(() -> !Data.isTakeOn);
        assertFalse(Data.isTakeOn);
        assertEquals("호출\n하기", text(R.id.btn_istake));

        menu.findViewById(R.id.btn_istake).performClick();
        Phone.idle();
        // A write from outside to the Rider node must clear the call on the phone at once, with no
        // idle needed.
        Phone.write("Rider/E21001/isTakeOn", false);
        assertFalse(Data.isTakeOn);
        assertEquals("호출\n하기", text(R.id.btn_istake));
    }

    /**
     * Opens the keypad dialog, taps one tv_noN button per digit, then OK; idle lets the bus lookup
     * and any write finish.
     */
    private void requestByNumber(String digits) {
        menu.findViewById(R.id.btnRequest).performClick();
        android.app.Dialog keypad = ShadowDialog.getLatestDialog();
        for (char digit : digits.toCharArray()) {
            // Button ids are found by name, so digit '3' resolves to the tv_no3 id in the app's
            // package.
            keypad.findViewById(menu.getResources().getIdentifier("tv_no" + digit, "id", menu.getPackageName())).performClick();
        }
        keypad.findViewById(R.id.btn_ok).performClick();
        Phone.idle();
    }

    /** Four digits of a running bus write RiderChargeAdd; an unknown or idle bus is not found. */
    @Test
    public void requestByBusNumber() throws Exception {
        openMenu();
        Phone.write("BusRider/B1", Phone.bus("서울70사1234", "1001", 37.4980, 127.0277, true, false));
        Phone.write("BusRider/B3", Phone.bus("서울70사9012", "1002", 37.4765, 126.9816, false, false));
        // "1234" matches the last four digits of B1's plate, and B1 is running, so a request is
        // written under B1's key.
        requestByNumber("1234");
        Map<?, ?> request = (Map<?, ?>) Phone.firebase("RiderChargeAdd/B1");
        assertEquals("E21001", request.get("id"));
        assertEquals("서울70사1234이용권사용(충전) 요청되었습니다.\n잠시만 기다려주세요.", Phone.dialogMessage());

        // 9012 belongs to B3, but B3 is not running, so it is refused just like the unknown 5555,
        // and nothing is written for B3.
        requestByNumber("9012");
        assertEquals("버스를 찾지못했습니다.", ShadowToast.getTextOfLatestToast());
        requestByNumber("5555");
        assertEquals("버스를 찾지못했습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("버스를 찾지못했습니다.", spoken());
        assertNull(Phone.firebase("RiderChargeAdd/B3"));
    }

    /** On a recreated menu: the keypad is the new screen's; the old one is let go and hears nothing. */
    @Test
    public void recreatedMenuLetsTheOldOneGo() throws Exception {
        openMenu();
        MenuActivity old = menu;
        // A first request on the old screen makes PopupDialog.popupDialog hold the old activity
        // before recreate.
        requestByNumber("0000");
        controller.recreate();
        menu = controller.get();
        Phone.idle();
        requestByNumber("0000");
        // The static popupDialog must now point at the new activity, not the destroyed one.
        assertSame(menu, PopupDialog.popupDialog.context);
        assertFalse(old.isThread);
        // The old activity's loop flag is cleared and its TextToSpeech shut down.
        assertTrue(shadowOf(old.mTts).isShutdown());
        // An accepted tag lowers the coupons by exactly one, from 5 to 4.
        Phone.write("RiderTagOk/E21001", tag(Phone.now(0), true));
        assertEquals("4", text(R.id.tv_coufun));
    }

    /** Free-ride rules: near (< 100 m) members get a free ride in the time window, never on Sunday, within the monthly limit. */
    @Test
    public void freeRideRules() throws Exception {
        openMenu();
        // The expected result is worked out from the clock so the test passes at any hour: the day
        // comes from a calendar shifted back eight hours, and the 00:00–05:00 window is checked
        // against LocalTime.now.
        Calendar shifted = Calendar.getInstance();
        shifted.add(Calendar.HOUR, -8);
        LocalTime time = LocalTime.now();
        boolean inWindow = shifted.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
                && !time.isBefore(LocalTime.of(0, 0)) && !time.isAfter(LocalTime.of(5, 0));

        // Near coordinates for a regular member give jung "1"; the result is "1" inside the window
        // and "2" outside it.
        menu.callBus("B1", "서울70사1234", "37.4979", "127.0276");
        Map<?, ?> near = (Map<?, ?>) Phone.firebase("RiderChargeAdd/B1");
        assertEquals("1", near.get("jung"));
        assertEquals(inWindow ? "1" : "2", near.get("result"));

        // B2's coordinates are far from the member, so the result is "2" and the near-only toast
        // is shown.
        menu.callBus("B2", "서울70사5678", "37.5133", "127.1001");
        Map<?, ?> far = (Map<?, ?>) Phone.firebase("RiderChargeAdd/B2");
        assertEquals("2", far.get("result"));
        assertEquals("정회원처리는 해당 버스와\n근처에서만 처리됩니다.", ShadowToast.getTextOfLatestToast());

        // Two usage entries dated now bring JungCount to 2, which is enough to refuse the next
        // near call with the limit toast.
        Map<String, Object> used = new HashMap<>();
        used.put("buscode", "1001");
        used.put("count", "1");
        used.put("mdate", Phone.now(0));
        Phone.write("JungRiderCount/E21001/a", used);
        Phone.write("JungRiderCount/E21001/b", used);
        assertEquals(2, Data.JungCount);
        menu.callBus("B3", "서울70사9012", "37.4979", "127.0276");
        assertEquals("2", ((Map<?, ?>) Phone.firebase("RiderChargeAdd/B3")).get("result"));
        assertEquals("정회원은 3회만 이용가능합니다.", ShadowToast.getTextOfLatestToast());

        // Once the member is no longer a regular member, even a near call gives jung "0" and
        // result "2".
        Data.IS_REAL_USER = false;
        menu.callBus("B4", "서울70사3456", "37.4979", "127.0276");
        Map<?, ?> nonMember = (Map<?, ?>) Phone.firebase("RiderChargeAdd/B4");
        assertEquals("0", nonMember.get("jung"));
        assertEquals("2", nonMember.get("result"));
    }

    /**
     * Builds a RiderTagOk payload for bus B1; isTake chooses accepted (true) or refused (false),
     * and mdate sets its age.
     */
    private static Map<String, Object> tag(String mdate, boolean taken) {
        Map<String, Object> tag = new HashMap<>();
        tag.put("mdate", mdate);
        tag.put("buscode", "B1");
        tag.put("phoneno", "1");
        tag.put("busname", "서울70사1234");
        tag.put("isTake", taken);
        return tag;
    }

    /** Boarding results show the check dialog, speak, lower coupons; the node is removed; old ones are ignored. */
    @Test
    public void boardingResultsFromTheBus() throws Exception {
        openMenu();
        // Accepted: blue #368ad8 dialog, the same title spoken, coupons 5 → 4, and the node
        // deleted once read.
        Phone.write("RiderTagOk/E21001", tag(Phone.now(0), true));
        AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1 이용권 사용하였습니다.", shadowOf(ok).getTitle().toString());
        assertEquals(Color.parseColor("#368ad8"), ((ColorDrawable) ok.findViewById(R.id.oklayout).getBackground()).getColor());
        assertEquals("1 이용권 사용하였습니다.", spoken());
        assertEquals("4", text(R.id.tv_coufun));
        assertNull(Phone.firebase("RiderTagOk/E21001"));

        // Refused: red #c40606 dialog, the plate spoken with 거부, and coupons left at 4.
        Phone.write("RiderTagOk/E21001", tag(Phone.now(0), false));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Color.parseColor("#c40606"), ((ColorDrawable) refused.findViewById(R.id.oklayout).getBackground()).getColor());
        assertEquals("서울70사1234 거부 되었습니다.", spoken());
        assertEquals("4", text(R.id.tv_coufun));

        // An mdate an hour old is ignored: no new dialog, no coupon change, but the node is still
        // deleted.
        Phone.write("RiderTagOk/E21001", tag(Phone.now(-3600_000), true));
        assertSame(refused, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("4", text(R.id.tv_coufun));
        assertNull(Phone.firebase("RiderTagOk/E21001"));

        // Phone.lastMinute is still new enough to count, so coupons drop from 4 to 3.
        Phone.write("RiderTagOk/E21001", tag(Phone.lastMinute(), true));
        assertEquals("3", text(R.id.tv_coufun));
    }

    /**
     * Builds a RiderChargeOk payload for B1 worth 10000; isCharge chooses success or failure.
     */
    private static Map<String, Object> charge(String mdate, boolean charged) {
        Map<String, Object> charge = new HashMap<>();
        charge.put("mdate", mdate);
        charge.put("buscode", "B1");
        charge.put("charge", "10000");
        charge.put("busname", "서울70사1234");
        charge.put("isCharge", charged);
        return charge;
    }

    /** A deposit raises the balance; a failed one says so; the node is removed after reading. */
    @Test
    public void depositResultsFromTheBus() throws Exception {
        openMenu();
        // A successful deposit adds the charge to the balance, 32,000 + 10,000 = 42,000, and
        // deletes the node.
        Phone.write("RiderChargeOk/E21001", charge(Phone.now(0), true));
        assertEquals("10000 입금되었습니다.", Phone.dialogMessage());
        assertEquals("42,000", text(R.id.tv_won));
        assertNull(Phone.firebase("RiderChargeOk/E21001"));

        Phone.write("RiderChargeOk/E21001", charge(Phone.now(0), false));
        assertEquals("입금 실패 되었습니다.", Phone.dialogMessage());
        assertEquals("42,000", text(R.id.tv_won));

        // A deposit dated Phone.lastMinute is still applied: 42,000 + 10,000 = 52,000.
        Phone.write("RiderChargeOk/E21001", charge(Phone.lastMinute(), true));
        assertEquals("52,000", text(R.id.tv_won));
    }
}
