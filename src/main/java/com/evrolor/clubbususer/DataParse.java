package com.evrolor.clubbususer;

import java.util.Hashtable;
import java.util.Vector;

public class DataParse {

	private byte[] _paketHeader;

	private final byte M_GB = (byte) 1;
	private final byte GB = (byte) 2;

	private Parsing parsing;
	private Util util;
	private DataIO io;

	private static DataParse _instance;

	private String sDelim = "\u0001";
	private String sDelim2 = "\u0002";

	private DataParse() {
		parsing = Parsing.getInstance();
		util = new Util();

		io = DataIO.getInstance();
	}
	
//----------------------------------------------------------------------------------------------------  
	
	public static DataParse getInstance(){
		if(_instance == null)
			_instance = new DataParse();
			
		return _instance;
	}
	
	public boolean isTemp = false; 
	
//----------------------------------------------------------------------------------------------------  
	
	public int login10() {
		Vector VParam = new Vector();
		VParam.addElement(Data.phoneNumber2);
		VParam.addElement("AND");
		VParam.addElement(Data.Model_HW);
		if(Data.deviceId == null)
			Data.deviceId = "null";
		VParam.addElement(Data.deviceId);
		String errorMessage = getData(makePacket("1000", VParam, M_GB));
		
		if(io.result != 0) Data.MESSAGE = errorMessage;
		
		return io.result;
	}

	public int agree() {
		Vector VParam = new Vector();
		VParam.addElement(Data.phoneNumber2);
		
		String errorMessage = getData(makePacket("1100", VParam, M_GB));
		
		if(io.result != 0) Data.MESSAGE = errorMessage;
		
		return io.result;
	}
	
	public int login100(String bcode) { 
		Vector VParam = new Vector();
		VParam.addElement(bcode);
		VParam.addElement("AND");
		VParam.addElement(Data.VERSION[2] + "" + Data.VERSION[3]);
		VParam.addElement("SERVICE_KEY_PLACEHOLDER");
		
		String errorMessage = getData(makePacket("1200", VParam, M_GB));
		
		if(io.result != 0) Data.MESSAGE = errorMessage;
		
		return io.result;
	}
	
	public int login110() { 
		endConnection();
		
		Vector VParam = new Vector();
		VParam.addElement(Data.sE2_ID);
		VParam.addElement(Data.phoneNumber2);
		VParam.addElement("AND");
		VParam.addElement(Data.Model_HW);
		VParam.addElement(Data.deviceId);
		VParam.addElement(Data.VERSION[2] + "" + Data.VERSION[3]);
		VParam.addElement(Data.ROOT_CODE);
		VParam.addElement(Data.GROUP_CODE);
		VParam.addElement(Data.TEAM_CODE);
		
		String errorMessage = getData(makePacket("1300", VParam, M_GB));
		
		if(io.result != 0) Data.MESSAGE = errorMessage;
		
		return io.result;
	}
	
	public int login120() {
		endConnection();
		
		Vector VParam = new Vector();
		VParam.addElement(Data.sE2_ID);
		VParam.addElement(Data.phoneNumber2);
		VParam.addElement("AND");
		VParam.addElement(Data.Model_HW);
		VParam.addElement(Data.deviceId);
		VParam.addElement(Data.VERSION[2] + "" + Data.VERSION[3]);
		VParam.addElement(Data.ROOT_CODE);
		VParam.addElement(Data.GROUP_CODE);
		VParam.addElement(Data.TEAM_CODE);
		
		String errorMessage = getData(makePacket("1400", VParam, M_GB));
		
		if(io.result != 0) Data.MESSAGE = errorMessage;
		return io.result;
	}
	
	public int get1100() { 
		Vector VParam = new Vector();
		VParam.addElement(Data.phoneNumber2);
		VParam.addElement("AND");
		VParam.addElement(Data.Model_HW);
		VParam.addElement(Data.deviceId);
		VParam.addElement(Data.VERSION[2] + "" + Data.VERSION[3]);
		VParam.addElement("SERVICE_KEY_PLACEHOLDER");
		
		String errorMessage = getData(makePacket("1100", VParam, M_GB));
		
		if(io.result != 0) Data.MESSAGE = errorMessage;
		
		return io.result;
	}
	
///////////////////////////////////////////////////////////////////
	public int DataParse(String m_id) {
		String errorMessage = getData(makePacket(m_id));
		
		if(io.result != 0) Data.MESSAGE = errorMessage;
		
		return io.result;
	}

	// param[0] is the service ID, the rest are the request parameters
	public int DataParse(String... param) {
		Vector VParam = new Vector();
		for(int i=1; i<param.length; i++){
			if(param[i] == null) param[i] = "";
			VParam.addElement(param[i]);
		}

		String errorMessage = getData(makePacket(param[0], VParam, M_GB));
		
		if(io.result != 0) Data.MESSAGE = errorMessage;
		
		return io.result;
	}
////////////////////////////////////////////////
	
	// Returns "" on success, otherwise the server's response text as the error message
	private String getData(byte[] aPacket) {
		byte[] sData = io.sendData(aPacket);
		System.out.println(Data._responseId+" sData : "+new String(sData, 0, sData.length));
		
		// Session expired: log in again and resend the original packet
		if (io.result == 100) {
			byte[] BisData = new byte[aPacket.length];
			System.arraycopy(aPacket, 0, BisData, 0, aPacket.length);
			endConnection();
			int rData = login120();
			if (rData == 0)
				sData = io.sendData(BisData);
		}
		
		String sResult;
		if (io.result == 0) {
			System.out.println("sData : "+Data._responseId +" / "+new String(sData, 0, sData.length));
			
			Data.ERROR_COUNT = 0;
			String sTmp;

			switch (Data._responseId) {
			case 100:
				setMassgeDate(sData, 0, 1);
				
				break;

			case 1000: {
				sTmp = new String(sData, 0, sData.length);
				
				Data.nTempListCnt = Integer.parseInt(sTmp.substring(0, 3));
				sTmp = sTmp.substring(3, sTmp.length());
				
				Data.VtempList.removeAllElements();
				parsing.set(sTmp, "id,br_code,br_name", sDelim, sDelim2);
				
				for(int i = 0; i < Data.nTempListCnt; i++){
					if (parsing.Parse()) {
						Hashtable Htemp = new Hashtable();
						Htemp.put("id", parsing.Get("id"));
						Htemp.put("br_code", parsing.Get("br_code"));
						Htemp.put("br_name", parsing.Get("br_name"));
						Data.VtempList.addElement(Htemp);				
					} 
				}
			}
			break;

			case 1200:	{
				sTmp = new String(sData, 0, sData.length);
				parsing.set(sTmp, "root_code,group_code,team_code,host,port", sDelim, sDelim2);
				
				if (parsing.Parse()) {
					Data.ROOT_CODE = parsing.Get("root_code");
					Data.GROUP_CODE = parsing.Get("group_code");
					Data.TEAM_CODE = parsing.Get("team_code");
					Data.sIP = parsing.Get("host");
					if (Data.IS_DEBUG)	{
						Data.sPort = 15001;
						Data.sIP = "203.0.113.10";
					}
					else
						Data.sPort = Integer.parseInt(parsing.Get("port"));

					Util.setInt(Data.SESSION, _paketHeader , 17);
					
					endConnection();
				}
			}
			break;
			
			case 1300: // 필수정보 응답 - 로그인
				sTmp = new String(sData, 0, sData.length);
				parsing.set(sTmp, 
						"root_name,group_name,user_type,user_level,shuttle_left,charge_left,vcodebank,vcode,endDate", 
						sDelim, sDelim2
						);

				if (parsing.Parse()) {
					Data.ROOT_NAME = parsing.Get("root_name");
					Data.GROUP_NAME = parsing.Get("group_name");
					Data.USER_TYPE = parsing.Get("user_type");
					Data.USER_LEVEL = parsing.Get("user_level");
					Data.SHUTTLE_LEFT = parsing.Get("shuttle_left");
					Data.CHARGE_LEFT = parsing.Get("charge_left");

					Data.VCODE_BANK = parsing.Get("vcodebank");
					Data.VCODE = parsing.Get("vcode");
					
					Data.END_DATE =  parsing.Get("endDate");
				}
				System.out.println("SSS Data.END_DATE : "+Data.END_DATE);
				
				break;

			case 2000:
				sTmp = new String(sData, 0, sData.length);
				System.out.println("2000 sData : "+sTmp);

				break;
				
			case 2010:	{
				sTmp = new String(sData, 0, sData.length);
				
				System.out.println("2010 sData : "+sTmp);
				Data.SHUTTLE_LEFT = sTmp;
				break;
			}
			case 2220:	{
				sTmp = new String(sData, 0, sData.length);
				parsing.set(sTmp, "BANK_NAME,BANK_NO,USER_NAME,CHARGE_YN,CHARGE_LIMIT," +
						"CHARGE_LEFT,CHARGE_REQ_DATE,CHARGE_REQ,CARD_LIST", sDelim, sDelim2);
				if (parsing.Parse()) {
					Data.HtempDetail.clear();
					
					Data.HtempDetail.put("BANK_NAME", parsing.Get("BANK_NAME"));
					Data.HtempDetail.put("BANK_NO", parsing.Get("BANK_NO"));
					Data.HtempDetail.put("USER_NAME", parsing.Get("USER_NAME"));
					Data.HtempDetail.put("CHARGE_YN", parsing.Get("CHARGE_YN"));
					Data.HtempDetail.put("CHARGE_LIMIT", parsing.Get("CHARGE_LIMIT"));
					Data.HtempDetail.put("CHARGE_LEFT", parsing.Get("CHARGE_LEFT"));
					Data.HtempDetail.put("CHARGE_REQ_DATE", parsing.Get("CHARGE_REQ_DATE"));
					Data.HtempDetail.put("CHARGE_REQ", parsing.Get("CHARGE_REQ"));
					Data.HtempDetail.put("CARD_LIST", parsing.Get("CARD_LIST"));
					
					Data.CHARGE_LEFT = parsing.Get("CHARGE_LEFT");
				}
				
				break;
			}
			case 3000: {
				sTmp = new String(sData, 0, sData.length);
				Data.VBusNosunList.clear();
				Data.VBusNosunList = makeParse(sTmp); 
				break;
			}
			
			case 3010: {
				sTmp = new String(sData, 0, sData.length);
				Data.VBusRoute.clear();
				Data.VBusRoute = makeParse(sTmp); 
				break;
			}
			
			case 3020:
			case 3030: {
				sTmp = new String(sData, 0, sData.length);
				Data.VBusStop.clear();
				Data.VBusStop = makeParse(sTmp); 
				break;
			}
			
			case 3040: 	{ //차량번호 리스트
				sTmp = new String(sData, 0, sData.length);
				Data.VBusList.clear();
				Data.VBusList = makeParse(sTmp); 
				break;
			}
			case 3050: 	{ //팀원 목록
				sTmp = new String(sData, 0, sData.length);
				Data.VTeamList.clear();
				Data.VTeamList = makeParse(sTmp); 
				break;
			}
			
			case 4000: {
				sTmp = new String(sData, 0, sData.length);
				Data.VpriceList.clear();
				Data.VpriceList = makeParse(sTmp); 
				break;
			}
			
			case 5000: {
				sTmp = new String(sData, 0, sData.length);
				String[] temp = sTmp.split(",");
				Data.VCODE_BANK = temp[0];
				Data.VCODE = temp[1];
				break;
			}
			case 5010: {
				sTmp = new String(sData, 0, sData.length);
				Data.CHARGE_LEFT = sTmp;
				break;
			}
			default:
				break;
			}
			sResult = "";
		} else {
			if (io.result == 99) Data.ERROR_COUNT += 1;
			sResult = new String(sData, 0, sData.length);
		}
		Data.isLoding = false;

		return sResult;
	}

	private int setMassgeDate(byte[] sData, int startVal, int type) {
		if (sData.length == 0 || sData[0] == M_GB)
			return 0;

		boolean isMessage = false;
		String sTmp = "";
		int BIdx = 0;

		for (int i = startVal; i < sData.length; i++) {
			if (sData[i] == M_GB) {
				sTmp = new String(sData, startVal, i);
				byte prevFlag = i >= 2 ? sData[i - 2] : 0;
				isMessage = true;
				BIdx = i;

				break;
			}
		}
		if (isMessage == false)
			sTmp = new String(sData, 0, sData.length);
		
		parsing.set(sTmp, "a,b,c", sDelim, sDelim2);
		sTmp = "";
		
		parsing.Parse();
		switch (type) {
		case 0:
			Data.MESSAGE = parsing.Get("a") + " " + parsing.Get("b") + "\n" + parsing.Get("c");
			Data.isPopUp = true;
			break;
		case 1:
			Data.isLoding = false;
			Data.MESSAGE = parsing.Get("a") + " " + parsing.Get("b") + "\n" + parsing.Get("c");
			Data.isPopUp = true;
			break;
		}
		return BIdx;
	}
	
	public void endConnection() {
		io.endCon();
	}

	protected byte[] makePacket(String serviceID) {
		if(_paketHeader == null){
			_paketHeader = new byte[23];

			//Unique Key 'RIDER' 문자열로 만들기
			byte[] tmpData = "RIDER".getBytes();

			int j = 0;
			for(int i=0; i<tmpData.length; i=i+1){
				_paketHeader[j] = tmpData[i];
				j++;
			}

			tmpData = new byte[4];
			Util.setInt(20170101, tmpData, 0);
			//날짜
			_paketHeader[j] = tmpData[0];
			_paketHeader[j+1] = tmpData[1];
			_paketHeader[j+2] = tmpData[2];
			_paketHeader[j+3] = tmpData[3];
			j= j+6;

			tmpData = new byte[2];
			Util.setShort(1, tmpData, 0);
			_paketHeader[j] = tmpData[0];
			_paketHeader[j+1] = tmpData[1];
			j=j+1;
		}

		short aServiceIDShort = Short.parseShort(serviceID);
		byte[] aServiceIDBytes = new byte[2];

		Util.setShort(aServiceIDShort, aServiceIDBytes, 0);
		//ServiceID
		_paketHeader[9] = aServiceIDBytes[0];
		_paketHeader[10] = aServiceIDBytes[1];

		// 길이
		byte[] tmpData = new byte[4];
		Util.setInt(0, tmpData, 0);
		_paketHeader[13] = tmpData[0];
		_paketHeader[14] = tmpData[1];
		_paketHeader[15] = tmpData[2];
		_paketHeader[16] = tmpData[3];

		return _paketHeader;
	}

	private byte[] makePacket(String aServiceID, String[] aParams, byte isGB) {
		byte[] aPacket = makePacket(aServiceID);

		byte[] aParamBody = Util.stringArrayToByteArrayE(aParams, isGB);
		byte[] aPacketLength = new byte[4];
		int aPacketLengthInt = aParamBody.length;
		Util.setInt(aPacketLengthInt, aPacketLength, 0);
		aPacket[13] = aPacketLength[0];
		aPacket[14] = aPacketLength[1];
		aPacket[15] = aPacketLength[2];
		aPacket[16] = aPacketLength[3];

		byte[] packet = new byte[aPacket.length + aParamBody.length];

		System.arraycopy(aPacket, 0, packet, 0, aPacket.length);
		System.arraycopy(aParamBody, 0, packet, aPacket.length, aParamBody.length);

		return packet;
	}
	
	protected byte[] makePacket(String serviceID, Vector aParamsList, byte isGB) {
		System.out.println("service : "+serviceID);
		return makePacket(serviceID, Util.convertVectorToStringArray(aParamsList), isGB);
	}

	// Parses "name\u0002name\u0002...\u0001row\u0001row..." into a list of name -> value tables
	private Vector makeParse(String temString) {
		System.out.println(temString);
		
		Vector Vtemp = new Vector();
		
		int POS = temString.indexOf("\u0001");
		
		if(POS == -1) return Vtemp;
		
		String header = temString.substring(0 , POS-1);
		String datas = temString.substring(POS+1, temString.length());
		
		String delim1 = "\u0001";
		String delim2 = "\u0002";
		
		int Ccnt=0;
		for(int j=0; j < datas.length() ; j++){
			char c = datas.charAt(j);
			
			if(c == '\u0001')  Ccnt+=1;
		}
		
		Data.nTempListCnt = Ccnt;
		
		header = header.replace('\u0002', ',');
		String[] A_name = header.split(",");
		
		String[] A_temp = new String[Ccnt];
		
		int start = 0;
		int cnt = 0;
		while (true) {
			int end = datas.indexOf(delim1,start);
			if (end<0) break;
			
			A_temp[cnt] = datas.substring(start, end);
			cnt+=1;
			start = end + 1;	
		}
		
		String[][] A_data = new String[Ccnt][A_name.length];
		String temp2 = "";
		start = 0;
		cnt = 0;
		for(int i= 0; i < Ccnt; i++){
			cnt = 0;
			start = 0;
			
			while (true) {
				int end = A_temp[i].indexOf(delim2,start);
				if (end<0) break;
				
				temp2 = A_temp[i].substring(start, end);
				A_data[i][cnt] = temp2;
				cnt+=1;
				start = end + 1;	
			}
		}
		
		for(int i = 0; i < Ccnt; i++){
			Hashtable Htemp = new Hashtable();
			for(int j = 0; j < A_name.length; j++){
				Htemp.put(A_name[j], A_data[i][j]);
			}
			 
			Vtemp.addElement(Htemp);
		}
		return Vtemp;
	}
}
