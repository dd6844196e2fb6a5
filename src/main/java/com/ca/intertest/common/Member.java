package com.ca.intertest.common;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.tools.MemberInfo;
import com.ca.intertest.tools.ProtsymMessage;
import com.ca.intertest.tools.XMLFile;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.w3c.dom.Element;

/**
 * Member represents a member of a mainframe data set and its attributes.
 */
public class Member {
	static String cacopyright = (
			"Copyright (c) 2016 Example Corp"
	); //$NON-NLS-1$

	private String dsn = ""; //$NON-NLS-1$
	private String name = ""; //$NON-NLS-1$
	private HashMap<String, String> attributes;
	private Calendar timestamp = Calendar.getInstance(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
	private int time = 0;
	private int date = 0;
	private boolean overwrite = false;
	private boolean monitor = false;
	private int selectedDate = 0;
	private int selectedTime = 0;
	private Properties properties = new Properties();

	public Member() {
		attributes = new HashMap<String, String>();
	}

	public Member(debugFile dfile) {
		ResourceProperty store = dfile.getStore();
		attributes = store.getAttributes();
		date = store.getInt("gt_m_jul"); //$NON-NLS-1$
		time = store.getInt("gt_m_tim"); //$NON-NLS-1$
		name = dfile.getName();
		dsn = store.getString("dsn"); //$NON-NLS-1$
		timestamp =  (Calendar)Attribute.getValue("time", store); //$NON-NLS-1$
	}

	public Member(ProtsymMessage psym, MemberInfo memberinfo) {
		attributes = new HashMap<String, String>();
		dsn = psym.getDSName().trim();
		name = memberinfo.getMember().trim();
		selectedDate = memberinfo.getDate();
		selectedTime = memberinfo.getTime();
		timestamp = memberinfo.getTimeStamp();
		attributes.put("name", name); //$NON-NLS-1$
		// 176 is 0xB0, so only bits 0x80, 0x20 and 0x10 count as the language; bit 0x40 is
		// cleared.
		int flag = 176;  //  0x'B0' mask
		int lang = memberinfo.getLangFlag() & flag;
		String str = Integer.toHexString(lang);
		attributes.put("gt_m_lang",str); //$NON-NLS-1$
		// Only a single language bit picks a version key; any combination, or zero, stores no
		// version.
		switch(lang) { 
			case 0x10: {
				attributes.put("gt_m_avr",memberinfo.getVersionString()); //$NON-NLS-1$
				break;
			}
			case 0x20: {
				attributes.put("gt_m_cty",memberinfo.getVersionString()); //$NON-NLS-1$
				break;
			}
			case 0x80: {
				attributes.put("gt_m_plc",memberinfo.getVersionString()); //$NON-NLS-1$
				break;
			}
			default: break;
		}
		attributes.put("gt_m_xa", memberinfo.getXA()); //$NON-NLS-1$
		String timestr = null;
		// A failure while formatting leaves timestr null, and xmlMember then leaves the "time"
		// attribute out.
		if (timestamp != null) {
			try {
				DateFormat dfall = new SimpleDateFormat("yyyy'/'MM'/'dd HH:mm:ss"); //$NON-NLS-1$
				Date dte = timestamp.getTime();
				timestr = dfall.format(dte);
			} catch(Exception e) {
			}
		}
		attributes.put("time", timestr)	; //$NON-NLS-1$	
	}
	
	//Constructor to populate Member information from xml
	public Member(Element xmlMember){
		attributes = new HashMap<String, String>();
		dsn = xmlMember.getAttribute("dsn").trim(); //$NON-NLS-1$
		name = xmlMember.getAttribute("name").trim(); //$NON-NLS-1$
		//Retreive date/time and convert into Calendar obj
		String timestampString[] = xmlMember.getAttribute("time").split(" ");  //$NON-NLS-1$  //$NON-NLS-2$
		for(int i=0; i<timestampString.length; i++){
			if(i == 0)  {
				//String argument is passed into Date format in order to retrieve Day of the year
				String stringYY = timestampString[i].substring(2,4);  //two-digit year
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");     //$NON-NLS-1$
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));  //$NON-NLS-1$
				try {
					// If parsing fails, cal keeps the current time, so selectedDate and timestamp
					// then describe now, not the member.
					cal.setTime(sdf.parse(xmlMember.getAttribute("time")));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				int intDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
				String stringDayOfYear = String.format(Locale.ROOT, "%03d", intDayOfYear);   //day of the year formatted with Calendar date format //$NON-NLS-1$
				//Concatenate stringYY and stringDayOfYear in order to pass into selectedDate (int type) 
				stringYY = stringYY + stringDayOfYear;
				selectedDate = Integer.parseInt(stringYY);
				timestamp = cal;
			}else{
				// Removing the colons turns "13:45:07" into 134507; a leading zero is lost, so
				// "09:05:00" becomes 90500.
				String tempTime = timestampString[i].replace(":", ""); //replace ":" in order to convert string into int  //$NON-NLS-1$ //$NON-NLS-2$
				selectedTime = Integer.parseInt(tempTime);
			}
		}
		attributes.put("name", name); //$NON-NLS-1$
		int lang = 0;
		// The language is hex, with or without 0X before it (xmlMember writes it bare, as 10).
		String langFlag = xmlMember.getAttribute("gt_m_lang").replaceFirst("^0[xX]", "");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Only 10, 20 and 80 are recognized; any other value gives a language of 0 and no version
		// attribute.
		if(langFlag.equals("10"))  //$NON-NLS-1$
			lang = 0x10;
		else if(langFlag.equals("20"))  //$NON-NLS-1$
			lang = 0x20;
		else if(langFlag.equals("80"))  //$NON-NLS-1$
			lang = 0x80;
	
		String str = Integer.toHexString(lang);
		attributes.put("gt_m_lang", str); //$NON-NLS-1$
		// The version is read from "version", or where xmlMember writes it: under the language's key.
		switch(lang) {
		case 0x10: {
			attributes.put("gt_m_avr",xmlMember.getAttribute(xmlMember.hasAttribute("version") ? "version" : "gt_m_avr"));  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
			break;
			}
		case 0x20: {
			attributes.put("gt_m_cty",xmlMember.getAttribute(xmlMember.hasAttribute("version") ? "version" : "gt_m_cty"));  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
			break;
			}
		case 0x80: {
			attributes.put("gt_m_plc",xmlMember.getAttribute(xmlMember.hasAttribute("version") ? "version" : "gt_m_plc"));  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
			break;
			}
		default: break;
		}
		// lang can only be 0, 0x10, 0x20 or 0x80 here, so this always stores "0".
		attributes.put("gt_m_xa", Integer.toHexString(lang & 0x40));  //$NON-NLS-1$
		String timestr = null;
		if (timestamp != null) {
			try {
				DateFormat dfall = new SimpleDateFormat("yyyy'/'MM'/'dd HH:mm:ss");  //$NON-NLS-1$
				Date dte = timestamp.getTime();
				timestr = dfall.format(dte);
			} catch(Exception e) {
			}
		}
		attributes.put("time", timestr)	; //$NON-NLS-1$
		// Properties keeps the raw XML strings, unlike attributes, which hold normalized values.
		properties.put("time", xmlMember.getAttribute("time"));  //$NON-NLS-1$//$NON-NLS-2$
		properties.put("gt_m_lang", xmlMember.getAttribute("gt_m_lang"));   //$NON-NLS-1$//$NON-NLS-2$
		properties.put("dsn", xmlMember.getAttribute("dsn"));    //$NON-NLS-1$//$NON-NLS-2$
		properties.put("name",xmlMember.getAttribute("name"));    //$NON-NLS-1$//$NON-NLS-2$
		properties.put("version",xmlMember.getAttribute("version"));    //$NON-NLS-1$//$NON-NLS-2$
	}
	//Builds an XML element describing this member
	public Element xmlMember(XMLFile xmlfile) {
		Element newmember = xmlfile.newMember(getName());
		for (Map.Entry<String, String> entry : attributes.entrySet() ) {
			String value = entry.getValue();
			// Null attribute values are skipped, which matters for "time" when the timestamp could
			// not be formatted.
			if (value != null) {
				newmember.setAttribute(entry.getKey() , value);
			}
		}
		// dsn, name and time are set after the loop, so these values replace any attribute of the
		// same name.
		xmlfile.setDsn(newmember, getDsn());
		xmlfile.setName(newmember, getName());
		xmlfile.setTimeStamp(newmember, getTimeStamp());
		return newmember;	
	}

	public String getAttribute(String name) { 
		return this.attributes.get(name);
	}

	public String getDsn() {
		return dsn;
	}

	public void setDsn(String dsn) {
		this.dsn = dsn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Calendar getTimeStamp() {
		return timestamp;
	}

	public void setTimeStamp(Calendar time) {
		timestamp = time;
	}

	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * The return value is the previous value for the key. NUL characters are removed, and a null
	 * or empty result deletes the key rather than storing "".
	 */
	public String setAttribute(String string, String value) {
		if (value != null) {
			value = value.replace("\0", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (value == null || value.length() == 0) {
			return this.attributes.remove(string);
		}
		return this.attributes.put(string, value);
	}

	/**
	 * Returns the Julian date when the member was created.
	 * @return
	 * 			Julian date as an integer.
	 */
	public int getDate() {
		return date;
	}

	/**
	 * Set the Julian date when the member was created.
	 * @param	day
	 * 			Julian date as an integer.
	 */
	public void setDate(int day) {
		this.date = day;
	}

	/**
	 * Returns the time of day when this member was created.
	 * @return
	 * 			time of day as an integer.
	 */
	public int getTime() {
		return time;
	}

	/**
	 * Set the time of day when this member was created.
	 * @param	time
	 * 			time of day as an integer.
	 */
	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * @return the timestamp
	 */
	public Calendar getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(final Calendar timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return if <code>true</code> this file has been selected for monitoring
	 */
	public boolean isMonitor() {
		return monitor;
	}

	/**
	 * @param monitor <code>true</code> for monitor
	 */
	public void setMonitor(final boolean monitor) {
		this.monitor = monitor;
	}
	
	/**
	 * @return the overwrite flag
	 */
	public boolean isOverwrite() {
		return overwrite;
	}

	/**
	 * sets the overwrite flag
	 * @param overwrite
	 */
	public void setOverwrite(final boolean overwrite) {
		this.overwrite = overwrite;
	}

	/**
	 * Returns the selected date
	 * @return date
	 */
	public int getSelectedDate() {
		return selectedDate;
	}

	/** 
	 * sets the selected date
	 * @param date
	 * date encoded as an integer
	 */
	public void setSelectedDate(int date) {
		this.selectedDate = date;
	}
	
	/**
	 * gets the selected time of day
	 * @return time
	 */
	public int getSelectedTime() {
		return selectedTime;
	}

	/**
	 * sets the selected time of day
	 * @param time the selected time of day
	 */
	public void setSelectedTime(final int time) {
		this.selectedTime = time;
	}
	
	public Properties getProperties() {
		return properties;
	}
}
