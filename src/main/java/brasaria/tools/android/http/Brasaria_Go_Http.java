/*
 * Sends one blocking HTTP POST and returns the response body as a string. It returns null on a
 * non-200 status or on any exception. The calling thread waits up to the timeout for the connect
 * and again for each read.
 */
package brasaria.tools.android.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import brasaria.tools.android.logs.Logs;

public class Brasaria_Go_Http {

	private static final int DEFAULT_TIMEOUT = 10000;

	// 请求不需要上下文中的任何设置
	public Brasaria_Go_Http(Context context) {
	}

	/**
	 * 以POST提交params到url，返回应答内容；任何失败返回null
	 *
	 * @param params    表单参数 a=1&b=2
	 * @param useCaches 是否使用缓存
	 * @param isForm    以 application/x-www-form-urlencoded 提交
	 * @param charset   编码，null为UTF-8
	 * @param timeout   毫秒，0为默认
	 */
	public String Get_HttpString(String url, String params, boolean useCaches,
			boolean isForm, String charset, int timeout) {
		HttpURLConnection conn = null;
		try {
			if (charset == null) {
				charset = "UTF-8";
			}
			// Zero or a negative value means the default, e.g. 0 becomes 10000 ms, used for the
			// connect and for each read.
			if (timeout <= 0) {
				timeout = DEFAULT_TIMEOUT;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setUseCaches(useCaches);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (isForm) {
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + charset);
			}
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			// A null params sends an empty body; the bytes use charset, which is also the charset
			// named in Content-Type when isForm is set.
			os.write((params == null ? "" : params).getBytes(charset));
			os.close();
			// Only 200 counts as success; other 2xx codes such as 201 also return null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logs.i("info", "Get_HttpString code=" + conn.getResponseCode());
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// Reads in 1024-byte chunks to end of stream, then decodes the whole body at once so
			// multi-byte characters split across chunks stay whole.
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toString(charset);
		} catch (Exception e) {
			Logs.i("info", "Get_HttpString " + url + " " + e);
			return null;
		} finally {
			// disconnect runs on every path, including the early returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
