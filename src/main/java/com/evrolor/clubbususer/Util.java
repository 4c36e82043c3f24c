/*
 * Static and instance helpers for the app, covering date and calendar display, number and phone
 * formatting, big- and little-endian byte packing, delimiter-based splitting of strings and byte
 * arrays, region lists loaded from classpath resources, coordinate string conversion and MD5 hex
 * digests. Most methods are independent. getGuList reads a resource through fileOpener, which
 * splits it with byteArreyToStringArray, and every splitter builds its result through
 * convertVectorToStringArray. distance reads the position held in Data.Lti and Data.Ati, and
 * currentTime reads the sync fields in CallData, so both depend on those being set first.
 * Non-static members need a Util instance.
 */
package com.evrolor.clubbususer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;

import com.evrolor.clubbususer.call.CallData;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds no fields, so instances carry no state and one instance can serve any caller.
 */
public class Util {

	public void Log(String str) {
	}

    /**
     * Pads a value below 10 to two digits, so 7 gives "07". Negative values also take the "0"
     * branch, so -3 gives "0-3".
     */
    public static String comDay(int num) {
        if(num < 10) {
            return "0" + num;
        }
        else {
            return num + "";
        }
    }

    public static double compareToBig(double l1, double l2) {
        if(l1 > l2) {
            return l1;
        }
        else {
            return l2;
        }
    }

    public static double compareToSmall(double l1, double l2) {
        if(l1 < l2) {
            return l1;
        }
        else {
            return l2;
        }
    }

    /**
     * deteList is a grid of cells read row by row, with index 0 in the Sunday column. Day j+1 goes
     * to index first_day-1+j. For a month whose first day is a Wednesday (first_day 4), day 1
     * lands at index 3. The list needs at least first_day-1 plus the month's length cells, which
     * is up to 37.
     */
    public static void setCalendar(int year, int month, TextView showYM, ArrayList<TextView> deteList) {
        Calendar today = Calendar.getInstance();
        int this_day = today.get(Calendar.DAY_OF_MONTH);
        int this_month = today.get(Calendar.MONTH);
        int this_year = today.get(Calendar.YEAR);
        today.set(Calendar.YEAR, year);
        today.set(Calendar.MONTH, month);
        today.set(Calendar.DAY_OF_MONTH, 1);
        showYM.setText(year + "년" + (month + 1) + "월");
        int first_day = today.get(Calendar.DAY_OF_WEEK);
        // Clears the text of every cell first, so cells outside the month end up blank. Their
        // colours are left as they were.
        for(int i = 0; i < deteList.size(); i++) {
            deteList.get(i).setText("");
        }
        for(int i = first_day-1, j = 0; i < first_day-1 + today.getActualMaximum(Calendar.DAY_OF_MONTH); i++, j++) {
            // (first_day+j)%7 gives the weekday of day j+1, with 1 for Sunday (red) and 0 for
            // Saturday (blue). With first_day 4, day 4 gives 7%7 = 0, a Saturday.
            if((first_day+j)%7 == 1) {
                deteList.get(i).setTextColor(Color.RED);
            }
            else if((first_day+j)%7 == 0) {
                deteList.get(i).setTextColor(Color.BLUE);
            }
            else {
                deteList.get(i).setTextColor(Color.BLACK);
            }
            deteList.get(i).setBackgroundColor(Color.rgb(254, 254, 254));
            // Highlights today's date only when the displayed year and month match the real
            // current ones.
            if (this_year == today.get(Calendar.YEAR) && this_month == today.get(Calendar.MONTH) && this_day == j+1) {
                deteList.get(i).setBackgroundColor(Color.DKGRAY);
                deteList.get(i).setTextColor(Color.WHITE);
            }
            deteList.get(i).setText((j+1)+"");
        }
    }

    /**
     * An interval above 50 counts months back (53 means 3 months). Otherwise it counts days back.
     * The result is yyyy-MM-dd.
     */
    public static String setDate(int interval) { // 50이하 일자, 50 초과 개월
        Calendar today = Calendar.getInstance();
        if(interval > 50) {
            interval -= 50;
            today.add(Calendar.MONTH, -1 * interval);
        }
        else {
            today.add(Calendar.DATE, -1 * interval);
        }
        // Subtracting 8 hours moves any time before 08:00 onto the previous day's date.
        today.add(Calendar.HOUR, -8);
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int date = today.get(Calendar.DAY_OF_MONTH);
        String temp = year + "";
        if(month+1 < 10) {
            temp += "-0" + (month+1);
        }
        else {
            temp += "-" + (month + 1);
        }
        if(date < 10) {
            temp += "-0" + date;
        }
        else {
            temp += "-" + date;
        }
        return temp;
    }

    /**
     * Returns the whole minutes elapsed since a yyyyMMddHHmmss timestamp, measured against the
     * device clock rather than currentTime(). If the timestamp does not parse, it returns "0".
     */
    public static String getIngTime(String startTime) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        Date sDt;
        long elapsed;
        try {
            sDt = fmt.parse(startTime);
            elapsed = System.currentTimeMillis() - sDt.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            elapsed = 0;
        }
        return elapsed/1000/60 + "";
    }

    /**
     * Each byte becomes two letters, 'A' plus the high nibble and 'A' plus the low nibble. For
     * bytes 0 to 127, 0x3C (60) gives 3 and 12, which is "DM".
     */
    public static String BinToStr(byte str[]) {
        byte ch[] = new byte[str.length * 2];
        for (int i = 0; i < str.length; i++) {
            ch[i * 2] += str[i] / 16 + 'A';
            ch[i * 2 + 1] += str[i] % 16 + 'A';
        }
        return new String(ch, 0, ch.length);
    }

    /**
     * div 0 pads zeros on the left, div 3 pads spaces on the left, and any other value pads spaces
     * on the right. For example, ("7", 3, 0) gives "007". A string already longer than dest_len is
     * returned unchanged, not cut.
     */
    public static String coverString(String str, int dest_len, int div) {
        String make = str;
        for(int i = 0; i < dest_len - str.length(); i++) {
            if(div == 0) {
                make = "0" + make;
            }
            else if(div == 3) {
                make = " " + make;
            }
            else {
                make += " ";
            }
        }
        return make;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call. A
     * null number does nothing, and a failure to start the activity is printed, not thrown.
     */
    public static void Calling(Context context, String tel) {
        try {
            if (tel != null) {
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The buffer is sized from available() and filled by a single read. A missing file returns
     * null. An IOException thrown after the buffer is allocated returns that buffer as it stands.
     */
    public static byte[] FileReader(String path) {
        byte[] bFile = null;
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(path);
            DataInputStream in = new DataInputStream(fs);
            bFile = new byte[in.available()];
            in.read(bFile);
            in.close();
            return bFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return bFile;
    }

    // 거리측정
    public static float distance(Double bx, Double by) {
        // distanceTo works on the coordinates only, so the provider names given here do not affect
        // the result.
        Location locationA = new Location("AA");
        Location locationB = new Location("BB");

        locationA.setLatitude(Data.Lti);
        locationA.setLongitude(Data.Ati);

        Log.e("", "bx : " + bx + " / by : " + by);
        // A null or non-positive bx falls back to the fixed point 36.0, 126.0. by is used as is.
        if (bx == null || bx <= 0.0) {
            locationB.setLatitude(36.0);
            locationB.setLongitude(126.0);
        } else {
            locationB.setLatitude(bx);
            locationB.setLongitude(by);
        }
        // Android's Location.distanceTo returns the distance in metres.
        return locationA.distanceTo(locationB);
    }

    /**
     * Returns the largest (isBig) or smallest of the values. At least one value is required,
     * because data[0] on an empty array throws.
     */
    public static double locationCompare(boolean isBig, double ...data) {
        double num = data[0];
        for(int i = 1; i < data.length; i++) {
            if(isBig) {
                num = compareToBig(num, data[i]);
            }
            else {
                num = compareToSmall(num, data[i]);
            }
        }
        return num;
    }

    public static String numberConvert(String strNum) {
        try {
            // Groups thousands and shows no fraction digits, so "1234567" gives "1,234,567". Text
            // that is not a number returns the fixed error text instead.
            DecimalFormat df = new DecimalFormat("###,###,###,###");
            return df.format(Double.parseDouble(strNum));
        }
        catch(NumberFormatException e) {
            return "에러";
        }
    }

    /*서버 시간 동기화를 한 것이기 때문에 꼭 사용해야 할 함수이다.
    function : 서버의 시간을 현재시간으로써 사용할 때 사용한다.
    	       현재시간을 System.currentMills값이 아닌 SystemClock.elapsedRealtime를 이용한 이유는 전자의 경우
    	       System clock의 시간에 따라서 시간값이 달라지기 때문이다.
    input : X
    output : X
    return : 현재 시간*/
    public static long currentTime() {
        // elapsedRealtime counts milliseconds and is not moved when the user changes the system
        // clock. The result is therefore correct only if serverDbTime is in milliseconds and
        // oldElapsedRealtime was recorded at the moment it was set.
        return CallData.serverDbTime + (SystemClock.elapsedRealtime() - CallData.oldElapsedRealtime);
    }

    public static byte[] getBytes(String str) {
        try {
            // EUC-KR covers Korean text. null is returned only if the platform lacks that charset.
            return str.getBytes("EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }



	public void sleep(int time) {
		try {
			// An interrupt just ends the sleep early, and the exception is swallowed.
			Thread.sleep(time);
		} catch(Exception ex) {

		}
	}

	/**
	 * Returns the text before the first sToken, or the whole input when sToken is absent.
	 */
	public String parserStringToString(String input, String sToken) {
		int temp = input.indexOf(sToken);
		if (temp != -1) {
			return input.substring(0, temp);
		}
		else {
			return input;
		}
	}

	/**
	 * Text after the last token is never added, so "a,b,c" split on "," gives ["a","b"].
	 */
	public String[] parserStringToStringArray(String input, String sToken) {
		Vector list = new Vector();
		int temp;
		while ((temp = input.indexOf(sToken)) != -1) {
			// 마지막 토큰이 발견되면 무조건 아래로 빠져나오게 되어 있음
			list.addElement(input.substring(0, temp));
			input = input.substring(temp + sToken.length(), input.length());
		}
		return convertVectorToStringArray(list);
	}

	/**
	 * Each element is cast to String, so any other element type throws ClassCastException.
	 */
	public static String[] convertVectorToStringArray(Vector list) {
		String result[] = new String[list.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = (String) list.elementAt(i);
		return result;
	}

	/**
	 * Writes the low 16 bits in big-endian order, high byte at offset. parseShort reads them back
	 * as 0 to 65535.
	 */
	public static void setShort(int source, byte[] dest, int offset) {
		dest[offset + 1] = (byte) (source & 0x00FF);
		dest[offset] = (byte) ((source >>> 8) & 0x00FF);
	}

	public int parseShort(byte[] source, int offset) {
		return (((source[offset] & 0x00FF) << 8) | (source[offset + 1] & 0x00FF));
	}

	/**
	 * Big-endian order, most significant byte at offset. parseInt(byte[], int) is the matching
	 * reader.
	 */
	public static void setInt(int source, byte[] dest, int offset) {
		dest[offset] = (byte) (source >> 24);
		dest[offset + 1] = (byte) (source >> 16);
		dest[offset + 2] = (byte) (source >> 8);
		dest[offset + 3] = (byte) source;
	}

	/**
	 * Every string, including the last, is followed by delim. Bytes use the platform default
	 * charset.
	 */
	public byte[] stringArrayToByteArray(String[] data, byte delim) {
		int total = 0;
		for (int i = 0; i < data.length; i++) {
			total += (data[i].getBytes().length + 1);
		}
		byte[] dest = new byte[total];
		int point = 0;
		for (int i = 0; i < data.length; i++) {
			System.arraycopy(data[i].getBytes(), 0, dest, point, data[i].getBytes().length);
			point += data[i].getBytes().length;
			dest[point++] = delim;
		}
		return dest;
	}

	/**
	 * delim goes only between strings. total still reserves one byte per string, so a non-empty
	 * result ends with one unwritten zero byte.
	 */
	public static byte[] stringArrayToByteArrayE(String[] data, byte delim) {
		int total = 0;
		for (int i = 0; i < data.length; i++) {
			System.out.println(i + ":" + data[i]);
			total += (data[i].getBytes().length + 1);
		}

		byte[] dest = new byte[total];
		int point = 0;
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				dest[point++] = delim;
			}
			System.arraycopy(data[i].getBytes(), 0, dest, point, data[i].getBytes().length);
			point += data[i].getBytes().length;
		}
		return dest;
	}

	/**
	 * Compares each char with the byte value of delim. Adjacent delimiters give empty tokens, and
	 * a trailing delimiter adds none, so "a;;b;" gives ["a","","b"].
	 */
	public String[] stringTostringArray(String data, byte delim) {
		Vector list = new Vector();
		int from = 0;
		int to = 0;

		int total = data.length();
		for (int i = 0; i < total; i++) {
			if (data.charAt(i) == delim) {
				to = i;
				String token = data.substring(from, to);
				list.addElement(token);
				from = to + 1;
			}

		}
		if (total > from) {
			to = total;
			String token = data.substring(from, to);
			list.addElement(new String(token));
		}
		return convertVectorToStringArray(list);
	}

	/**
	 * Splits a copy of data[offset, offset+size) on delim, with the same token rules as
	 * stringTostringArray. Tokens are decoded with the default charset.
	 */
	public String[] byteArreyToStringArray(byte[] data, int offset, int size, byte delim) {
		byte[] tmp = new byte[size];
		System.arraycopy(data, offset, tmp, 0, size);

		Vector list = new Vector();
		int from = 0;
		int to = 0;

		for (int i = 0; i < size; i++) {
			if (tmp[i] == delim) {
				to = i;
				String token = new String(tmp, from, to - from);
				list.addElement(token);
				from = to + 1;
			}
		}
		if (size > from) {
			to = size;
			String token = new String(tmp, from, to - from);
			list.addElement(token);
		}
		return convertVectorToStringArray(list);
	}

	/**
	 * Either delimiter ends a token. The tail after the last delimiter is added only when isLast
	 * is set, and then even when it is empty.
	 */
	public String[] byteArreyToStringArrayE(byte[] data, int offset, int size, byte delim1, byte delim2,
			boolean isLast) {
		byte[] tmp = new byte[size];
		System.arraycopy(data, offset, tmp, 0, size);
		Vector list = new Vector();
		int from = 0;
		int to = 0;
		for (int i = 0; i < size; i++) {
			if (tmp[i] == delim1 || tmp[i] == delim2) {
				to = i;
				String token = new String(tmp, from, to - from);
				list.addElement(token);
				from = to + 1;
			}
		}
		if (isLast) {
			to = size;
			String token = new String(tmp, from, to - from);
			list.addElement(token);
		}
		return convertVectorToStringArray(list);
	}

	public byte[] subByteArray(byte[] source, int offset, int size) {
		byte[] dest = new byte[size];
		for (int i = 0; i < size; i++) {
			dest[i] = source[offset++];
		}
		return dest;
	}

	/**
	 * Rewrites the first eight characters as yyyy-MM-dd and drops the rest. Null or shorter input
	 * is returned unchanged.
	 */
	public static String getDateHypen(String in) {
		if (in != null && in.length() >= 8) {
			return in.substring(0, 4) + "-" + in.substring(4, 6) + "-" + in.substring(6, 8);
		} else {
			return in;
		}
	}

	/**
	 * start is 1-based, and rows are ceil((length-start+1)/width). With 7 items, start 2 and width
	 * 3, that is 8/3 = 2 rows. Unfilled cells in the last row stay null.
	 */
	public String[][] stringArrayToDoubleStringArray(String[] data, int start, int width) {
		String[][] result = new String[(data.length - (start - 1) + width - 1) / width][width];
		int x = 0;
		int y = 0;
		for (int i = start - 1; i < data.length; i++) {
			result[x][y] = data[i];
			y++;
			if (y == width) {
				x++;
				y = 0;
			}
		}
		return result;
	}

	public int parseInt(byte[] in) {
		String tmp = "";
		for (int i = 0; i < in.length; i++) {
			// Keeps only ASCII digits, so "12-34" gives 1234 and the sign is lost. Input with no
			// digits makes Integer.parseInt("") throw.
			if (in[i] >= '0' && in[i] <= '9') {
				tmp += new String(in, i, 1);
			}
		}
		return Integer.parseInt(tmp);
	}

	public String[] fileOpener(String fileName, byte delim) {
		try {
			// Tries the name as given first, then retries with a leading slash when it is not
			// found or an IOException is thrown.
			InputStream input = getClass().getResourceAsStream(fileName);
			if (input == null) throw new IOException("not found: " + fileName);
			int len = input.available();
			byte[] data = new byte[len];
			input.read(data, 0, len);
			input.close();
			return byteArreyToStringArray(data, 0, len, delim);
		} catch (IOException e) {
			try {
				// Class.getResourceAsStream resolves a name without a leading slash relative to
				// this class's package. The slash makes it resolve from the classpath root.
				InputStream input = getClass().getResourceAsStream("/" + fileName);
				if (input == null) throw new IOException("not found: /" + fileName);
				int len = input.available();
				byte[] data = new byte[len];
				input.read(data, 0, len);
				input.close();
				return byteArreyToStringArray(data, 0, len, delim);
			} catch (IOException e2) {
				return null;
			}
		}
	}

	/**
	 * Only 10- or 11-digit numbers, after removing hyphens, are reformatted. A "02" prefix keeps
	 * two digits for the first group, otherwise three are used, and the last four are always split
	 * off. So "0311112222" gives "031-111-2222".
	 */
	public static String phone_hyphen(String phoneNumber) {
		phoneNumber = phoneNumber.replaceAll("-", "");
		int ll=phoneNumber.length();
		if(ll!=10 && ll!=11)
			return phoneNumber;

		if(phoneNumber.substring(0,2).equals("02")) {
			phoneNumber = 	phoneNumber.substring(0,2)+"-"+phoneNumber.substring(2,ll-4)+"-"+
					phoneNumber.substring(ll-4,ll);
		} else {
			phoneNumber = 	phoneNumber.substring(0,3)+"-"+phoneNumber.substring(3,ll-4)+"-"+
					phoneNumber.substring(ll-4,ll);
		}
		return phoneNumber;
	}

    /**
     * Formats a seconds count as minutes and seconds, so "125" gives "2 분 5 초". Text that is not
     * an integer is returned unchanged.
     */
    public String getTime(String seconde) {
        String result_sec = "";
        int t_sec = 0;
        try {
            t_sec=Integer.parseInt(seconde);
        }catch(Exception ex) {

            return	seconde;
        }

        int min = t_sec / 60;
        result_sec += min + " 분 ";
        int sec = t_sec%60;
        result_sec += sec + " 초";

        return	result_sec;
    }

    public Vector getGuList(String siname, int start_index) {
        Vector gulist = new Vector();

        String[] guname;
        String code="";
        // Maps each region name to its resource file number, 1 to 16. An unmatched name leaves
        // code empty, and the path becomes "/gudata/.dat".
        if(siname.equals("서울"))code="1"	;
        else if(siname.equals("인천"))code="2"	;
        else if(siname.equals("부산"))code="3"	;
        else if(siname.equals("대전"))code="4"	;
        else if(siname.equals("대구"))code="5"	;
        else if(siname.equals("광주"))code="6"	;
        else if(siname.equals("울산"))code="7"	;

        else if(siname.equals("경기"))code="8"	;
        else if(siname.equals("경남"))code="9"	;
        else if(siname.equals("경북"))code="10"	;
        else if(siname.equals("충남"))code="11"	;
        else if(siname.equals("충북"))code="12"	;
        else if(siname.equals("강원"))code="13"	;

        else if(siname.equals("전남"))code="14"	;
        else if(siname.equals("전북"))code="15"	;

        else if(siname.equals("제주"))code="16"	;

        // Lines are split on LF (0x0a), and the loop below removes a trailing CR (0x0d) left by
        // CRLF files.
        guname = fileOpener("/gudata/"+code+".dat", (byte)0x0a);
        if (guname == null) return gulist;
        // Shifts the entries from start_index onward to the front of the same array, so the first
        // start_index lines are dropped.
        for (int i = start_index; i < guname.length; i++) {
            byte[] last = guname[i].getBytes();
            if (last[last.length - 1] == 0x0d) {
                guname[i - start_index] = new String(last, 0, last.length - 1);
            } else {
                guname[i - start_index] = new String(last);
            }
        }
        // Only the first length-start_index slots hold shifted entries, so only those become list
        // items.
        for (int i = 0; i < guname.length - start_index; i++) {
            Hashtable temp_hash = new Hashtable();
            temp_hash.put("code", "");
            temp_hash.put("name", guname[i]);
            gulist.addElement(temp_hash);
        }
        return gulist;
    }

    public Vector getSiList() {
        Vector temp_result = new Vector();
        // Each entry gets an empty "code". The order here differs from the numbering in getGuList,
        // so a list position is not a file number.
        String[] siname = {"서울", "인천", "경기", "대전", "광주", "대구", "울산", "부산", "강원",  "경남", "경북",
                "전남", "전북", "충남", "충북", "제주"};
        for (int i = 0; i < siname.length; i++) {
            Hashtable temp_hash = new Hashtable();
            temp_hash.put("code", "");
            temp_hash.put("name", siname[i]);
            temp_result.addElement(temp_hash);
        }
        return temp_result;
    }

    public String getDate() {
        // Calendar.MONTH is zero-based, hence the +1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1 + "월 " +
                Calendar.getInstance().get(Calendar.DATE) + "일";
    }

    /**
     * Replaces literal text, not a regex. Scanning resumes after the inserted text, so "aaa" with
     * "a" replaced by "aa" gives "aaaaaa" rather than looping.
     */
    public String replaceAll(String input, String from, String to) {
        String result = input;
        int temp = 0;
        while ((temp = result.indexOf(from, temp)) != -1) {
            result = result.substring(0, temp) + to + result.substring(temp + from.length(), result.length());
            temp += to.length();
        }
        return result;
    }

    /**
     * Reads four bytes big-endian, the inverse of setInt.
     */
    public int parseInt(byte data[], int offset) {
        return (((data[offset] & 0x00FF) << 24)

                | ((data[offset + 1] & 0x00FF) << 16)

                | ((data[offset + 2] & 0x00FF) << 8)

                | (data[offset + 3] & 0x00FF));
    }



    /*
     * 빅 엔디언 리틀 엔디언 변환
     */
    public static byte[] getLittleEndian( int num )
    {
        // The least significant byte goes first, so 0x01020304 gives {04, 03, 02, 01}. Despite the
        // array's name, the order is little-endian.
        byte[] bigEndian = new byte[4];
        bigEndian[3] = (byte) ( ( num >>> 24 ) & 0xff );
        bigEndian[2] = (byte) ( ( num >>> 16 ) & 0xff );
        bigEndian[1] = (byte) ( ( num >>> 8 ) & 0xff );
        bigEndian[0] = (byte) ( ( num ) & 0xff );
        return bigEndian;
    }

    /**
     * Reads bytes[3] as the most significant byte, so it decodes getLittleEndian's output back to
     * the same int.
     */
    public static int getBigEndian( byte[] bytes ) throws Exception
    {
        int[] ints = new int[4];
        for( int i = 0; i < 4; i++ )
        {
            ints[i] = bytes[3 - i] & 0xff;
        }
        return ( ints[0] << 24 ) + ( ints[1] << 16 ) + ( ints[2] << 8 ) + ints[3];
    }

    public byte[] getShortEndian( short num )
    {
        // Puts the low byte at index 0 and the high byte at index 1; bytes 2 and 3 stay zero.
        byte[] bigEndian = new byte[4];
        bigEndian[1] = (byte) ( ( num >>> 8 ) & 0xff );
        bigEndian[0] = (byte) ( ( num ) & 0xff );
        return bigEndian;
    }

    /**
     * Truncates toward zero, so -2.7 gives -2, unlike Math.floor.
     */
    public static Integer Floor(double x){
        return x<0 ? (int) Math.ceil(x) : (int) x;
    }

    /*
     * 맵 데이터 변환
     */
    public static String Map_ConvXY(double dPos){
        // Splits decimal degrees into whole degrees, minutes and seconds. The output is
        // degrees*100 plus minutes padded to five digits, followed by seconds in hundredths padded
        // to four. For example, 127.5 gives 12730 and 0000, which is "127300000".
        int DEGREES = Floor(dPos);

        double minutes = (dPos - DEGREES) * 60;

        int iNum = DEGREES * 100 + Floor(minutes);

        int secNum = Floor((minutes - Floor(minutes)) * 60 * 1000);
        // Rounds milliseconds to hundredths. 12347 becomes 12357 and then 1235, while 12345
        // becomes 1234, because only a last digit above 5 rounds up.
        if(secNum%10>5){
            secNum+=10;
        }
        secNum=Floor(secNum/10);
        String sData ="";
        sData = String.valueOf(iNum);
        if(sData.length()>5) sData = sData.substring(0, 5);

        sData = String.format("%05d", Integer.parseInt(sData));


        String sTemp = String.valueOf(secNum);
        if(sTemp.length()>4) sTemp = sTemp.substring(0, 4);

        sTemp = String.format("%04d", Integer.parseInt(sTemp));

        sData+=sTemp;

        return sData;
    }
    /*
     * 맵 데이터 변환
     */
    public static double Map_ConvXY_Num(String sData){
        String sTemp;
        double fNum;
        // Reads the DDDMM and fraction-of-minute layout back into decimal degrees. "127300000"
        // gives nDiv 12730 and nRest 0, so sData is "30.0000" and fNum is 30/60*1e6 = 500000.
        int nData = Integer.parseInt(sData);

        int nDiv = Floor(nData / 10000);
        int nRest = nData % 10000;
        fNum = nRest/100.0/60.0;
        System.out.println("nData : " + nData);
        System.out.println("nDiv : " + nDiv);
        System.out.println("nRest : " + nRest);
        System.out.println("fNum : " + fNum);

        sTemp = String.format("%04d",Integer.parseInt(String.valueOf((int)(fNum*10000))));
        sTemp = sTemp.substring(0, 4);
        System.out.println("sTemp : " + sTemp);

        sData = String.valueOf((nDiv%100)) + "." + sTemp;
        System.out.println("szData : " + sData);

        fNum = (Double.parseDouble(sData)/60.0) * 1000000;
        System.out.println("fNum : " + fNum);

        boolean bflag = false;
        if(((int)fNum)==0){
            bflag = true;
        }

        // nDiv above 9999 means three degree digits, so "127." is taken; otherwise two, as in
        // "37.".
        if(nDiv>9999){
            sTemp = String.valueOf((nDiv/100));
            sTemp = sTemp.substring(0, 3);
            sTemp = sTemp+".";

        }
        else{
            sTemp = String.valueOf((nDiv/100));
            sTemp = sTemp.substring(0, 2);
            sTemp = sTemp+".";
        }
        System.out.println("sTemp : " + sTemp);

        // Appends the six-digit fraction. In the example, 500000 gives "127.500000", which is
        // 127.5. A zero fraction is padded on the right, and a smaller one on the left to keep
        // leading zeros.
        if(fNum>99999){
            sTemp = sTemp + String.valueOf(Integer.parseInt(String.valueOf((int)fNum).substring(0, 6)));
        }
        else if(bflag){
            sTemp = sTemp + padRight(String.valueOf((int)fNum),6);
        }
        else{
            System.out.println("padRight : ");
            sTemp = sTemp + padLeft(String.valueOf((int)fNum),6);
        }
        sData = sTemp;

        System.out.println("szData : " + sData);
        System.out.println(" ");
        return Double.parseDouble(sData);
    }

    public static String padLeft(String s, int n) {
        // The spaces in the formatted result, including any that were in s, are replaced with '0'.
        return String.format("%0$" + n + "s", s).replace(" ", "0");
    }

    public static String padRight(String s, int n) {
        return String.format("%0$-" + n + "s", s).replace(" ", "0");
    }


    public static String makeMD5(byte data[]) {

        MessageDigest md = null;

        try {

            md = MessageDigest.getInstance("MD5");

        } catch (NoSuchAlgorithmException ex) {

            ex.printStackTrace();

        }

        // md stays null if MD5 is unavailable, so this line would then throw.
        md.update(data);

        byte digest[] = md.digest();



        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < digest.length; i++) {

            // Writes each byte as two lower-case hex digits, giving 32 characters for the 16-byte
            // digest.
            sb.append(String.format("%02x", ((char) digest[i] & 0xFF)));

        }



        return sb.toString();
    }

}
