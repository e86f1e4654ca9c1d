/*
 * Posts a request body to one of three fixed server endpoints and returns the response text, or a
 * JSON error object when anything fails. Each Get method opens a connection with the shared
 * timeout and writes the caller's string, which turns the request into a POST. It then reads the
 * whole reply as UTF-8. The three no-argument wrappers send an empty body, and nothing is kept
 * between calls.
 */
package com.jalvenor.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * 
 * 连接服务器
 * 
 */
public class WebserviceUtils {

	/**
	 * Milliseconds, applied both to connecting and to each read, so a stalled call gives up after
	 * about seven seconds of either.
	 */
	static int timeout = 7000; // 超时
	public static String json_Url = "http://data.example:8083/BackManager/GetGeneralCommonInfoServlet?sight=27&type=5";
	public static String json_UrlVersion = "http://data.example:8083/BackManager/GetGeneralCommonInfoVersionServlet?sight=27&type=5";
	public static String jsonRili_Url = "http://data.example:8083/BackManager/GetCalendarInfoServlet?sight=27";

	/**
	 * 
	 * 获取信息
	 * 
	 * @return 服务器返回的Json字符串，出错时返回retCode为-2001的Json
	 */
	public static String GetJsonInfo(String getContentString) {

		// Starts empty; readLine drops line breaks, so a reply made of the lines a and b comes
		// back as ab.
		String ret = "";
		URL url;
		OutputStreamWriter out = null;
		BufferedReader reader = null;

		try {
			url = new URL(json_Url);
			URLConnection URLconn = url.openConnection();
			URLconn.setDoOutput(true); // 使用 URL 连接进行输出
			// 读取超时为7000毫秒
			URLconn.setReadTimeout(timeout);
			// 请求超时为7000毫秒
			URLconn.setConnectTimeout(timeout);
			// 当你调用URLConnection的getOutputStream()方法时，
			// URL连接自动将连接模式从默认的GET改成POST方式。
			out = new OutputStreamWriter(URLconn.getOutputStream());
			// The body is written in the platform default charset, while the reply below is
			// decoded as UTF-8.
			out.write(getContentString);
			out.flush();
			out.close();
			// Nulled after closing so the finally block does not close it a second time; the
			// reader is handled the same way.
			out = null;

			reader = new BufferedReader(new InputStreamReader(URLconn.getInputStream(), "utf-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				ret += line;
			}

			reader.close();
			reader = null;

		} catch (Exception e) {
			// Any failure, from a malformed URL to a timeout or an HTTP error status, lands here
			// and replaces whatever was read so far; a null e.getMessage() puts the text null into
			// retExplain.
			ret = "{\"retCode\":\"-2001\",\"retExplain\":\"" + e.getMessage() + "\"}";
		} finally {
			// Closes only what an exception left open; errors while closing are ignored so the
			// value already in ret is still returned.
			try {
				if (out != null) {
					out.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e2) {
			}
		}

		return ret;

	}

	/**
	 * 
	 * 获取信息的版本号
	 * 
	 * @return 服务器返回的Json字符串，出错时返回retCode为-2001的Json
	 */
	public static String GetJsonInfoVersion(String getContentString) {
		String ret = "";
		URL url;
		OutputStreamWriter out = null;
		BufferedReader reader = null;
		try {
			// Same steps as GetJsonInfo, against the version endpoint.
			url = new URL(json_UrlVersion);
			URLConnection URLconn = url.openConnection();
			URLconn.setDoOutput(true); // 使用 URL 连接进行输出
			// 读取超时为7000毫秒
			URLconn.setReadTimeout(timeout);
			// 请求超时为7000毫秒
			URLconn.setConnectTimeout(timeout);
			// 当你调用URLConnection的getOutputStream()方法时，
			// URL连接自动将连接模式从默认的GET改成POST方式。
			out = new OutputStreamWriter(URLconn.getOutputStream());
			out.write(getContentString);
			out.flush();
			out.close();
			out = null;

			reader = new BufferedReader(new InputStreamReader(URLconn.getInputStream(), "utf-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				ret += line;
			}
			reader.close();
			reader = null;

		} catch (Exception e) {
			ret = "{\"retCode\":\"-2001\",\"retExplain\":\"" + e.getMessage() + "\"}";
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e2) {
			}
		}
		return ret;
	}

	/**
	 * 
	 * 获取日历信息
	 * 
	 * @return 服务器返回的Json字符串，出错时返回retCode为-2001的Json
	 */
	public static String GetJsonRiliInfo(String getContentString) {

		String ret = "";
		URL url;
		OutputStreamWriter out = null;
		BufferedReader reader = null;

		try {
			// Same steps as GetJsonInfo, against the calendar endpoint.
			url = new URL(jsonRili_Url);
			URLConnection URLconn = url.openConnection();
			URLconn.setDoOutput(true); // 使用 URL 连接进行输出
			// 读取超时为7000毫秒
			URLconn.setReadTimeout(timeout);
			// 请求超时为7000毫秒
			URLconn.setConnectTimeout(timeout);
			// 当你调用URLConnection的getOutputStream()方法时，
			// URL连接自动将连接模式从默认的GET改成POST方式。
			out = new OutputStreamWriter(URLconn.getOutputStream());
			out.write(getContentString);
			out.flush();
			out.close();
			out = null;

			reader = new BufferedReader(new InputStreamReader(URLconn.getInputStream(), "utf-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				ret += line;
			}

			reader.close();
			reader = null;

		} catch (Exception e) {
			ret = "{\"retCode\":\"-2001\",\"retExplain\":\"" + e.getMessage() + "\"}";
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e2) {
			}
		}

		return ret;

	}

	public static String getInfo() {
		StringBuffer WebserviceParam = new StringBuffer();

		// The buffer is never appended to, so the request body is an empty string.
		String getReturn = GetJsonInfo(WebserviceParam.toString());
		return getReturn;
	}

	public static String getRili() {
		StringBuffer WebserviceParam = new StringBuffer();

		String getReturn = GetJsonRiliInfo(WebserviceParam.toString());
		return getReturn;
	}

	public static String getInfoVersion() {
		StringBuffer WebserviceParam = new StringBuffer();

		String getReturn = GetJsonInfoVersion(WebserviceParam.toString());
		return getReturn;
	}

}
