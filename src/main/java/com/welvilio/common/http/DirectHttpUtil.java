/*
 * Fetches a URL with a blocking GET and returns the body decoded as UTF-8, or null on a non-200
 * status or on any exception; the connection is disconnected in finally on every path once opened.
 */
package com.welvilio.common.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 直接发起HTTP GET请求
 * @className DirectHttpUtil
 */
public class DirectHttpUtil {

	/**
	 * 请求url,返回应答内容;请求失败时返回null.
	 * @param url
	 */
	public static String getResponse(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200, including other 2xx codes, gives null without reading the
			// body.
			if( conn.getResponseCode()!=HttpURLConnection.HTTP_OK )
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while( (n=in.read(buf))>0 )
				out.write(buf, 0, n);
			in.close();
			// Decoding only after all bytes are gathered keeps multibyte characters that straddle
			// two 1024-byte reads intact.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if( conn!=null )
				conn.disconnect();
		}
	}
}
