/*
 * Sends five form fields as a UTF-8 URL-encoded POST to the given server URL with a fixed query
 * string, and returns the response body. Every failure is caught and returned as the exception's
 * text instead of being thrown, so callers tell errors from replies only by content. The call
 * blocks the calling thread for up to the configured timeouts.
 */
package com.example.bskp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ToHttpPost {
	/**
	 * Used as both the connection timeout and the per-read socket timeout, so one call can block
	 * for about 10 s to connect and up to 10 s more for each stalled read.
	 */
	private int TIMEOUT_MILLISEC = 10000;
	
	public  String diaoyongphp(String bsmystr1,String bsmystr2,String bsmystr3,String bsmystr4,String bsmystr5,String serverip){
		String  result;
		try
		{
			
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			// serverip is the whole base URL, not just a host, and the query string is appended to
			// it unchanged.
			String url= serverip.toString()+"?user=YOUR_USER_ID&format=json";
			HttpPost httppost = new HttpPost(url);
			try
			{		
				// The fields are always sent in the order bsmystr1 to bsmystr5 under those literal
				// names.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
				nameValuePairs.add(new BasicNameValuePair("bsmystr1", bsmystr1));
				nameValuePairs.add(new BasicNameValuePair("bsmystr2", bsmystr2));
				nameValuePairs.add(new BasicNameValuePair("bsmystr3", bsmystr3));
				nameValuePairs.add(new BasicNameValuePair("bsmystr4", bsmystr4));
				nameValuePairs.add(new BasicNameValuePair("bsmystr5", bsmystr5));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				//post to php file
				ResponseHandler<String> responseHandler = new BasicResponseHandler();  
        		// BasicResponseHandler returns the body as a string for statuses below 300; for
        		// higher statuses it throws, and the catch below returns that exception's text.
        		String fanhui=httpclient.execute(httppost, responseHandler);
        		// Encoding to UTF-8 bytes and decoding them back yields the same string.
        		result= (new String(fanhui.getBytes("UTF-8"),"UTF-8"));		
        		return result.toString();
				
				
			}catch (Exception e) {
				// A null body makes getBytes throw here too, so the method never returns null.
				return e.toString();
			}	
		
		}catch(Exception e){
			return e.toString();
		}

	}
}
