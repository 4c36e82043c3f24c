package com.evrolor.clubbususer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class HelperClassesTest {

    /** The missing permissions are listed and asked for; any denial fails the result. */
    @Test
    public void permissionSupportAsksForWhatIsMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        PermissionSupport support = new PermissionSupport(activity, activity);
        assertFalse(support.checkPermission());
        support.requestPermission();
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)),
                new HashSet<>(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)));
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertFalse(support.permissionResult(code, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        assertTrue(support.permissionResult(code, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));

        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(support.checkPermission());
    }

    /** The parameters are posted as a=1&b=2 and the reply body comes back; null when nothing answers. */
    @Test
    public void formPostReturnsTheReply() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/form", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = (exchange.getRequestMethod() + " " + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/form";
        try {
            ContentValues params = new ContentValues();
            params.put("a", 1);
            params.put("b", 2);
            String reply = RequestHttpURLConnection.request(url, params);
            assertTrue(reply, reply.equals("POST a=1&b=2") || reply.equals("POST b=2&a=1"));
        } finally {
            server.stop(0);
        }
        assertNull(RequestHttpURLConnection.request(url, null));
    }

    /** The parser of a server message's a/b/c fields: each message stands alone, however many came before. */
    @Test
    public void messageParsingStartsAfreshEachTime() {
        Parsing parsing = Parsing.getInstance();
        byte[] message = "[공지]\u00022026-12-15\u0002운행합니다\u0001".getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < 11; i++) {
            parsing.set(message, message.length);
        }
        assertEquals("운행합니다", parsing.Get("c"));
        assertEquals("", parsing.Get("d"));
    }

    /** Util: a missing resource gives null and no districts; a table has one row per width; every match is replaced whole. */
    @Test
    public void utilFilesTablesAndReplacing() {
        Util util = new Util();
        assertNull(util.fileOpener("gudata/99.dat", (byte) 0x0a));
        assertEquals(0, util.getGuList("없는곳", 0).size());
        String[][] rows = util.stringArrayToDoubleStringArray(new String[]{"1", "a", "b", "2", "c", "d", "3", "e", "f"}, 1, 3);
        assertEquals(3, rows.length);
        assertEquals("f", rows[2][2]);
        assertEquals("0101234", util.replaceAll("010--1234", "--", ""));
    }
}
