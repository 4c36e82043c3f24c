/*
 * Holds the app's global state as static fields that any class reads and writes directly. These
 * include the server address, login and session values, device and location data, bus and team
 * lists, and status flags. DataIO reads sIP and sPort to connect. It writes isLoding, sendTime,
 * SESSION and _responseId on each request. The one method, calculateDistance, gives the
 * great-circle distance between two latitude/longitude points.
 */
package com.evrolor.clubbususer;

import android.location.Location;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class Data {
	/**
	 * The final keyword only fixes the array reference, so the four elements can still be
	 * reassigned elsewhere.
	 */
	final public static int[] VERSION = {1, 0, 8, 2};

	public static boolean IS_DEBUG = false;

	public static boolean IS_PUBLIC_USER = false;
	public static boolean IS_REAL_USER = false;
	public static boolean IS_PHONESET = false;

	/**
	 * Default server host, used by DataIO.connect only when the system property clubbus.host is
	 * not set.
	 */
	public static String sIP= "203.0.113.214";

	public static int sPort = 15000;

	public static boolean Is_Login = false;

	public static String BusNum = "";

	public static Vector VTeamList = new Vector();

	public static Hashtable HtempDetail= new Hashtable();

	public static ArrayList<Map> arrayBusMap = new ArrayList<Map>();

	public static String OfficeTel = "";

	public static String ROOT_NAME;
	public static String ROOT_CODE;

	public static String Model_HW;
	public static String GROUP_NAME;
	public static String GROUP_CODE;

	public static String TEAM_CODE;
	public static String USER_TYPE;
	public static String USER_LEVEL;

	public static boolean IS_EMUL = false;

	public static String MESSAGE;
	/**
	 * DataIO.receiveData overwrites this from reply header bytes 10 to 13 only while it is already
	 * nonzero, so a zero value stays zero until other code sets it.
	 */
	public static int SESSION = 0;
	public static int ERROR_COUNT = 0;
	public static Location mylocation = null;
	public static double Ati = 0;
	public static double Lti = 0;
	/**
	 * Replaced on every reply that delivers a full 16-byte header, from header bytes 4 and 5 read
	 * big-endian.
	 */
	public static int _responseId = 0;
	public static String deviceId = null;
	public static String JUNGBEGDATE;
	public static String JUNGDATE;
	public static String END_DATE;
	public static boolean isPopUp = false;
	public static Vector VBusNosunList = new Vector();
	public static boolean isGps = false;
	public static boolean isFirebaseGps = true;
	public static boolean isSound = false;
	public static boolean isTakeOn = false;
	/**
	 * DataIO.sendData sets this true on entry and clears it on each failure return and after a
	 * full reply body is read.
	 */
	public static boolean isLoding = false;
	/**
	 * Reset to 0 at the start of every DataIO.sendData call.
	 */
	public static int sendTime = 0;
	public static Vector VBusList = new Vector();
	public static Vector VBusRoute = new Vector();
	public static Vector VBusStop = new Vector();
	public static Vector VtempList = new Vector();
	public static Vector VpriceList = new Vector();
	public static String CHARGE_LEFT;
	public static String SHUTTLE_LEFT = "0";
	public static boolean IsCallMart;


	public static int nTempListCnt = 0;
	public static String MDCODE = "";
	public static String V_CODE_RIDER_CHARGE;
	public static String V_CODE_RIDER_CHARGE2;
	public static String VCODE;
	public static String VCODE_BANK;
	public static String VCODE_BANK2;
	public static String phoneNumber;
	public static String phoneNumber2;
	public static String sE2_ID;
	public static int PHONE_VER;
	public static int JungCount = 0;
	public static int JungLimit = 2;

	/**
	 * Inputs are in degrees and the result is in meters, because EARTH_RADIUS is in meters.
	 * Example: points 1 degree of latitude apart on one meridian give diffLat ≈ 0.017453 rad, a ≈
	 * 7.615e-5 and c ≈ 0.017453, so the distance is about 111195 m.
	 */
	public static double calculateDistance(double lat1, double lng1, double lat2, double lng2) { // 두 지점의 위경도를 기준으로 거리를 구함.
		double a ,c, diffLat ,diffLng ;
		// 하버사인 공식
		diffLat = Math.toRadians(lat2 - lat1);
		diffLng = Math.toRadians(lng2 - lng1);
		a = Math.sin(diffLat / 2) * Math.sin(diffLat / 2) +
				Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
						Math.sin(diffLng / 2) * Math.sin(diffLng / 2);
		// The atan2 form gives the same angle as 2·asin(√a) and stays well-conditioned when the
		// points are nearly opposite.
		c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double distance = Data.EARTH_RADIUS * c;

		return distance;
	}
	/**
	 * As a compile-time constant it is inlined, so declaring it after calculateDistance does not
	 * affect that method.
	 */
	private static final double EARTH_RADIUS = 6371000; // Earth radius in meters

}
