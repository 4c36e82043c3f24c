/*
 * Downloads an update APK over a raw TCP socket and opens the system installer for it. getMd5
 * sends request 20 and keeps the reply as the expected hash, so it must run before UdateStart,
 * which sends request 21, writes the reply to the cache directory, hashes the file and installs
 * only on a match. Both build packets with makePacket and go through sendData and then
 * receiveData, sharing one socket, one header buffer and the Data flags. On any network failure
 * the reply is the bytes of a fixed error message and result is 99, not a thrown exception.
 */
package com.evrolor.clubbususer;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

public class UdateClient {

	public static UdateClient _instance = null;
	/**
	 * Created on first call and kept afterwards, so every caller shares the socket, streams and
	 * header buffer below.
	 */
	public static UdateClient getInstance()
	{
		if(_instance == null)
			_instance = new UdateClient();
		return _instance;
	}

	private byte[] data;
	private byte[] rdata;
	private String msg;
	Util util = new Util();

	private static final String serverIP = "203.0.113.10";
	private static final int serverPort = 11990; // 접속 할 포트

	Socket sc;
	DataInputStream dis;
	BufferedOutputStream dos;

	/**
	 * 바이트 배열 선언
	 */
	byte[] _paketHeader;

	/**
	 * Set by getMd5 and compared in UdateStart; it stays null until getMd5 has run.
	 */
	String md5;

	int length = 0;
	/**
	 * 99 after any network failure, otherwise the result code from bytes 2-3 of the last reply
	 * header.
	 */
	int result = 0;
	protected String getMd5(String msg1) {

		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.build());
		System.out.println("getMd5 : "+msg1);
		Vector v = new Vector();
		v.addElement(msg1);

		rdata = sendData(makePacket("20", v, (byte)2));

		// On failure rdata holds the error message bytes, so md5 becomes that text and the later
		// comparison fails.
		md5 = new String(rdata,0,rdata.length);

		return md5;
	}

	protected boolean UdateStart(String msg1, Context context) {

		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.build());

		Vector v = new Vector();
		v.addElement(msg1);

		// The reply body is the whole APK, read fully into memory by receiveData.
		rdata = sendData(makePacket("21", v, (byte)2));

		System.out.println("msg : "+msg1);

		System.out.println("msg : "+context.getCacheDir().getAbsolutePath());
		File apkFile = new File(context.getCacheDir().getAbsolutePath()+"/"+msg1+".apk"); //파일경로
		FileOutputStream str = null;
		try {
			str = new FileOutputStream(apkFile);
			str.write(rdata);

			str.close();
		} catch (IOException e) {
			e.printStackTrace();
			try{if(str != null)str.close();}catch(Exception e1){}
		}

		// The file is read back from disk and hashed. If md5 is still null, equals is false and
		// nothing is launched.
		String checkmd5 = Util.makeMD5(Util.FileReader(context.getCacheDir().getAbsolutePath()+"/"+msg1+".apk"));

		if(checkmd5.equals(md5)) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);

			System.out.println("file : "+apkFile.getName());
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(FileProvider.getUriForFile(context, "com.evrolor.clubbususer.share", apkFile), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}


		// Always true, whether or not the write succeeded or the installer was started.
		return true;
	}


	private byte[] makePacket(String id, Vector msgs, byte StringCode) {
		return makePacket(id, Util.convertVectorToStringArray(msgs), StringCode);
	}

	/**
	 * Takes the header, overwrites bytes 12-15 with the payload length and appends the payload.
	 * For a 10-byte payload the result is 24 + 10 = 34 bytes.
	 */
	private byte[] makePacket(String id, String[] msgs, byte StringCode) {
		byte[] paket = makePacket(id);

		byte[] data = Util.stringArrayToByteArrayE(msgs, StringCode);

		byte[] length = new byte[4];
		Util.setInt(data.length, length, 0);

		paket[12] = length[0];
		paket[13] = length[1];
		paket[14] = length[2];
		paket[15] = length[3];

		// A fresh buffer is returned because makePacket(id) hands back the same shared header
		// array on every call.
		byte[] buffer = new byte[paket.length + data.length];
		System.arraycopy(paket, 0, buffer, 0, paket.length);
		System.arraycopy(data, 0, buffer, paket.length, data.length);

		return buffer;
	}

	/**
	 * Fills the shared 24-byte header in place. Bytes 0-1 hold "DR" and bytes 10-11 the short 1,
	 * both set once. Bytes 2-5 are zero, 6-9 a fixed value, 12-15 are zeroed for the length and
	 * 16-17 hold the request id.
	 */
	private byte[] makePacket(String id) {
		byte[] RequestCode = new byte[2];

		if(_paketHeader == null){
			/**
			 * 인스턴스 선언
			 */
			_paketHeader = new byte[HEADER_LEN];
			int seq=0;
			final byte[] test = "DR".getBytes();
			for(int i=0;i<test.length;i++){
				_paketHeader[seq++] = test[i];
			}

			Util.setShort(1, RequestCode, 0);
			// seq is 2 after the loop, so these are bytes 10 and 11.
			_paketHeader[seq+8] = RequestCode[0];
			_paketHeader[seq+9] = RequestCode[1];

		}

		final byte[] _bsequence = new byte[4];
		Util.setInt(20140501, _bsequence, 0);

		_paketHeader[6] = _bsequence[0];
		_paketHeader[7] = _bsequence[1];
		_paketHeader[8] = _bsequence[2];
		_paketHeader[9] = _bsequence[3];

		final byte[] _bsequence1 = new byte[4];
		Util.setInt(0, _bsequence1, 0);

		_paketHeader[2] = _bsequence1[0];
		_paketHeader[3] = _bsequence1[1];
		_paketHeader[4] = _bsequence1[2];
		_paketHeader[5] = _bsequence1[3];

		final byte[] _bsequence2 = new byte[4];
		Util.setInt(0, _bsequence2, 0);

		_paketHeader[12] = _bsequence2[0];
		_paketHeader[13] = _bsequence2[1];
		_paketHeader[14] = _bsequence2[2];
		_paketHeader[15] = _bsequence2[3];

		/**
		 * 객체 ID 업데이트
		 */
		Util.setShort(Integer.parseInt(id), RequestCode, 0);
		// id must parse as an integer; the callers pass "20" and "21".
		_paketHeader[16] = RequestCode[0];
		_paketHeader[17] = RequestCode[1];

		return _paketHeader;
	}
	public final int HEADER_LEN = 24;

	/**
	 * 헤더 저장 바이트 배열
	 */
	private byte header[] = new byte[HEADER_LEN];

	/**
	 * connect 소켓
	 * 
	 * @param reCon : 재연결 여부
	 */
	public int connect(boolean reCon) throws IOException {
		// An existing socket is reused unless reCon is true. Both the connect timeout and the read
		// timeout are 5 s, so a stalled read in receiveData fails after 5 s.
		if (sc == null || reCon) {
			try {
				System.out.println("connect : " + reCon);
				sc = new Socket();
				InetSocketAddress socketAddr = new InetSocketAddress(serverIP, serverPort);
				sc.connect(socketAddr, 5000);
				sc.setSoTimeout(5 * 1000);

				dis  = new DataInputStream(new BufferedInputStream(sc.getInputStream()));
				dos  = new BufferedOutputStream(sc.getOutputStream());
				System.out.println("connect:3");

			}catch (Exception e) {
				e.printStackTrace();
				// Every failure is reported as 99 instead of being thrown.
				return 99;
			}
		}
		return 0;
	}
	/**
	 * Connects if needed, writes the packet, and on a write failure closes, reconnects once and
	 * writes again, then blocks in receiveData. Data.isLoding stays true until a return path
	 * clears it. Error returns carry message numbers 1-5 by stage, so callers must check result to
	 * tell them from real data.
	 */
	public byte[] sendData(byte[] paketName){
		Data.isLoding = true;
		Data.sendTime = 0;
		try {
			if(connect(false) == 99)
			{
				Data.isLoding = false;
				result = 99;
				return "네트워크가 불안정합니다. 다시 시도하세요.1".getBytes();
			}
		}catch(IOException e) {
			try {
				connect(true);
			}catch(IOException e1) {
				Data.isLoding = false;
				result = 99;
				return "네트워크가 불안정합니다. 다시 시도하세요.2".getBytes();
			}
		}
		try{ //데이터 전송
			System.out.println("packet : "+new String(paketName,0,paketName.length));
			Log.d("TCP", "C: Sending: '" + new String(paketName,0,paketName.length) + "'");

			dos.write(paketName);
			dos.flush();
		}catch(IOException e) {
			endCon();
			try {
				connect(true);
			}catch(IOException e1) {
				e1.printStackTrace();
			}
			try{ //데이터 전송
				// After endCon and a failed reconnect dos is null, so this sends control into the
				// failure path.
				if (dos == null) throw new IOException("not connected");
				dos.write(paketName);
				dos.flush();
			}catch(IOException e1) {
				Data.isLoding = false;
				result = 99;
				endCon();
				return "네트워크가 불안정합니다. 다시 시도하세요.3".getBytes();
			}
		}

		return receiveData();
	}

	/**
	 * Each close has its own try so one failure doesn't skip the rest. The fields are nulled so
	 * the next connect(false) opens a new socket.
	 */
	public void endCon() {
		try{if(dis != null)dis.close();dis = null;}catch(Exception e){}
		try{if(dos != null)dos.close();dos = null;}catch(Exception e){}
		try{if(sc != null)sc.close();sc = null;}catch(Exception e){}
	}

	/**
	 * Reads a 16-byte header byte by byte, all fields big-endian: 2-3 result, 4-5 response id, 6-9
	 * body length, 10-13 session. For example, bytes 6-9 = 00 00 01 00 give a length of 256.
	 */
	public byte[] receiveData() {
		for (int i = 0; i < 16; i++) {
			try {
				header[i] = dis.readByte();
			} catch (IOException e) {
				e.printStackTrace();
				Data.isLoding = false;
				result = 99;
				endCon();
				return "네트워크가 불안정합니다. 다시 시도하세요.4".getBytes();
			}
		}
		/** 길이 **/
		int length = ((header[6] & 0xff) << 24)	| ((header[7] & 0xff) << 16)
				| ((header[8] & 0xff) << 8) | (header[9] & 0xff);

		// The session is only updated once it is already nonzero, so a zero session stays zero.
		if(Data.SESSION != 0){
			Data.SESSION = ((header[10] & 0xff) << 24) | ((header[11] & 0xff) << 16)
					| ((header[12] & 0xff) << 8) | (header[13] & 0xff);
		}
		/** 응답 아이디 **/
		Data._responseId = ((header[4] & 0xff) << 8) | (header[5] & 0xff);
		/** 결과 **/
		result = ((header[2] & 0xff) << 8) | (header[3] & 0xff);

		System.out.println("length :"+length);
		System.out.println("Data._responseId :"+Data._responseId);
		data = new byte[length];
		for (int i = 0; (i < data.length); i++) {
			try {
				data[i] = dis.readByte();
			} catch (IOException e) {
				e.printStackTrace();
				Data.isLoding = false;
				result = 99;
				endCon();
				return "네트워크가 불안정합니다. 다시 시도하세요.5".getBytes();
			}
		}

		Data.isLoding = false;

		return data;
	}
}
