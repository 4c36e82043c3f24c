/*
 * Stand-in for the club's TCP server (it can't be had here). It speaks the protocol that
 * DataIO and DataParse write and read: a 23-byte request header (service id at [9..10], body
 * length at [13..16]) and a body of fields joined by byte 1; a 16-byte reply header (result at
 * [2..3], response id at [4..5], body length at [6..9]). Its members, passes, balances,
 * history, accounts, withdrawal requests, routes, stops, teams and messages are kept in memory,
 * loaded from stubs/data/club.json, and every reply is computed from that state and the request.
 * Results: 0 ok, 90 phone not registered, 100 session expired, any other with the message as body.
 */
package host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class ClubServer {
    public static final int PORT = 15000;
    private static final String ROW = "\u0001";
    private static final String COL = "\u0002";
    private static ClubServer instance;

    private final Set<Socket> sessions = ConcurrentHashMap.newKeySet();
    private JsonObject state;
    private int issued;

    private ClubServer() throws IOException {
        ServerSocket serverSocket = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        reset();
        accept(serverSocket, this::serve, "club");
    }

    /** Starts the server once per JVM on 127.0.0.1:15000. */
    public static synchronized ClubServer start() throws IOException {
        if (instance == null) {
            instance = new ClubServer();
        }
        return instance;
    }

    /** Loads the data file again, forgetting every change and session. */
    public synchronized void reset() {
        state = new Gson().fromJson(new InputStreamReader(ClubServer.class.getResourceAsStream("/stubs/club.json"),
                StandardCharsets.UTF_8), JsonObject.class);
        sessions.clear();
    }

    /** Forgets every logged-in connection, as the server does when sessions time out. */
    public void expireSessions() {
        sessions.clear();
    }

    /** The member record for a phone number, or null; tests and the start read and change it. */
    public synchronized JsonObject member(String phone) {
        for (JsonElement member : state.getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return member.getAsJsonObject();
            }
        }
        return null;
    }

    /** A route's stops as [latitude, longitude, name]; tests and the start may change them. */
    public synchronized JsonArray routeStops(String code) {
        return route(code).getAsJsonArray("stops");
    }

    /** Serves each connection of the listening socket on a daemon thread of its own. */
    static void accept(ServerSocket serverSocket, Consumer<Socket> serve, String name) {
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread worker = new Thread(() -> serve.accept(socket), name + "-connection");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, name + "-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket socket) {
        JsonObject[] member = {null};
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] header = new byte[23];
                in.readFully(header);
                int service = ((header[9] & 0xff) << 8) | (header[10] & 0xff);
                int length = ((header[13] & 0xff) << 24) | ((header[14] & 0xff) << 16) | ((header[15] & 0xff) << 8) | (header[16] & 0xff);
                byte[] body = new byte[length];
                in.readFully(body);
                Reply reply;
                synchronized (this) {
                    reply = handle(service, fields(body), s, member);
                }
                byte[] replyBody = reply.body.getBytes(StandardCharsets.UTF_8);
                byte[] head = new byte[16];
                head[2] = (byte) (reply.result >> 8);
                head[3] = (byte) reply.result;
                head[4] = (byte) (reply.id >> 8);
                head[5] = (byte) reply.id;
                head[6] = (byte) (replyBody.length >> 24);
                head[7] = (byte) (replyBody.length >> 16);
                head[8] = (byte) (replyBody.length >> 8);
                head[9] = (byte) replyBody.length;
                out.write(head);
                out.write(replyBody);
                out.flush();
            }
        } catch (IOException e) {
            sessions.remove(socket);
        }
    }

    /** Fields are joined by byte 1; the body ends with one zero byte that counts in its length. */
    private static List<String> fields(byte[] body) {
        int end = body.length;
        if (end > 0 && body[end - 1] == 0) {
            end--;
        }
        if (end == 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(new String(body, 0, end, StandardCharsets.UTF_8).split(ROW, -1)));
    }

    static final class Reply {
        final int result;
        final int id;
        final String body;

        Reply(int result, int id, String body) {
            this.result = result;
            this.id = id;
            this.body = body;
        }
    }

    private static Reply ok(int id, String body) {
        return new Reply(0, id, body);
    }

    private static Reply refuse(int id, String message) {
        return new Reply(1, id, message);
    }

    /** Phone numbers arrive as Util.BinToStr text: two letters from 'A' per byte. */
    static String phoneOf(String binToStr) {
        StringBuilder phone = new StringBuilder();
        for (int i = 0; i + 1 < binToStr.length(); i += 2) {
            phone.append((char) ((binToStr.charAt(i) - 'A') * 16 + (binToStr.charAt(i + 1) - 'A')));
        }
        return phone.toString();
    }

    private JsonObject memberById(String id) {
        for (JsonElement member : state.getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("id").getAsString().equals(id)) {
                return member.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply handle(int service, List<String> f, Socket socket, JsonObject[] session) {
        switch (service) {
            case 1000: {
                JsonObject m = member(phoneOf(arg(f, 0)));
                if (m == null) {
                    return new Reply(90, service, "미가입 전화번호입니다.");
                }
                if (m.has("blocked")) {
                    return refuse(service, s(m, "blocked"));
                }
                return ok(service, "001" + s(m, "id") + COL + s(m, "brCode") + COL + s(m, "brName"));
            }
            case 1100: {
                String phone = phoneOf(arg(f, 0));
                if (phone.length() != 11) {
                    return refuse(service, "전화번호 형식이 맞지 않습니다.");
                }
                if (member(phone) == null) {
                    JsonObject m = state.getAsJsonObject("newMember").deepCopy();
                    m.addProperty("phone", phone);
                    int next = 1001;
                    while (memberById("E2" + next) != null) {
                        next++;
                    }
                    m.addProperty("id", "E2" + next);
                    state.getAsJsonArray("members").add(m);
                }
                return ok(service, "");
            }
            case 1200: {
                JsonObject m = memberById(arg(f, 0));
                if (m == null) {
                    return refuse(service, "등록되지 않은 회원입니다.");
                }
                return ok(service, s(m, "root") + COL + s(m, "group") + COL + s(m, "team") + COL
                        + "127.0.0.1" + COL + PORT);
            }
            case 1300:
            case 1400: {
                JsonObject m = memberById(arg(f, 0));
                if (m == null || !s(m, "phone").equals(phoneOf(arg(f, 1)))) {
                    return refuse(service, "회원 정보가 맞지 않습니다.");
                }
                session[0] = m;
                sessions.add(socket);
                if (service == 1400) {
                    return ok(service, "");
                }
                return ok(service, String.join(COL, s(m, "rootName"), s(m, "groupName"), s(m, "userType"),
                        s(m, "userLevel"), s(m, "coupons"), s(m, "balance"), s(m, "vcodeBank"), s(m, "vcode"), s(m, "endDate")));
            }
            default:
                break;
        }
        if (session[0] == null || !sessions.contains(socket)) {
            return new Reply(100, service, "세션이 만료되었습니다.");
        }
        JsonObject m = session[0];
        JsonObject account = m.getAsJsonObject("account");
        switch (service) {
            case 2000: {
                int type = Integer.parseInt(arg(f, 0));
                int price = type == 2 ? 30000 : 15000;
                if (type < 1 || type > 3) {
                    return refuse(service, "이용권 종류가 맞지 않습니다.");
                }
                if (i(m, "balance") < price) {
                    return refuse(service, "잔액이 부족합니다.");
                }
                m.addProperty("balance", i(m, "balance") - price);
                m.addProperty("coupons", type == 2 ? 999 : type == 3 ? 6 : i(m, "coupons") + 6);
                m.addProperty("userLevel", type == 2 ? "2" : "1");
                history(m, -price, type == 2 ? "프리이용권" : "이용권 6회");
                return ok(service, "");
            }
            case 2020: {
                int count = Integer.parseInt(arg(f, 0));
                if (count <= 0) {
                    return refuse(service, "후원 금액이 맞지 않습니다.");
                }
                if (i(m, "balance") < count * 1000) {
                    return refuse(service, "잔액이 부족합니다.");
                }
                m.addProperty("balance", i(m, "balance") - count * 1000);
                m.addProperty("coupons", i(m, "coupons") + count);
                history(m, -count * 1000, "후원 " + count + "회권");
                return ok(service, "");
            }
            case 2210:
                account.addProperty("bankName", arg(f, 0));
                account.addProperty("bankNo", arg(f, 1));
                account.addProperty("holder", arg(f, 2));
                return ok(service, "");
            case 2220:
                return ok(service, String.join(COL, s(account, "bankName"), s(account, "bankNo"), s(account, "holder"),
                        s(account, "chargeYn"), s(account, "limit"), s(m, "balance"), s(account, "requestDate"),
                        s(account, "request"), state.get("cardList").getAsString()));
            case 2230: {
                int amount;
                try {
                    amount = Integer.parseInt(arg(f, 0).trim());
                } catch (NumberFormatException e) {
                    return refuse(service, "출금 금액을 입력하세요.");
                }
                if (!s(account, "chargeYn").equals("1")) {
                    return refuse(service, "출금기능을 사용하지 않는 업체입니다.");
                }
                if (amount <= 0 || amount > i(account, "limit") || amount > i(m, "balance")) {
                    return refuse(service, "출금 한도를 초과하였습니다.");
                }
                account.addProperty("request", amount);
                account.addProperty("requestDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                return ok(service, "");
            }
            case 2240:
                if (i(account, "request") == 0) {
                    return refuse(service, "출금 요청 내역이 없습니다.");
                }
                account.addProperty("request", 0);
                account.addProperty("requestDate", "");
                return ok(service, "");
            case 3000: {
                List<String[]> rows = new ArrayList<>();
                for (JsonElement r : state.getAsJsonArray("routes")) {
                    JsonObject route = r.getAsJsonObject();
                    rows.add(new String[]{s(route, "code"), s(route, "name"), s(route, "upFirst"), s(route, "upLast"),
                            s(route, "dnFirst"), s(route, "dnLast")});
                }
                return ok(service, table(new String[]{"route_code", "route_name", "time_up_first", "time_up_last",
                        "time_dn_first", "time_dn_last"}, rows));
            }
            case 3010:
            case 3020: {
                JsonObject route = route(arg(f, 0));
                if (route == null) {
                    return refuse(service, "노선을 찾지 못했습니다.");
                }
                List<String[]> rows = new ArrayList<>();
                for (JsonElement p : route.getAsJsonArray(service == 3010 ? "path" : "stops")) {
                    JsonArray point = p.getAsJsonArray();
                    rows.add(service == 3010 ? new String[]{point.get(0).getAsString(), point.get(1).getAsString()}
                            : new String[]{point.get(2).getAsString(), point.get(0).getAsString(), point.get(1).getAsString()});
                }
                return ok(service, table(service == 3010 ? new String[]{"gx", "gy"} : new String[]{"name", "gx", "gy"}, rows));
            }
            case 3050: {
                List<String[]> rows = new ArrayList<>();
                for (JsonElement e : state.getAsJsonArray("members")) {
                    JsonObject other = e.getAsJsonObject();
                    if (s(other, "team").equals(s(m, "team"))) {
                        rows.add(new String[]{s(other, "id"), s(other, "name"), s(other, "phone")});
                    }
                }
                return ok(service, table(new String[]{"id", "name", "phone"}, rows));
            }
            case 4000: {
                Calendar from = Calendar.getInstance();
                from.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(arg(f, 0)));
                String since = new SimpleDateFormat("yyyy-MM-dd").format(from.getTime());
                List<String[]> rows = new ArrayList<>();
                for (JsonElement e : m.getAsJsonArray("history")) {
                    JsonObject h = e.getAsJsonObject();
                    if (dateOf(h).compareTo(since) >= 0) {
                        rows.add(new String[]{dateOf(h), s(h, "charge"), s(h, "memo")});
                    }
                }
                return ok(service, table(new String[]{"date_time", "charge", "memo"}, rows));
            }
            case 5000: {
                // Each request issues a new one-time account from the member's number and a running count.
                int number = Integer.parseInt(s(m, "id").replaceAll("\\D", ""));
                issued++;
                m.addProperty("vcode", String.format("940-%04d-%04d-%02d", number % 10000, issued, (number + issued) % 97));
                return ok(service, s(m, "vcodeBank") + "," + s(m, "vcode"));
            }
            case 5010:
                return ok(service, s(m, "balance"));
            case 9000: {
                JsonArray messages = m.getAsJsonArray("messages");
                if (messages == null || messages.size() == 0) {
                    return ok(service, "");
                }
                JsonObject message = messages.remove(0).getAsJsonObject();
                return ok(100, s(message, "title") + COL + s(message, "date") + COL + s(message, "text"));
            }
            default:
                return refuse(service, "지원하지 않는 요청입니다. (" + service + ")");
        }
    }

    private JsonObject route(String code) {
        for (JsonElement r : state.getAsJsonArray("routes")) {
            if (s(r.getAsJsonObject(), "code").equals(code)) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }

    /** History dates are kept as days before today, so the data file stays current. */
    private static String dateOf(JsonObject h) {
        if (h.has("date")) {
            return s(h, "date");
        }
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -i(h, "daysAgo"));
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    private static void history(JsonObject m, int charge, String memo) {
        JsonObject h = new JsonObject();
        h.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        h.addProperty("charge", charge);
        h.addProperty("memo", memo);
        m.getAsJsonArray("history").add(h);
    }

    /** DataParse.makeParse's layout: names, then each row, fields ended by byte 2, lines by byte 1. */
    private static String table(String[] names, List<String[]> rows) {
        StringBuilder out = new StringBuilder();
        for (String name : names) {
            out.append(name).append(COL);
        }
        out.append(ROW);
        for (String[] row : rows) {
            for (String value : row) {
                out.append(value).append(COL);
            }
            out.append(ROW);
        }
        return out.toString();
    }

    private static String arg(List<String> f, int index) {
        return index < f.size() ? f.get(index) : "";
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int i(JsonObject o, String key) {
        String value = s(o, key);
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }
}
