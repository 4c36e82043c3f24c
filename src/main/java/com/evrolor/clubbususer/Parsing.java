package com.evrolor.clubbususer;

/**
 * 구분자로 나뉜 문자열을 컬럼명/값 목록으로 파싱한다.
 */

public class Parsing {
    private static Parsing _instance = null;
    private static short nMaxCol=30;
    private static short nMaxList=1000;

    public  static String[] Values = new String[nMaxCol];
    public  static String[] Cols = new String[nMaxCol];
    public static String[] Buffer = new String[nMaxList];
    public int nCurIndex = 0;
    public int nColCount = 0;
    public int nCount = 0;
    public int nPosEnd =0;

    private String sBuffer = "";
    private String sDelim = "\u0001";
    private String sDelim2 ="\u0002";
    private byte byDelim = 0;
    private byte byDelim2 = 0;
    public int __nPos = 0;
    private int binggo = 0;

    public static Parsing getInstance(){
        if (_instance==null)  {_instance = new Parsing();}
        return _instance;
    }

    public void set(String sStr, String sHead, String Delim, String Delim2){
        Values = new String[nMaxCol];
        Cols = new String[nMaxCol];
        Buffer = new String[nMaxList];
        sBuffer = "";
        nColCount = 0;
        nCount = 0;
        nCurIndex = 0;

        sDelim = Delim;
        sDelim2 = Delim2;

        __nPos = 0;
        byte[] delimBytes = sDelim.getBytes(); // String -> Byte
        byte[] delim2Bytes = sDelim2.getBytes(); // String -> Byte
        if (delimBytes.length >= 1) {
            byDelim = delimBytes[0];
        }
        if (delim2Bytes.length >= 1) {
            byDelim2 = delim2Bytes[0];
        }

        // -- 스트링 설정
        sHead += ","; // -- 마지막을 , 로 넣는다.
        for(int i=0; i<nMaxCol; i++){Cols[i]="";} // -- Cols 컬럼리스트에 nMaxCol의 길이만큼 "" 생성
        for(int i=0; i<nMaxList; i++){Buffer[i]="";} // -- Buffer에 nMaxList의 길이만큼 "" 생성

        // -- Cols 스트링에 컬럼리스트 설정
        Cols:{
            sBuffer ="";
            while (sHead.indexOf(",")>=0){
                int cNPos = sHead.indexOf(",");
                sBuffer = sHead.substring(0, cNPos);
                Cols[nColCount] = sBuffer;
                nColCount++;
                sHead = sHead.substring(cNPos+1);
                if (nColCount >= nMaxCol){
                    break Cols;
                }
            }
        }

        // -- Buffer에 데이터 셋팅
        // -- nMaxList의 사이즈까지
        // -- 세너값이 -1이 되면 break
        sStr += sDelim;
        int cPos = 0;
        sBuffer = "";
        Buffer:{
            while (sStr.indexOf(sDelim, cPos) >= 0) {
                int cNPos = sStr.indexOf(sDelim, cPos);
                sBuffer = sStr.substring(cPos, cNPos);
                Buffer[nCount] = sBuffer;
                nCount++;
                cPos = cNPos + 1;
                if (nCount >= nMaxList) {
                    break Buffer;
                }
            }
        }

    }

    private void getMaxValue(String sCol, String sColName){
        int col = sCol.indexOf(sColName);
        if (col >=0){
            col++;
            int col2 = sCol.indexOf(sColName, col);
            if (col2 >= 0){
                String sNum = sCol.substring(col, col2);
                int tempNum = 0;
                if(!sNum.equals("")){
                    tempNum = Integer.parseInt(sNum);
                }
                if (binggo < tempNum) {
                    binggo =tempNum;
                }
            }
        }
    }

    public boolean Parse(){
        boolean result = false;
        for(int i=0; i<nMaxCol;i++) {
            Values[i] = "";
        }

        if (nCurIndex <nMaxList) {
            if (nCurIndex < nCount) {
                String str = Buffer[nCurIndex+__nPos] + sDelim2;
                sBuffer = "";
                int nValueCount = 0;
                while (str != "") {
                    int nPos = str.indexOf(sDelim2);
                    if (nPos < 0) {
                        break;
                    }
                    sBuffer = str.substring(0, nPos);
                    Values[nValueCount] = sBuffer;
                    nValueCount++;
                    str = str.substring(nPos + 1);
                    if (nValueCount >= nColCount){
                        result = true;
                        break;

                    }
                }
                nCurIndex++;
            }
        }
        return result;
    }

    public String Get(String sColName){
        sBuffer ="";

        for(int i=0; i<nColCount; i++){
            if (sColName.equals(Cols[i])){
                sBuffer = Values[i];
                break;
            }
        }

        if (sBuffer == null){
            sBuffer = "";
        }

        sBuffer.replace((char)byDelim, ' ');
        sBuffer.replace((char)byDelim2, ' ');
        sBuffer = sBuffer.trim();
        return sBuffer;
    }

    public int set(byte[] data, int nBufLen){
        if (data.length <1){
            return 0;
        }

        int nColStart = 0;
        int nColNumber = 0;
        int i = 0;
        nColCount = 0;
        Scan:
        while(i < data.length){
            switch (data[i]){
                case 0x01: // End
                    if (i != 0){
                        int nColLength = i - nColStart;
                        if (nColLength >= 1){
                            sBuffer = new String(data, nColStart, nColLength);
                            Cols[2] = "c";
                            Values[2] = sBuffer;
                            nColCount++;
                        }
                    }
                    break Scan;

                case 0x02: // middle
                    int nColLength = i - nColStart;
                    switch (nColNumber){
                        case 0:
                            if (nColLength >=1){
                                sBuffer = new String(data, nColStart, nColLength);
                                Cols[0] = "a";
                                Values[0] = sBuffer;
                                nColCount++;
                            }
                            break;

                        case 1:
                            if (nColLength >=1){
                                sBuffer = new String(data, nColStart, nColLength);
                                Cols[1] = "b";
                                Values[1] = sBuffer;
                                nColCount++;
                            }
                            break;
                    }
                    nColNumber++;
                    nColStart = i +1;
                    break;
            }
            i++;
        }

        nPosEnd= i;
        return i;
    }

    public void setnPos(int npos){
        nCurIndex = 0;
        __nPos = npos;
    }
}
