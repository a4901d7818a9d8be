/*
 * Helpers that talk HTTP through HttpURLConnection. postPkg posts a UTF-8 body and returns the
 * response stream on 200. getRespString fetches a URL through a given proxy and returns the body
 * as text, decoded with the charset named in Content-Type. The two getRespInputStream methods open
 * a connection, optionally through a proxy, follow a 302 Location by recursion, and return the
 * connection only on 200. The constructor builds an Apache DefaultHttpClient with timeouts, buffer
 * size, redirect following and a fixed user agent.
 */
package com.velbetix.network.client;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class MyHttpClient {
	private static final String USER_AGENT = "SAMSUNG_GT-I9008_TD/1.0 OPhone/2.0 (Linux; Android 2.1) Release/5.1.2010 Browser/WAP2.0 (AppleWebKit/530.17) Profile/MIDP-2.1 Configuration/CLDC-1.1";
	/**
	 * Timeouts in milliseconds. They apply only to httpClient; the static methods set their own
	 * timeouts or none.
	 */
	private static final int CONN_TIME_OUT = 10000;
	private static final int READ_TIME_OUT = 10000;
	private static final int BUFFER_SIZE = 8192;
	private DefaultHttpClient httpClient;
	private Context context;
	
	private byte[] buffer = new byte[BUFFER_SIZE];
	private int times = 0;
	/**
	 * The params are fixed when DefaultHttpClient is built, so every request made through
	 * httpClient uses these timeouts and this user agent.
	 */
	public MyHttpClient(Context context){
		HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParams, READ_TIME_OUT);
        HttpConnectionParams.setSocketBufferSize(httpParams, BUFFER_SIZE);
        HttpClientParams.setRedirecting(httpParams, true);
		
        HttpProtocolParams.setUserAgent(httpParams, USER_AGENT);
        Proxy proxy = new Proxy(Proxy.Type.HTTP , new InetSocketAddress("10.0.0.172", 80));
		
		httpClient = new DefaultHttpClient(httpParams);
		this.context = context;
	}
	/**
	 * Returns null on any exception or any status other than 200. On success the caller owns the
	 * returned stream and must close it.
	 */
	public static InputStream postPkg(String url, String pkg){
		InputStream result = null;
		HttpURLConnection httpConn;
		OutputStream outputStream;
		URL uurl;
		try {
			uurl = new URL(url);
			httpConn = (HttpURLConnection) uurl.openConnection();
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestMethod("POST");
			// Content-length is the number of UTF-8 bytes, not characters. For example, "é" counts
			// as two.
			byte[] requestStringBytes = pkg.getBytes("utf-8");
			httpConn.setRequestProperty("Content-length", "" + requestStringBytes.length);
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			httpConn.setRequestProperty("Charset", "UTF-8");
			outputStream = httpConn.getOutputStream();
			outputStream.write(requestStringBytes);
			outputStream.flush();
			outputStream.close();

			// Blocks until the server answers; the request body has already been written and
			// closed above.
			int code = httpConn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == code) {
				result = httpConn.getInputStream();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
		
	}
	
	public int execute(String urlstr){
		return -1;

	}
	/**
	 * Always connects through the given proxy, unlike getRespInputStream. A missing status code
	 * (-1) throws IOException, and any other code than 200, such as 404, throws
	 * FileNotFoundException.
	 */
	public static String getRespString(String url, String proxy_host, int proxy_port) throws IOException{
		URL urlConn = null;
		HttpURLConnection connection = null;
		
		BufferedReader br = null;

		Proxy proxy = null;

		String contentType = null;
		int respCode;
		urlConn = new URL(url);
		proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy_host, proxy_port));
			
		connection = (HttpURLConnection) urlConn.openConnection(proxy);
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
	
		connection.connect();

		respCode = connection.getResponseCode();
		contentType = connection.getHeaderField("Content-Type");

		if(respCode <= 0)
			throw new IOException();
		else if(respCode != HttpURLConnection.HTTP_OK)
			throw new FileNotFoundException();
		
		// The charset parameter of the Content-Type header, such as "text/html; charset=utf-8",
		// is used to decode the body. Without one, the platform default is used.
		String csName = null;
		if(contentType != null){
			// For example, "text/html; charset=\"UTF-8\"; x=1" gives the text after "charset=",
			// which is cut at the next ";", then trimmed and unquoted to UTF-8.
			int idx = contentType.toLowerCase().indexOf("charset=");
			if(idx >= 0)
				csName = contentType.substring(idx + 8).split(";")[0].trim().replace("\"", "");
		}
		
		StringBuffer sb = new StringBuffer();
		InputStream in = connection.getInputStream();
		// A charset name the platform does not know throws UnsupportedEncodingException, which is
		// an IOException.
		br = new BufferedReader(csName != null && csName.length() > 0 ? new InputStreamReader(in, csName) : new InputStreamReader(in));
		String line = br.readLine();

		// The whole body is read, and line breaks are kept as "\n".
		if(line != null){
			// A newline is added only between lines. For example, a body "a\nb\n" gives "a\nb"
			// with no trailing newline, and an empty body gives "".
			do{
				sb.append(line);
				line = br.readLine();
				if(line != null)
					sb.append('\n');
			}while(line != null);
		}
		
		return sb.toString();
	}
	/**
	 * The proxy is used only when proxy_host is non-empty, and a port of zero or less becomes 80.
	 * Each 302 leads to one more recursive call with the same proxy settings. Any other status
	 * than 200, including 301, returns null.
	 */
	public static HttpURLConnection getRespInputStream(String url, String proxy_host, int proxy_port) throws IOException{
		URL urlConn = null;
		HttpURLConnection connection = null;
		
		Proxy proxy = null;
		
		int code;
		urlConn = new URL(url);
		
		if(proxy_host != null && proxy_host.length() > 0){
			if(proxy_port <= 0)
				proxy_port = 80;
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy_host, proxy_port));
				
			connection = (HttpURLConnection) urlConn.openConnection(proxy);
		}
		else
			connection = (HttpURLConnection) urlConn.openConnection();
		
		if(connection == null)
			throw new IOException("URLConnection instance is null");
		
		connection.connect();
		
		code = connection.getResponseCode();
		//有的连接会存在302跳转
		if(code == HttpURLConnection.HTTP_MOVED_TEMP){
			Log.e("重定向处理", "重定向处理");
			connection = getRespInputStream(connection.getHeaderField("Location"), proxy_host, proxy_port);
		}else{
			if(code != HttpURLConnection.HTTP_OK){
				connection = null;
			}
		} 
		return connection;
	}
	/**
	 * Works like getRespInputStream but sends a fixed User-Agent header. A 302 target is fetched
	 * through getRespInputStream, so that header is not sent on the redirected request.
	 */
	public static HttpURLConnection getRespInputStreamWithReference(String url, String proxy_host, int proxy_port, String reference) throws IOException{
		URL urlConn = null;
		HttpURLConnection connection = null;
		
		Proxy proxy = null;
		int code;
		urlConn = new URL(url);
		if(proxy_host != null && proxy_host.length() > 0){
			if(proxy_port <= 0)
				proxy_port = 80;
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy_host, proxy_port));
			connection = (HttpURLConnection) urlConn.openConnection(proxy);
		}
		else
			connection = (HttpURLConnection) urlConn.openConnection();
		
		if(connection == null)
			throw new IOException("URLConnection instance is null");
		
		connection.setRequestProperty("User-Agent", "OPhone 1.5; Android 1.5(cupcake); Linux 2.6; Webkit");
		connection.connect();
		code = connection.getResponseCode();
		//有的连接会存在302跳转
		if(code == HttpURLConnection.HTTP_MOVED_TEMP)
			connection = getRespInputStream(connection.getHeaderField("Location"), proxy_host, proxy_port);
		else if(code != HttpURLConnection.HTTP_OK)
			connection = null;
		
		return connection;
	}
	
}
