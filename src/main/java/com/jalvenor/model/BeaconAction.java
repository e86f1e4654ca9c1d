/*
 * Holds one beacon-triggered action and decides, from the current clock time, whether it may fire
 * again. isThisBeacon ties an incoming beacon identity (uuid, major, minor) to the record.
 * can_pop_by_this_time is checked before firing. After a fire, setPoped records the time and
 * clears the delay, while setCanceled starts a delay window instead. The two static formatters
 * turn millisecond times into display text and into an all-digit string whose first eight
 * characters give the day.
 */
package com.jalvenor.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BeaconAction {
	
	/**
	 * Display format, used only in the log line of can_pop_by_this_time.
	 */
	static SimpleDateFormat chineseDateFormat =new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
	/**
	 * All-digit format whose first eight characters are yyyyMMdd, so two such prefixes compare as
	 * strings in calendar-day order.
	 */
	static SimpleDateFormat chineseDateFormat2 =new SimpleDateFormat("yyyyMMddHHmmssSSS");
	
	public static String getTimeString(long time)
	{
		String t_rs = chineseDateFormat.format(time);
		return t_rs;
	}
	
	/**
	 * 10*60*1000 = 600000 ms; after a cancel, the action stays blocked until this much time has
	 * passed since temp_delay_time.
	 */
	public final long   DEFAULT_DELAY_TIME = 10*60*1000; //十分钟
	
	public   static String getTimeString2(long time)
	{
		String t_rs = chineseDateFormat2.format(time);
		return t_rs;
	}

	public String  beacon_id = null;
	public String  uuid = null;
	public long    major = -1;
	public long    minor = -1;
	public String  action = null;
	public String  parameter = null;
	/**
	 * Zero means no limit, so can_pop_by_this_time returns true; any other value selects one of
	 * the three checks below.
	 */
	public int     frequency = 0;
	
	/**
	 * Milliseconds of the last fire; 0 means never fired, and initBeacon may load a stored value
	 * into it.
	 */
	public long  last_pop_time = 0;
	/**
	 * Milliseconds of the last cancel; 0 after setPoped, which always passes the ten-minute check
	 * because now minus 0 is far larger.
	 */
	public long  temp_delay_time = 0;
	
	public boolean can_pop_by_this_time()
	{
		boolean rs = true;
		if(frequency != 0)
		{
			Date t_time = Calendar.getInstance().getTime();
			long xx = t_time.getTime();
			
			
			System.out.println(">>>>> action info :"+beacon_id+","+getTimeString(xx)+","+this.frequency+","+getTimeString(last_pop_time)+","+getTimeString(temp_delay_time));
			
			// Values above 60 are compared directly against the millisecond gap since the last
			// fire, e.g. frequency 90000 blocks for 90 seconds.
			if(this.frequency > 60)
			{
				if(xx - this.last_pop_time <= this.frequency) rs = false;
				else
				{
					// Even when the interval allows a fire, a cancel within the last ten minutes
					// still blocks it.
					if(xx - this.temp_delay_time <= DEFAULT_DELAY_TIME) rs = false;
				}
			}
			else if(this.frequency == 24)
			{                           
				System.out.println(">>>>>>> modle ->"+getTimeString2(xx).substring(0,8)
						+","+getTimeString2(last_pop_time).substring(0,8));
				// With frequency 24 the action fires at most once per calendar day: the yyyyMMdd
				// prefixes of now and of the last fire are compared, and the same or an earlier
				// day blocks it.
				if(getTimeString2(xx).substring(0,8).compareTo(getTimeString2(last_pop_time).substring(0,8))<=0) rs = false;
				else
				{
					if(xx - this.temp_delay_time <= DEFAULT_DELAY_TIME) rs = false;
				}
			}
			else
			{
				// Otherwise frequency counts whole hours: both times are truncated to hour numbers
				// first, so frequency 2 with a last fire at 10:50 allows a fire from 12:00, not
				// from 12:50.
				if(xx/3600000 - this.last_pop_time/3600000 < this.frequency) rs = false;
				else
				{
					if(xx - this.temp_delay_time <= DEFAULT_DELAY_TIME) rs = false;
				}
			}
		}
		return rs;
	}
	
	public void setCanceled()
	{
		Date t_time = Calendar.getInstance().getTime();
		long xx = t_time.getTime();
		temp_delay_time =xx;
	} 
	
	public void setPoped()
	{
		Date t_time = Calendar.getInstance().getTime();
		long xx = t_time.getTime();
		last_pop_time = xx;
		temp_delay_time = 0;
	}
	
	public boolean isThisBeacon(String uuid,long major,long minor)
	{
		// A null or empty uuid on either side never matches; uuids match ignoring case, while
		// major and minor must be equal.
		if(uuid != null && this.uuid != null && !uuid.equals("") && !this.uuid.equals(""))
		{
			if(uuid.equalsIgnoreCase(this.uuid) && 
					major == this.major && 
					minor == this.minor) return true;
		}
		return false;
	}
	
	public String[] splitParameters(String v)
	{
		if(v !=null && !v.equals(""))
		{
			if(parameter != null && !parameter.equals(""))
			{
				// The separator goes to String.split, so it is read as a regular expression; null
				// is returned when the separator or parameter is null or empty.
				String[] s_tbs = parameter.split(v);
				return s_tbs;
			}
		}
		
		return null;
	}

}
