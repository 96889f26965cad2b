/*
 * Thin helpers over HttpURLConnection for the app's network calls. A plain GET hands back the
 * response stream directly. A form POST goes through openConnection, which encodes the parameters,
 * sends the body and returns the connection. The caller then passes that connection to
 * readResponse, which reads the whole reply and decodes it with the same encoding.
 */
package com.almenex.wuxitraffic.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpHelper {

	/**
	 * GET请求，返回应答内容的输入流
	 */
	public static InputStream getInputStream(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");
		return connection.getInputStream();
	}

	/**
	 * 以表单方式POST参数，参数按encoding编码，返回已发送请求的连接
	 */
	public static HttpURLConnection openConnection(String url, Map<String, String> params, String encoding)
			throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Ampersands go only between pairs, so an empty map yields an empty body of length
			// zero.
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(param.getKey(), encoding)).append('=')
					.append(URLEncoder.encode(param.getValue(), encoding));
		}
		// The body is encoded before connecting so that its byte length is known for fixed-length
		// streaming, which must be set before the output stream is requested.
		byte[] body = form.toString().getBytes(encoding);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
		connection.setFixedLengthStreamingMode(body.length);
		OutputStream out = connection.getOutputStream();
		out.write(body);
		out.close();
		return connection;
	}

	/**
	 * 读取应答内容，按encoding解码为文本
	 */
	public static String readResponse(HttpURLConnection connection, String encoding) throws IOException {
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] data = new byte[4096];
			int length;
			while ((length = in.read(data)) != -1) {
				buffer.write(data, 0, length);
			}
			// Decoding happens once, after all chunks are buffered, so a multi-byte character
			// split across two reads still decodes whole.
			return buffer.toString(encoding);
		} finally {
			in.close();
		}
	}
}
