/*
 * Holds one email value and its type for dedupe hashing, with a '~'-delimited text form that
 * toJson writes and fromJson reads back. The constructor strips '~' from both values so they
 * cannot split that form, and doHashPreparation then normalises them in place. The id "0" marks an
 * absent email throughout.
 */
package com.zaldetor.core.prime360cleaning.dedupe.parameter;

import java.util.logging.Logger;

/**
 * This class gives abstraction of email-parameter information and
 * serializes it to a '~'-delimited string through toJson().
 *
 */
public class EmailBean {

	private static Logger logger = Logger.getLogger(EmailBean.class.getName());

	private String EMAILID;
	private String EMAILTYPE;
	
	public static String myEmptyJFReference = "0";
	
	public EmailBean(String EMAILID,String EMAILTYPE) {
		// removeTilde also turns a null id into "", which toJson reports as empty but amINull does
		// not.
		EMAILID = removeTilde(EMAILID);
		if(EMAILTYPE == null || EMAILTYPE.trim().length() == 0){
			EMAILTYPE = "ENGINEDEFAULTTYPE";
		} else {
			EMAILTYPE = EMAILTYPE.trim();			
		}
		this.EMAILID=EMAILID;
		this.EMAILTYPE=removeTilde(EMAILTYPE);
	}
	
	private String removeTilde(String strXmlEmail)
	{
		if (strXmlEmail != null) {
			if (strXmlEmail.indexOf("~") >= 0)
				strXmlEmail = strXmlEmail.replaceAll("~", "");
		} else {
			strXmlEmail = "";
		}
		return strXmlEmail;
	}
	
	
	public String toJson() {
		if (EMAILID.equals("0") || EMAILID.length() == 0)//check for primary(EMAILID)
			return myEmptyJFReference;
		return this.EMAILID + "~" + this.EMAILTYPE+"~";
	}


	public static EmailBean fromJson(String strVal) {
		// Reverses toJson's empty marker, giving id "0" and the default type.
		if (strVal.length() == 1 && myEmptyJFReference.equals(strVal)) {
			return new EmailBean("0",null);
		}	
		// split drops trailing empty strings, so "id~type~" yields two entries; the input must
		// hold at least two fields.
		String s[] = strVal.split("~");
	   	return new EmailBean(s[0].trim() , s[1].trim());
	}
	
	public String getEMAILID() {
		return this.EMAILID;
	}

	public String getEMAILTYPE() {
		return this.EMAILTYPE;
	}
	
	public void doHashPreparation() {
		EMAILID = EMAILID != null ? EMAILID.trim() : null;
		if (EMAILID != null)
			EMAILID = EMAILID.replaceAll("@", "/");
		if (EMAILID != null)
			EMAILID = EMAILID.replaceAll("%", "");
		if (EMAILID != null)
			EMAILID = EMAILID.replaceAll(";", "");
		if (EMAILID == null || EMAILID.length() <= 0)
			EMAILID = "0";
		
		EMAILTYPE = EMAILTYPE != null ? EMAILTYPE.trim() : null;
		if (EMAILTYPE != null)
			EMAILTYPE = EMAILTYPE.replaceAll("@", "");
		if (EMAILTYPE != null)
			EMAILTYPE = EMAILTYPE.replaceAll("%", "");
		if (EMAILTYPE != null)
			EMAILTYPE = EMAILTYPE.replaceAll(";", "");
		// Unlike the id, which falls back to "0", an empty type becomes null.
		if (EMAILTYPE == null || EMAILTYPE.length() <= 0)
			EMAILTYPE = null;	
	}
	
	public boolean amINull() {
		if(EMAILID == null || EMAILID.equals("0"))//check for primary(EMAILID)
			return true;
		return false;
	}
	
	public void setEMAILID(String eMAILID) {
		if (eMAILID == null)
			EMAILID = "0";
		else
			EMAILID = eMAILID;
	}
	public static void main(String[] args) {
		
		long l = System.currentTimeMillis();
		for (int i = 0; i < 1; i++) {
			EmailBean a = new EmailBean("TESTUSER@MAIL.EXAMPLE",null);
			a = EmailBean.fromJson(a.toJson());
			System.out.println("::::"+a.toJson());
		}
		System.out.println(System.currentTimeMillis() - l);
	}
}
