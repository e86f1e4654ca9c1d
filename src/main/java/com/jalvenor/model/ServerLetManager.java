/*
 * Sends form-encoded func requests to one HTTP endpoint and returns the reply text. Each public
 * call builds a func=...&name=value body with URL-encoded values and hands it to HttpPostFunc.
 * HttpPostFunc POSTs the body and reads the response as GB2312 lines. Failures never throw; they
 * come back as a JSON body with retCode -2001, which getLogin treats like any other unsuccessful
 * reply.
 */
package com.jalvenor.model;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ServerLetManager 
{
	//请求路径
	public static String serverUrl =   "https://api.service.example:8083/axis2/servlet/WirelessInterface";
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	static int timeout = 7000;
	
	public static String getWeather(String spotName)
	{
		
		StringBuffer request = new StringBuffer();
		request.append("func=getWeatherOfBeautySportWithSpotName&spotName=");
		// encodeParam passes the value through String.valueOf, so a null argument is sent as the
		// text null.
		request.append(encodeParam(spotName));
		String getReturn = HttpPostFunc(request.toString());
		return getReturn;
	}
	
	public static String getLogin(String userid,String vPass)
	{
		
		StringBuffer request = new StringBuffer();
		request.append("func=login&userid=");
		request.append(encodeParam(userid));
		request.append("&vPass=");
		request.append(encodeParam(vPass));
		String getReturn = HttpPostFunc(request.toString());
		
		if(getReturn != null && !getReturn.equals(""))
		{
			try
			{
				JSONTokener jsonParser = new JSONTokener(getReturn);  
				JSONObject retObj= (JSONObject) jsonParser.nextValue();
				
				// Success requires retCode "1", and then the session value replaces the raw reply;
				// any other code, a missing key or a parse failure gives null.
				String ret =retObj.getString("retCode");
				
				if(ret != null && ret.equals("1"))
				{
					getReturn = retObj.getString("session");
				}
				else
				{
					getReturn = null;
				}
				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				getReturn = null;
			}
		}
		else
		{
			getReturn = null;
		}
		
		return getReturn;
	}
	
	private static String encodeParam(String v)
	{
		try
		{
			// UTF-8 is a charset every Java platform must support, so this catch is not reached in
			// practice.
			return URLEncoder.encode(String.valueOf(v), "UTF-8");
		}
		catch(UnsupportedEncodingException ex)
		{
			throw new IllegalStateException(ex);
		}
	}
	
	//向http server发送请求func=xxxx数据部分
	public static String HttpPostFunc(String request)
	{
		String old_receiveString = "";
		OutputStreamWriter out = null;
		BufferedReader in = null;
		try 
		{
			URL url 			  = new URL(serverUrl);
			URLConnection urlCon = url.openConnection();
			// Enabling output makes an HTTP connection send the request as a POST.
			urlCon.setDoOutput(true);
			urlCon.setReadTimeout(timeout);
			urlCon.setConnectTimeout(timeout);
			out 				  = new OutputStreamWriter(urlCon.getOutputStream());
			out.write(request);
			out.flush();
			out.close();
		    
			in = new BufferedReader(new InputStreamReader(urlCon.getInputStream(),"GB2312"));
			String inLine;
			while ((inLine = in.readLine()) != null)
			{
				old_receiveString +=inLine;
			}
			in.close();
			
		} 
		catch (Exception exception) 
		{
			// Any failure, including a timeout, returns this JSON instead of throwing; getLogin
			// reads it as a retCode other than 1 and returns null.
			old_receiveString ="{\"retCode\":\""+"-2001"+"\",\"retExplain\":\""+exception.getMessage()+"\"}";
		}
		finally
		{
			try
			{
				if(out != null) out.close();
				if(in != null)  in.close();
			}
			catch(Exception ex){}
		}
		
		return old_receiveString;
	}

}
