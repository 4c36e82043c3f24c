/*
 * Keeps one shared TCP connection to the call server and exchanges framed packets over it.
 * sendData opens or reuses the socket through connect and writes the packet, then receiveData
 * reads a 6-byte header and the body whose length that header gives. The outcome stays in result
 * (0, 99 or 999) for the caller to read afterwards. Each failure closes the connection through
 * endCon, so the next request reconnects.
 */
package com.evrolor.clubbususer.call;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class CallDataIO {
	private static CallDataIO _instance;
	Socket sc;
	DataInputStream dis;
	BufferedOutputStream dos;
	int length=0;
	/**
	 * Status of the last exchange, read by CallDataParse right after sendData returns.
	 */
	int result =0;
	private byte[] header = new byte[6];
	private byte[] data;
	boolean isFirist = false;

	public static CallDataIO getInstance(){
		if(_instance == null){
			_instance = new CallDataIO();
		}
		return _instance;
	}

	public int connect(boolean isbCReConnect) throws IOException {
		try{
			// 소켓을 새로 생성할꺼면 
			if(  sc == null || sc.isConnected() == false || isbCReConnect	) {
				System.out.println("calldata connect:"+CallData.sIP+"/"+CallData.sPort	);
				endCon(); // closes a connection still open, so the new one's opening bytes are read
				sc = new Socket();
				InetSocketAddress adr = new InetSocketAddress(System.getProperty("clubbus.host", CallData.sIP), CallData.sPort);
				// Connecting may wait 10 seconds; after that, any read waiting over 5 seconds
				// throws SocketTimeoutException.
				sc.connect(adr, 10000);
				sc.setSoTimeout(5000);

				dis = new DataInputStream(new BufferedInputStream(sc.getInputStream()));	// 입력
				dos = new BufferedOutputStream(sc.getOutputStream());	// 출력
				
				// The 8 opening bytes are read once per connection; endCon() clears isFirist so
				// the next connect reads them again. A short or late greeting fails the connect.
				if(isFirist == false){
					for (int i = 0; i < 8; i++) {
						try {
							CallData.bRndStr[i] = dis.readByte();
						} catch (Exception e) {
							e.printStackTrace();
							throw e;
						}
					}
					isFirist = true;
				}
				
			}
		}catch( SocketTimeoutException ste ) { 
			System.out.println("calldata SocketTimeoutException:"+ste);
			endCon();
			return 99;
		} catch( Exception e ) { 
			System.out.println("calldata IOException :"+e);
			endCon();
			return 99;
		}
		return 0;
	}
 
	public byte[] sendData(byte[] bData)
	{
		// Every return of this method and of receiveData sets isLoding back to false.
		CallData.isLoding = true;
		CallData.sendTime = 0;
        if(bData == null) //	만들어진 패킷값이 없을 경우
        {
        	//	기존에 만들어진 패킷값을 이용할 경우는 패킷값이 null값이 넘어온다.
        }
        else
        {
			try {
				// If connecting fails, dos is left null, so the write throws and the catch returns
				// the error text.
				connect(false);
				Log.d("TCP", "C: calldata : "+bData[2]+" sending: " + new String(bData,"KSC5601") + "'");
				CallData.currentLastTime = System.currentTimeMillis();
				dos.write(bData);
			    dos.flush();
			}catch (Exception e) {
				CallData.isLoding = false;
				result = 99;
				endCon();
				System.out.println("네트워크가 불안정합니다. 다시 시도하세요.3");
				try {
					return "콜데이터 오류입니다. 잠시후 재시작 해주세요.".getBytes("EUC-KR");
				}catch (UnsupportedEncodingException e1) {
					return "콜데이터 오류입니다. 잠시후 재시작 해주세요.".getBytes();
				}
			}
        }
        
        return receiveData();
    }

	/**
	 * Each close has its own try, so one failure does not skip the others.
	 */
	public void endCon() {
		try {
			if(dis != null){
				dis.close();
			}
			dis = null;
		} catch (Exception e) {	}
		
		try {
			if(dos != null){
				dos.close();
			}
			dos = null;
		} catch (Exception e2) {		}
		
		try {
			if(sc != null){
				sc.close();
			}
			sc = null;
		} catch (Exception e3) {	}
		isFirist = false;
	}

	public byte[] receiveData()
	{
		// Byte 2 of the header is the response id, byte 3 a status letter, and bytes 4 and 5 the
		// body length.
		for (int i = 0; i < 6; i++) {
			try{
				header[i] = dis.readByte();
				System.out.println("calldata header["+i+"] :"+header[i]);
			}
			catch (Exception e) {
				e.printStackTrace();	
				CallData.isLoding = false;
				result = 999;
				endCon();
				System.out.println("receiv:  네트워크가 불안정합니다. 다시 시도하세요.4");
				try {
					return "네트워크가 불안정합니다. 다시 시도하세요.4".getBytes("EUC-KR");
				}catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();	
				}
				
			}
		}
		CallData._responseId = header[2];
		// A status letter other than 'S', 'M' or 'V' also leaves 99.
		result = 99;
		if(header[3] == 'S') {
			result = 0;
		}else if(header[3] == 'M') {
			result = 99;
		}else if(header[3] == 'V') {
			result = 999;
		}
		
		int lowByte = header[4]&0x0FF; 	
	 	int highByte = header[5]&0x0FF; 		
	  	// Little-endian: header[4]=0x2C and header[5]=0x01 give 0x012C = 300; the 0x0FF masks stop
	  	// negative bytes from sign-extending.
	  	int iLength = (highByte<<8 & 0x0FF00) | lowByte;
	  	
		//보내온 데이터 길이만큼 배열 생성
		data = new byte[iLength];
		
		// The body is read for error replies too, and a zero length yields an empty array.
		for (int i = 0; i < iLength; i++) {
			try {
				data[i]= dis.readByte();
			}catch (IOException e) {
				e.printStackTrace();
				CallData.isLoding = false;
				result = 99;
				endCon();
				try {
					return "콜데이터 오류입니다. 잠시후 재시작 해주세요.".getBytes("EUC-KR");
				}catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();	
				}
				
			}
		}
		
		try {
			Log.d("TCP", "C: calldata : "+CallData._responseId+" receve: " + new String(data,"KSC5601") + "'");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		CallData.isLoding = false;
		return data;
	}
}
