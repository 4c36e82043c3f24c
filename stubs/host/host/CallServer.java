/*
 * Stand-in for the call server (CallDataIO/CallDataParse, port 7761), which can't be had here.
 * Each connection first gets 8 greeting bytes. A request is a 6-byte header ([0..1] 27224,
 * [2] command, [3] 'S', [4..5] body length, high byte first as Util.setShort writes it) and an
 * EUC-KR body of fields each ended by byte 1. A reply header holds the response id at [2],
 * 'S' (ok), 'M' (message) or 'V' (refused command) at [3] and the body length at [4..5], low byte
 * first. Command 7 lists the open orders, command 8 gives one order's detail; both come from
 * stubs/data/calls.json.
 */
package host;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class CallServer {
    public static final int PORT = 7761;
    private static final Charset EUC_KR = Charset.forName("EUC-KR");
    private static final String END = "\u0001";
    private static CallServer instance;

    private JsonObject state;

    private CallServer() throws IOException {
        ServerSocket serverSocket = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        reset();
        ClubServer.accept(serverSocket, this::serve, "call");
    }

    /** Starts the server once per JVM on 127.0.0.1:7761. */
    public static synchronized CallServer start() throws IOException {
        if (instance == null) {
            instance = new CallServer();
        }
        return instance;
    }

    /** Loads the orders again from the data file. */
    public synchronized void reset() {
        state = new Gson().fromJson(new InputStreamReader(CallServer.class.getResourceAsStream("/stubs/calls.json"),
                StandardCharsets.UTF_8), JsonObject.class);
    }

    /** The open orders; tests and the start may change them. */
    public synchronized com.google.gson.JsonArray orders() {
        return state.getAsJsonArray("orders");
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            OutputStream out = s.getOutputStream();
            byte[] greeting = new byte[8];
            new SecureRandom().nextBytes(greeting);
            out.write(greeting);
            out.flush();
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] header = new byte[6];
                in.readFully(header);
                int length = ((header[4] & 0xff) << 8) | (header[5] & 0xff);
                byte[] body = new byte[length];
                in.readFully(body);
                List<String> fields = new ArrayList<>();
                for (String field : new String(body, EUC_KR).split(END)) {
                    fields.add(field);
                }
                byte[] reply;
                char kind;
                synchronized (this) {
                    String[] answer = answer(header[2], fields);
                    kind = answer[0].charAt(0);
                    reply = answer[1].getBytes(EUC_KR);
                }
                byte[] head = {header[0], header[1], header[2], (byte) kind, (byte) reply.length, (byte) (reply.length >> 8)};
                out.write(head);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    /** The reply kind ('S', 'M' or 'V') and body for a command. */
    private String[] answer(byte command, List<String> fields) {
        StringBuilder body = new StringBuilder();
        if (command == 7) {
            body.append(orders().size()).append(END);
            for (JsonElement e : orders()) {
                JsonObject order = e.getAsJsonObject();
                for (String key : new String[]{"orgno", "price", "start", "reach", "dist", "mapy", "mapx", "drivedist"}) {
                    body.append(order.get(key).getAsString()).append(END);
                }
            }
            return new String[]{"S", body.toString()};
        }
        if (command == 8) {
            String orgno = fields.isEmpty() ? "" : fields.get(0);
            for (JsonElement e : orders()) {
                JsonObject order = e.getAsJsonObject();
                if (order.get("orgno").getAsString().equals(orgno)) {
                    for (String key : new String[]{"orgno", "time", "price", "riderfee"}) {
                        body.append(order.get(key).getAsString()).append(END);
                    }
                    body.append(order.getAsJsonArray("addresses").size()).append(END);
                    for (JsonElement a : order.getAsJsonArray("addresses")) {
                        for (String key : new String[]{"sangse", "si", "gu", "dong"}) {
                            body.append(a.getAsJsonObject().get(key).getAsString()).append(END);
                        }
                    }
                    return new String[]{"S", body.toString()};
                }
            }
            return new String[]{"M", "이미 배정되었거나 없는 오더입니다."};
        }
        return new String[]{"V", "지원하지 않는 요청입니다."};
    }
}
