package com.fx.hrzkg.widget.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * HTTP calls to the API server. The POSTs send the pairs form-encoded in the given charset; the
 * ZIP ones read a reply {"result": base64 of zlib-deflated JSON} and open it with ZLibUtils, the
 * UNZIP ones read plain JSON. Every failure gives null, which callers report as a network error.
 */
public class NetUtil {

	private static final int TIMEOUT = 10000;

	public static JSONObject getUNZIPPost(String url, List<NameValuePair> params, Context context, String charset) {
		try {
			return new JSONObject(post(url, params, charset));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static JSONObject getZIPPost(String url, List<NameValuePair> params, Context context, String charset) {
		try {
			return new JSONObject(ZLibUtils.decompressData(post(url, params, charset)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static com.alibaba.fastjson.JSONObject getUNZIPPostXX(String url, List<NameValuePair> params, Context context, String charset) {
		try {
			return JSON.parseObject(post(url, params, charset));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static com.alibaba.fastjson.JSONObject getZIPPostXX(String url, List<NameValuePair> params, Context context, String charset) {
		try {
			return JSON.parseObject(ZLibUtils.decompressData(post(url, params, charset)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static JSONObject getResponseForGet(String url, Context context) {
		try {
			HttpURLConnection conn = open(url);
			return new JSONObject(read(conn, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String post(String url, List<NameValuePair> params, String charset) throws Exception {
		StringBuilder body = new StringBuilder();
		for (NameValuePair p : params) {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(p.getName(), charset));
			// A null value is sent as the bare name, as form encoders do.
			if (p.getValue() != null)
				body.append('=').append(URLEncoder.encode(p.getValue(), charset));
		}
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
		OutputStream os = conn.getOutputStream();
		os.write(body.toString().getBytes(charset));
		os.close();
		return read(conn, charset);
	}

	/** Reads the whole reply; an error status throws (getInputStream does). */
	private static String read(HttpURLConnection conn, String charset) throws Exception {
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				bos.write(buf, 0, n);
			in.close();
			return new String(bos.toByteArray(), charset);
		} finally {
			conn.disconnect();
		}
	}
}
