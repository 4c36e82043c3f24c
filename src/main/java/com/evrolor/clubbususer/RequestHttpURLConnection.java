/*
 * Sends a POST request and returns the response body as one string, or null. The ContentValues are
 * joined as key=value pairs separated by "&", using each value's toString() text, and written as a
 * UTF-8 body. A 200 response is read line by line. Any other status, or an IOException, returns
 * null, and the connection is always disconnected in finally.
 */
package com.evrolor.clubbususer;

import android.content.ContentValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class RequestHttpURLConnection {

	
	// 전송할 데이터는 & 로 구분한다. "이름=아무개&나이=10"
		public static String request(String _url, ContentValues _params) {

			// HttpURLConnection 참조 변수.
			HttpURLConnection urlConn = null;
			// 요청 본문으로 보낼 파라미터.
			StringBuffer sbParams = new StringBuffer();

			/**
			 * 1. StringBuffer에 파라미터 연결 
			   2. for문을 이용해서 파라미터 연결 
			   3. 출력스트림을 이용해서 파라미터 전송
			 */
			//보낼 데이터가 없으면 파라미터를 비운다.
			if( _params == null )
				sbParams.append("");
			// 보낼 데이터가 있으면 파라미터를 채운다.
			else{
			 // 파라미터가 2개 이상이면 파라미터 연결에 &가 필요하므로 스위칭할 변수 생성.
				boolean isAnd = false;
				String key;
				String value;
				
				for( Map.Entry< String , Object> parameter : _params.valueSet()){
					key = parameter.getKey();
					value = parameter.getValue().toString();
					
					// 파라미터가 두개 이상일때, 파라미터 사이에 &추가
					if(isAnd) sbParams.append("&");
					sbParams.append(key).append("=").append(value); 
		                
					// After the first pair, the flag is raised only when there are two or more
					// entries, so every later pair gets a leading "&"; a single pair never needs
					// one.
					if(!isAnd)
						if(_params.size() >= 2) isAnd = true;
				}
			 }
			
			 try{
		        	URL url = new URL(_url);
		            urlConn = (HttpURLConnection) url.openConnection();
		                
		            // [2-1]. urlConn 설정.
			       	urlConn.setRequestMethod("POST"); // URL 요청에 대한 메소드 설정 : POST.
			       	urlConn.setDoOutput(true); // 요청 본문을 보낸다.
		            urlConn.setRequestProperty("Accept-Charset", "UTF-8"); // Accept-Charset 설정.
		            urlConn.setRequestProperty("Context_Type", "application/x-www-form-urlencoded;cahrset=UTF-8");
		                
					// [2-2]. 파라미터 전달 및 데이터 읽어오기.
					// 출력 스트림을 이용하여 파라미터 전달.
		            String strParams = sbParams.toString();
		            OutputStream os = urlConn.getOutputStream();
		       		// The body bytes are written before getResponseCode, which sends the request
		       		// and waits for the reply.
		       		os.write(strParams.getBytes("UTF-8")); // 출력 스트림을 기반으로 파라미터를 형식에 맞게 전송
				    os.flush();
			       	os.close(); // 출력 스트림은 닫아서 메모리 해제
		                
		            
		            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) { // [2-3]. 연결 요청 확인.
		            	BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "UTF-8"));
						String result = "";
						String line = null;
						while((line = reader.readLine()) != null){
							// readLine strips line endings, so a multi-line body comes back joined
							// with no separators.
							result += line;
						}
						
		                return result;// [2-5]. 결과 읽어오기.
		            }
	            
			}catch(MalformedURLException e){ // for URL.
	            e.printStackTrace();
	        }catch(IOException e){ // for openConnection().
	            e.printStackTrace();
	        } finally {
	            if (urlConn != null)
	                urlConn.disconnect();
	        }
			return null;
	     }
}
