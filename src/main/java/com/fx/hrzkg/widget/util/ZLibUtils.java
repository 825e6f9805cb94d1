/*
 * Converts strings to and from Base64-encoded zlib data, returning a marker string instead of
 * throwing on any failure.
 */
package com.fx.hrzkg.widget.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import org.json.JSONObject;

import android.util.Base64;

public abstract class ZLibUtils {
	/**
	 * 解压
	 */

	public static String decompressData(String encdata) {
		String ret = "";
		try {
			JSONObject json = new JSONObject(encdata);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Input must be JSON whose result field holds unwrapped Base64 of deflated bytes; the
			// output is decoded as UTF-8.
			InflaterOutputStream zos = new InflaterOutputStream(bos);

			byte[] bts = Base64.decode(json.getString("result"), Base64.NO_WRAP);

			zos.write(bts);
			// Closing finishes the stream, so all bytes reach bos before it is read.
			zos.close();

			ret = new String(bos.toByteArray(), "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
			return "UNZIP_ERR";
		}
		return ret;

	}

	/**
	 * 压缩
	 */

	public static String compressData(String data) {
		String ret = "";
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DeflaterOutputStream zos = new DeflaterOutputStream(bos);
			// Text is encoded as GBK before deflating, not UTF-8.
			zos.write(data.getBytes("GBK"));
			zos.close();
			ret = new String(Base64.encode(bos.toByteArray(), Base64.NO_WRAP), "GBK");
		} catch (Exception ex) {
			ex.printStackTrace();
			return "ZIP_ERR";
		}
		return ret;

	}

}
