/*
 * Opens an HttpURLConnection for a URL, through an HTTP proxy at ip:port when ip is non-empty and
 * directly otherwise. Any exception is logged and yields null, so callers must check for null.
 */
package com.solmelor.common;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 代理的封装类，获取代理的Http连接
 * */
public class HttpProxy {
	private static final String TAG = "HttpProxy";
	
	public static HttpURLConnection getProxyHttpUrlConnection(URL url,String ip, int port ){
		try{
			HttpURLConnection connection;
			// ip不为空时通过代理连接
			if(ip != null && (!ip.equals(""))){
				// 获得代理
				InetSocketAddress sa = new InetSocketAddress(ip,port);
				Proxy proxy = new Proxy(Proxy.Type.HTTP,sa);
				// openConnection only creates the connection object; the caller still configures
				// it and connects.
				connection = (HttpURLConnection) url.openConnection(proxy);
			}else{//直接联网连接
				connection = (HttpURLConnection) url.openConnection();
			}
			return connection;
		}catch(Exception e){
			Log.e(TAG,"error = "+e);
		}
		return null;
	}
}
