/*
 * Process-wide static state shared by the call classes: the server endpoint, the 8 bytes read on
 * connect, the last response id, times, the error message and the loading flag.
 */
package com.evrolor.clubbususer.call;

public class CallData {
	public static int sendTime;		//	메세지 전송 카운트
	public static int sPort;
	public static String sIP;
	public static String sRndStr;
	public static byte[] bRndStr = new byte[8];
	public static int _responseId = 0;			//	응답코드
	public static long serverDbTime;
	public static long currentLastTime;				//	가장 최근 이용시간
	public static long oldElapsedRealtime;
	public static short AppCode;
	public static String MESSAGE ="";
	public static boolean isLoding = false; 	//	로딩팝업 상태
	public static boolean isNetCheck = false;
	static int dataErrCount;
	
	static {
		sIP = "203.0.113.27";
		sPort = 7761;
	}

}
