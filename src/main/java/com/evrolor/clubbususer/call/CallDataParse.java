/*
 * Builds request packets for the call server, sends them over the shared CallDataIO connection and
 * turns replies into text and route data. A request is a 6-byte header, reused between calls,
 * optionally followed by fields that each end with the byte 1. getData decodes the reply and, for
 * response id 7, refills CallRoute.CallList or, for id 8, replaces CallRoute.CallMap. Both
 * CallDataParse methods return io.result and copy the reply text into CallData.MESSAGE when it is
 * not 0.
 */
package com.evrolor.clubbususer.call;

import com.evrolor.clubbususer.Data;
import com.evrolor.clubbususer.Util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class CallDataParse{
	private static CallDataParse _instance;
	/**
	 * Single header array shared by every request; makePacket(byte) rewrites bytes 2, 4 and 5 on
	 * each call.
	 */
	private byte[] _paketHeader;
	private String sDelim = "\1";
	private String sDelim2 = "\2";
	private final byte M_GB = 1;
	private final byte GB = 2;
	private int nAuto_Gold;
	public boolean isTemp = false;

	Util util = new Util();
	private CallDataIO io;
	

	
	public static CallDataParse getInstance(){
		if(_instance == null){
			_instance = new CallDataParse();
		}
		return _instance;
	}
	 
	private CallDataParse(){
		io = CallDataIO.getInstance();
	}
	
	/**
	 * parameter를 사용하지 않고 만든 데이타를 주고 받을 경우 사용
	 */
	public int CallDataParse(byte commmd){
		// The shared header itself is sent, with a zero body length.
		byte[] buffer= makePacket(commmd);			
		String resultdata = getData(buffer);
		// On failure the reply text, whether the server's message or a local error string, becomes
		// CallData.MESSAGE.
		if(io.result != 0) {
			CallData.MESSAGE = resultdata;
		}
		return io.result;
	}
	
	/**
	 * param[0] is the command number and must parse as a byte from -128 to 127; null
	 * parameters are sent as empty strings.
	 */
	public int CallDataParse(String... param){
		byte[] buffer= null;		
		
		byte commmd = Byte.parseByte(param[0]);
		Vector params = new Vector();

		for (int i = 1; i < param.length; i++) {
			System.out.println("calldata "+param[0]+" param ["+i+"] : "+param[i]);
			// Nulls are replaced inside the caller's own array, since varargs passes that array
			// through.
			if(param[i] == null) {
				param[i] = "";
			}
			params.addElement(param[i]);
		  }
		buffer= makePacket(commmd, params, M_GB);

		String resultdata = getData(buffer);
		if(io.result != 0) {
			CallData.MESSAGE = resultdata;
		}
		return io.result;
	}
		

	/**
	 * Whatever the result, the whole reply decoded as KSC5601 is returned; only on result 0 is it
	 * also parsed by response id.
	 */
	public String getData(byte[] buffer){
		byte[] resultdata = null;
		resultdata = io.sendData(buffer);	
		String sData="";
		try {
			if(io.result ==0) {
				sData = new String(resultdata,Charset.forName("EUC-KR")); 
				System.out.println(CallData._responseId+"/"+Data.Lti+"/"+Data.Ati+" calldata : "+sData);
				switch (CallData._responseId) {
				case 5:
                    System.out.println(CallData._responseId+"calldata sData : "+new String(resultdata,"KSC5601"));
					break;
				case 7: //콜경로
					// For id 7, T[0] is a count and route i uses T[1+8i] to T[8+8i]: with count 2
					// and 17 fields, route 0 reads T[1..8] and route 1 reads T[9..16].
					String T[] = sData.split("\1");
					int count = parseCount(T[0]);
					// The list is cleared first, so a short or unparseable reply leaves it empty.
					CallRoute.CallList.clear();
					// A route missing its last field is skipped; String.split drops trailing empty
					// fields, so a route whose last value is empty is dropped as well.
					for (int i = 0; i < count && 8+(i*8) < T.length; i++) {
						Map map = new HashMap();
						map.put("orgno", T[1+(i*8)]);
						map.put("price", T[2+(i*8)]);
						map.put("start", T[3+(i*8)]);
						map.put("reach", T[4+(i*8)]);
						map.put("dist", T[5+(i*8)]);
						map.put("mapy", T[6+(i*8)]);
						map.put("mapx", T[7+(i*8)]);
						map.put("drivedist", T[8+(i*8)]);
						System.out.println(CallData._responseId+"Map orgno : "+map.get("orgno"));
						System.out.println(CallData._responseId+"Map price : "+ map.get("price"));
						System.out.println(CallData._responseId+"Map start : "+map.get("start"));
						System.out.println(CallData._responseId+"Map reach : "+map.get("reach"));
						System.out.println(CallData._responseId+"Map dist : "+ map.get("dist"));
						System.out.println(CallData._responseId+"Map mapy : "+map.get("mapy"));
						System.out.println(CallData._responseId+"Map mapx : "+map.get("mapx"));
						System.out.println(CallData._responseId+"Map drivedist : "+ map.get("drivedist"));
	                    System.out.println(CallData._responseId+"Map");
	                    System.out.println(CallData._responseId+" / 99 sData : "+new String(resultdata,"KSC5601"));
						CallRoute.CallList.add(map);
					}
					System.out.println("Y"+"/"+CallData._responseId+"/ 99 sData : "+new String(resultdata,"KSC5601"));
					break;
				case 8:
					String F[] = sData.split("\1");
					// A new map is stored even when the reply has five or fewer fields, so CallMap
					// can end up empty.
					Map mapcall = new HashMap();
					if (F.length > 4) {
						mapcall.put("orgno", F[0]); //업체번호
						mapcall.put("time", F[1]); //시간
						mapcall.put("price", F[2]); //가격
						mapcall.put("riderfee", F[3]); //기사요금
						mapcall.put("count", F[4]);
						// Address i uses F[5+4i] to F[8+4i]; with c=2 and 13 fields, addresses
						// come from F[5..8] and then F[9..12].
						int c = parseCount(F[4]);

						// Each address takes four fields, and each pass overwrites the same four
						// keys, so only the last address is kept.
						for(int i=0; i < c && c <= F.length && 8+(i*4) < F.length; i++) {
							mapcall.put("sangse", F[5+(i*4)]);
							mapcall.put("si", F[6+(i*4)]); 
							mapcall.put("gu", F[7+(i*4)]); 
							mapcall.put("dong", F[8+(i*4)]); 
						}
					}
					CallRoute.CallMap = mapcall;
					break;
				default:
					break;
				}

			}else if(io.result ==99) {
				System.out.println("E"+"/"+CallData._responseId+"/ 99 sData : "+new String(resultdata,"KSC5601"));
			}else if(io.result ==999) {
				System.out.println(CallData._responseId+"999 sData : "+new String(resultdata,"KSC5601"));
			}
			CallData.currentLastTime = Util.currentTime();
			return new String(resultdata,"KSC5601");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public void endConnection() {
		io.endCon();
	}

	/**
	 * Any non-numeric count reads as 0, so no records are parsed.
	 */
	private static int parseCount(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * The header is built once and then reused: bytes 0 and 1 hold the fixed value 27224, byte 3
	 * holds 'S', byte 2 changes per call and the body length in bytes 4 and 5 starts at 0.
	 */
	protected byte[] makePacket(byte packet_index) {
		if (_paketHeader == null) {
			byte[] b = new byte[2];
			_paketHeader = new byte[6];

			Util.setShort(27224, b, 0);
				
			_paketHeader[0] = b[0];
			_paketHeader[1] = b[1];
			_paketHeader[2] = packet_index;	// 패킷 타입
			_paketHeader[3] = 'S';	// 클라이언트 시작 스트링값
		} else {
			_paketHeader[2] = packet_index;
		}
		_paketHeader[4] = 0;
		_paketHeader[5] = 0;
		
		return _paketHeader;
	}

	
	/**
	 * Every field, the last included, is followed by the byte 1: fields a and bc give the body a,
	 * byte 1, b, c, byte 1, and header bytes 4 and 5 then hold that body's byte length.
	 */
	private byte[] makePacket(byte packet_index, String datas[], byte flag) {
		byte lbuf[] = makePacket(packet_index);
		String _body = "";
		byte _body_bytes[] = null;

		for (int i = 0; i < datas.length; i++) {
			_body = _body + datas[i] + (char) 1;
		}

		_body_bytes = Util.getBytes(_body);
		if (_body_bytes == null) {
			return null;
		}

		// This writes into the shared header array; makePacket(byte) clears it again for
		// header-only sends.
		Util.setShort(_body_bytes.length, lbuf, 4); //	lbuf[4,5]변함 
		
		// The header is copied into a new array, so later calls that change the shared header do
		// not alter the returned packet.
		byte _bytes[] = new byte[lbuf.length + _body_bytes.length];

		System.arraycopy(lbuf, 0, _bytes, 0, lbuf.length);
		System.arraycopy(_body_bytes, 0, _bytes, lbuf.length, _body_bytes.length);

		return _bytes;
	}

	
	protected byte[] makePacket(byte packet_index, Vector datas, byte flag) {	
		System.out.println("calldata service : "+packet_index);
		return makePacket(packet_index, Util.convertVectorToStringArray(datas),	flag);
	}
	
}
