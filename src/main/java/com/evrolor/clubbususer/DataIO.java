/*
 * Runs a blocking request/reply exchange with the server over one shared TCP socket, kept in a
 * lazily created instance. sendData opens the connection when needed and writes the whole packet,
 * reconnecting and retrying the write once if it fails. It then calls receiveData, which reads a
 * 16-byte header and then the body it declares. On any failure the method sets result to 99,
 * closes the connection through endCon and returns the bytes of a fixed message ending in a digit
 * from 1 to 5 that marks where it failed. Callers must check result before treating the returned
 * bytes as a reply.
 */
package com.evrolor.clubbususer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class DataIO {
    /**
     * Created on the first getInstance call, but the constructor is public, so other instances
     * with their own sockets can exist.
     */
    private static DataIO _instance = null;
    private byte[] data;
    private byte[] header;
    private byte[] _paketHeader;
    DataInputStream dis;
    BufferedOutputStream dos;
    Util util;
    int length = 0;
    /**
     * Holds 99 after a local failure. Otherwise it holds the 16-bit code from bytes 2 and 3 of the
     * last reply header.
     */
    int result = 0;
    Socket sc = null;

    public final int HEADER_LEN = 24;

    /**
     * 생성자
     */
    public DataIO() {
        // Reused for every reply and fully overwritten by each successful header read.
        header = new byte[16];
    }

    public static DataIO getInstance() {
        if (_instance == null) {
            _instance = new DataIO();
        }

        return _instance;
    }

    /**
     * Opens a new socket only when none exists or Restart is true, and returns 0 when it reuses
     * the current one. Every exception is caught, so it returns 99 after endCon instead of
     * throwing.
     */
    public int connect(boolean Restart) throws IOException {
        if (sc == null || Restart) {
            try {
                this.sc = new Socket();
                // The system property clubbus.host, when set, overrides Data.sIP. The port always
                // comes from Data.sPort.
                InetSocketAddress inetSocketAddress = new InetSocketAddress(System.getProperty("clubbus.host", Data.sIP), Data.sPort);
                this.sc.connect(inetSocketAddress, 60000);

                // Each readByte in receiveData waits at most 5 seconds. A timeout raises an
                // IOException, which ends that read with result 99.
                this.sc.setSoTimeout(5000);
                dis = new DataInputStream(new BufferedInputStream(sc.getInputStream()));
                dos = new BufferedOutputStream(sc.getOutputStream());
                System.out.println("connect:2");
            } catch (SocketTimeoutException e) {
                System.out.println("SocketTimeoutException:" + e);
                endCon();
                return 99;
            } catch (Exception e) {
                endCon();
                return 99;
            }
        }
        return 0;
    }



    /**
     * 데이터를 보내고 응답을 받음. 실패하면 result를 99로 셋팅하고 오류 메시지를 돌려줌.
     *
     * @param paketHeader 보낼 패킷
     * @return 수신한 데이터
     */
    public byte[] sendData(byte[] paketHeader) {
        Data.isLoding = true;
        Data.sendTime = 0;

        try {
            if (connect(false) == 99) {
                Data.isLoding = false;
                result = 99;
                return "\ub124\ud2b8\uc6cc\ud06c\uac00 \ubd88\uc548\uc815\ud569\ub2c8\ub2e4. \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.1".getBytes();
            }
        } catch (IOException e) {
            try {
                connect(true);
            } catch (IOException e1) {
                Data.isLoding = false;
                result = 99;
                return "\ub124\ud2b8\uc6cc\ud06c\uac00 \ubd88\uc548\uc815\ud569\ub2c8\ub2e4. \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.2".getBytes();
            }
        }

        try {
            dos.write(paketHeader);
            dos.flush();
        } catch (IOException e) {
            endCon();
            // 재접속 후 다시 시도
            try {
                connect(true);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                // endCon and a failed reconnect both leave dos null, so this turns that state into
                // the same failure path as a second write error.
                if (dos == null) throw new IOException("not connected");
                dos.write(paketHeader);
                dos.flush();
            } catch (IOException e1) {
                Data.isLoding = false;
                result = 99;
                endCon();
                return "\ub124\ud2b8\uc6cc\ud06c\uac00 \ubd88\uc548\uc815\ud569\ub2c8\ub2e4. \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.3".getBytes();
            }
        }
        // The connection stays open after a successful reply, so the next sendData reuses it
        // through connect(false).
        return receiveData();
    }

    /**
     * Each stream is closed in its own try so one failure cannot skip the others. All three fields
     * are nulled so the next connect(false) opens a fresh socket.
     */
    public void endCon() {//소켓통신 종료

        try {
            if (dis != null) {
                dis.close();
            }
            dis = null;
        } catch (Exception e) {
        }

        try {
            if (dos != null) {
                dos.close();
            }
            dos = null;
        } catch (Exception e) {
        }

        try {
            if (sc != null) {
                sc.close();
            }
            sc = null;
        } catch (Exception e) {
        }
    }

    /**
     * 데이터 받기. 16바이트 헤더를 읽어 길이, 세션, 응답Id, 결과코드를 셋팅한 뒤 본문을 읽음.
     */
    public byte[] receiveData() {
        int i;
        for (i = 0; i < 16; i++) {
            try {

                header[i] = dis.readByte();
            } catch (IOException e) {
                e.printStackTrace();
                Data.isLoding = false;
                result = 99;
                endCon();
                return "\ub124\ud2b8\uc6cc\ud06c\uac00 \ubd88\uc548\uc815\ud569\ub2c8\ub2e4. \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.4".getBytes();
            }
        }

        // Body length is read big-endian from header bytes 6 to 9. Example: 00 00 01 2C gives 300
        // body bytes.
        int packetLength = ((header[6] & 0xff) << 24) |
                ((header[7] & 0xff) << 16) |
                ((header[8] & 0xff) << 8) |
                ((header[9] & 0xff));
        if (Data.SESSION != 0) {
            Data.SESSION =
                    ((header[10] & 0xff) << 24) |
                            ((header[11] & 0xff) << 16) |
                            ((header[12] & 0xff) << 8) |
                            ((header[13] & 0xff));
        }
        // result is set here, before the body is read, and a later body read failure replaces it
        // with 99.
        Data._responseId = (header[4] & 0x00ff) << 8 | (header[5] & 0x00ff);
        result = (header[2] & 0x00ff) << 8 | (header[3] & 0x00ff);

        // Negative only when the top bit of byte 6 is set. Such a length is rejected before any
        // body read.
        if (packetLength < 0) {
            Data.isLoding = false;
            result = 99;
            endCon();
            return "\ub124\ud2b8\uc6cc\ud06c\uac00 \ubd88\uc548\uc815\ud569\ub2c8\ub2e4. \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.4".getBytes();
        }

        // 본문을 읽는다.
        ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(packetLength, 8192));

        for (i = 0; i < packetLength; i++) {
            try {
                body.write(dis.readByte());
            } catch (IOException e) {
                e.printStackTrace();
                Data.isLoding = false;
                result = 99;
                endCon();
                return "\ub124\ud2b8\uc6cc\ud06c\uac00 \ubd88\uc548\uc815\ud569\ub2c8\ub2e4. \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.5".getBytes();
            }
        }
        data = body.toByteArray();
        // On success this is the only place isLoding is cleared, once the exact declared number of
        // body bytes has been read.
        Data.isLoding = false;

        return data;

    }//end receiveData()
}
