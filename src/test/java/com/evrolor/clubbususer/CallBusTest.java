package com.evrolor.clubbususer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrolor.clubbususer.call.CallData;
import com.evrolor.clubbususer.call.CallDataIO;
import com.evrolor.clubbususer.call.CallDataLog;
import com.evrolor.clubbususer.call.CallDataParse;
import com.evrolor.clubbususer.call.CallRoute;
import com.evrolor.clubbususer.kdrive.KRoute;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;

import host.CallServer;

/** Call orders from the call server and the bus API. */
@RunWith(RobolectricTestRunner.class)
public class CallBusTest {
    private ActivityController<MenuActivity> controller;
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        CallServer.start().reset();
        CallDataParse.getInstance().endConnection();
        CallData.sPort = CallServer.PORT;
        controller = Phone.signIn(Phone.MEMBER, null);
        menu = controller.get();
    }

    @After
    public void tearDown() {
        Phone.stop(controller);
        PopupDialog.isThread = false;
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** 7 lists the orders in the menu; a row's tap goes to getCall; 8 opens the order popup, which counts down and logs an accepted call; the next order counts down alone. */
    @Test
    public void callOrdersListAndAccept() throws Exception {
        assertEquals(0, CallDataParse.getInstance().CallDataParse("7"));
        assertEquals(2, CallRoute.CallList.size());
        menu.handler.sendEmptyMessage(10007);
        Phone.idle();
        RecyclerView list = menu.findViewById(R.id.recyclercallview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        android.view.View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("선릉역", text(row, R.id.tx_start));
        assertEquals("사당역", text(row, R.id.tx_reach));
        assertEquals("1.1km", text(row, R.id.tx_dist));
        assertEquals("22,000", text(row, R.id.tx_price));
        row.findViewById(R.id.itemMainLinear).performClick();
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.surrogatedriving.calling", store.getDataString());

        assertEquals(0, CallDataParse.getInstance().CallDataParse("8", "C1001"));
        assertEquals("2", CallRoute.CallMap.get("count"));
        assertEquals("잠실역 8번출구", CallRoute.CallMap.get("sangse"));
        assertEquals("송파", CallRoute.CallMap.get("gu"));
        assertEquals("잠실", CallRoute.CallMap.get("dong"));
        menu.handler.sendEmptyMessage(10008);
        Phone.idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("금액 : 15,000\n수수료 : 3,000", text(popup.getWindow().getDecorView(), R.id.tv_start));
        assertTrue(text(popup.getWindow().getDecorView(), R.id.tv_adress).endsWith("잠실역 8번출구\n서울시 송파구 잠실동"));
        Phone.await(() -> text(popup.getWindow().getDecorView(), R.id.tv_time).equals("남은시간 : 19 초"));
        assertEquals("남은시간 : 19 초", text(popup.getWindow().getDecorView(), R.id.tv_time));
        assertTrue(shadowOf(Sound.getInstance(menu).mPool).wasResourcePlayed(R.raw.sound));

        long accepted = System.currentTimeMillis();
        popup.findViewById(R.id.btn_menu01).performClick();
        CallDataLog log = null;
        for (long t = accepted - 1000; t <= accepted + 1000 && log == null; t += 1000) {
            log = (CallDataLog) FirebaseFirestore.getInstance().collection("CallData")
                    .document(new SimpleDateFormat("yyyyMMdd").format(t)).collection(Phone.MEMBER)
                    .document(new SimpleDateFormat("yyyyMMddHHmmss").format(t)).getData();
        }
        assertNotNull(log);
        assertEquals("C1001", log.getOrgno());
        assertEquals("E21001", log.getRiderid());
        assertTrue(!popup.isShowing());

        menu.handler.sendEmptyMessage(10008);
        Phone.idle();
        Thread.sleep(2500);
        Phone.idle();
        assertEquals("남은시간 : 19 초", text(popup.getWindow().getDecorView(), R.id.tv_time));
    }

    /** Serves one raw reply on a loopback port, as a call server that misbehaves would. */
    private static int oneReply(char kind, String body) throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (ServerSocket s = server; Socket socket = s.accept()) {
                OutputStream out = socket.getOutputStream();
                out.write(new byte[8]);
                socket.getInputStream().read(new byte[64]);
                byte[] bytes = body.getBytes(Charset.forName("EUC-KR"));
                out.write(new byte[]{0x6A, 0x58, 8, (byte) kind, (byte) bytes.length, (byte) (bytes.length >> 8)});
                out.write(bytes);
                out.flush();
                Thread.sleep(200);
            } catch (Exception e) {
                // the test reads what it needs
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    /**
     * Reply handling: a short or non-numeric reply adds no address; 'M' and 'V' replies are errors with their
     * text; a request without fields after one with fields, and a new connection over an open one, are answered.
     */
    @Test
    public void callReplyHandling() throws Exception {
        CallDataParse parse = CallDataParse.getInstance();
        parse.endConnection();
        CallData.sPort = oneReply('S', "C9\u000120\u0001");
        assertEquals(0, parse.CallDataParse("8", "C9"));
        assertTrue(CallRoute.CallMap.isEmpty());

        parse.endConnection();
        CallData.sPort = oneReply('S', "C9\u000120\u00015,000\u0001500\u0001x\u0001a\u0001b\u0001c\u0001d\u0001");
        assertEquals(0, parse.CallDataParse("8", "C9"));
        assertEquals("x", CallRoute.CallMap.get("count"));
        assertEquals(null, CallRoute.CallMap.get("sangse"));

        parse.endConnection();
        CallData.sPort = CallServer.PORT;
        assertEquals(99, parse.CallDataParse("8", "C404"));
        assertEquals("이미 배정되었거나 없는 오더입니다.", CallData.MESSAGE);
        assertEquals(999, parse.CallDataParse("5"));
        assertEquals("지원하지 않는 요청입니다.", CallData.MESSAGE);

        assertEquals(99, parse.CallDataParse("8", "C404"));
        assertEquals(0, parse.CallDataParse((byte) 7));
        assertEquals(2, CallRoute.CallList.size());
        CallRoute.CallList.clear();
        CallDataIO.getInstance().connect(true);
        assertEquals(0, parse.CallDataParse("7"));
        assertEquals(2, CallRoute.CallList.size());
    }

    /** KRoute reads routes, stations, schedules and polylines per route, then bus positions. */
    @Test
    public void busApi() throws Exception {
        KRoute route = new KRoute();
        Phone.await(() -> route.routePolylineList.size() == 2);
        assertEquals(2, route.route.result.data.size());
        assertEquals("판교순환", route.route.result.data.get(0).route_name);
        assertEquals(2, route.stationList.size());
        assertEquals("테크노밸리", route.stationList.get(0).result.data.get(1).station_name);
        assertEquals("05:30", route.routeCodeList.get(1).result.data.get(0).start_tm);
        assertEquals(3, route.routePolylineList.get(0).result.data.size());
        assertEquals("37.3670", route.routePolylineList.get(1).result.data.get(1).route_latitude);

        route.getBus(menu);
        Phone.await(() -> route.busPosition != null);
        assertEquals("경기70바1234", route.busPosition.result.data.get(0).mobility_name);
    }
}
