/*
 * Holds one phone record, split into country code, STD code, number, category and contact type,
 * with a '~'-delimited text form that toJson writes and fromJson reads back. The constructor fills
 * blanks with "0" (the contact type with "ENGINEDEFAULTTYPE") and strips '~', so every field is
 * non-null, and doHashPreparation then cleans each field through getCleaned. The number decides
 * emptiness: "0" there makes toJson emit the lone "0" marker and amINull return true.
 */
package com.zaldetor.core.prime360cleaning.dedupe.parameter;

import java.util.logging.Logger;

/**
 * This class gives abstraction of phone-parameter information and
 * serializes it to a '~'-delimited string through toJson().
 *
 */

public class PhoneBean {

	private static Logger logger = Logger.getLogger(PhoneBean.class.getName());

	private String COUNTRYCODE;
	private String STDCODE;
	private String PHONENO;
	private String PHONECATEGORY;
	private String CONTACTTYPE;
	
	public static String myEmptyJFReference = "0";
	
	public PhoneBean(String COUNTRYCODE, String STDCODE, String PHONENO, String PHONECATEGORY, String CONTACTTYPE) {
		// The blank-to-default check runs before removeTilde, so a value made only of '~' ends as
		// "" rather than "0".
		if (COUNTRYCODE == null || COUNTRYCODE.trim().length() == 0)
			COUNTRYCODE = "0";
		else {
			COUNTRYCODE = COUNTRYCODE.trim();
		}
		COUNTRYCODE=removeTilde(COUNTRYCODE);
		if (STDCODE == null || STDCODE.trim().length() == 0) {
			STDCODE = "0";
		} else {
			STDCODE = STDCODE.trim();
		}
		STDCODE = removeTilde(STDCODE);
		if (PHONENO == null || PHONENO.trim().length() == 0) {
			PHONENO = "0";
		} else {
			PHONENO = PHONENO.trim();
		}
		PHONENO = removeTilde(PHONENO);
		if (PHONECATEGORY == null || PHONECATEGORY.trim().length() == 0) {
			PHONECATEGORY = "0";
		} else {
			PHONECATEGORY = PHONECATEGORY.trim();
		}
		PHONECATEGORY = removeTilde(PHONECATEGORY);
		if (CONTACTTYPE == null || CONTACTTYPE.trim().length() == 0) {
			CONTACTTYPE = "ENGINEDEFAULTTYPE";
		} else {
			CONTACTTYPE = CONTACTTYPE.trim();
		}
		CONTACTTYPE = removeTilde(CONTACTTYPE);
		this.COUNTRYCODE = COUNTRYCODE;
		this.STDCODE = STDCODE;
		this.PHONENO = PHONENO;
		this.PHONECATEGORY = PHONECATEGORY;
		this.CONTACTTYPE = CONTACTTYPE;
	}
	
	private String removeTilde(String strXmlContact)
	{
		if (strXmlContact != null) {
			if (strXmlContact.indexOf("~") >= 0)
				strXmlContact = strXmlContact.replaceAll("~", "");
		} else {
			strXmlContact = "";
		}
		return strXmlContact;
	}
	
	public String toJson() {
		if (PHONENO.equals("0") || PHONENO.length() == 0)//check for primary(PHONENO)
			return myEmptyJFReference;
		// Example: ("", "", "9000012345", "NC", null) gives
		// "0~0~9000012345~NC~ENGINEDEFAULTTYPE~".
		return this.COUNTRYCODE + "~" + this.STDCODE + "~" + this.PHONENO + "~" + this.PHONECATEGORY + "~" + this.CONTACTTYPE + "~";
	}


	public static PhoneBean fromJson(String strVal) {
		if (strVal.length() == 1 && myEmptyJFReference.equals(strVal)) {
			// Rebuilds the empty marker as a bean whose first four fields are "0" and whose
			// contact type is the default.
			return new PhoneBean(null, null, "0", null, null);
		}	
		String s[] = strVal.split("~");
	   	// The input needs at least five '~'-separated fields; the constructor trims each one, so
	   	// no trim is done here.
	   	return new PhoneBean(s[0], s[1], s[2], s[3], s[4]);
	}
	
	public String getCOUNTRYCODE() {
		return this.COUNTRYCODE;
	}

	public String getSTDCODE() {
		return this.STDCODE;
	}
	
	public String getPHONENO() {
		return this.PHONENO;
	}
	
	public String getPHONECATEGORY() {
		return this.PHONECATEGORY;
	}

	public String getCONTACTTYPE() {
		return this.CONTACTTYPE;
	}
	
	private String getCleaned(String input) {
		// Trims, drops '%', '@' and ';', and maps a null or empty result to "0"; for example "
		// +91; " becomes "+91".
		String retVal = input != null ? input.trim() : null;
		if (retVal != null)
			retVal = retVal.replaceAll("%", "");
		if (retVal != null)
			retVal = retVal.replaceAll("@", "");
		if (retVal != null)
			retVal = retVal.replaceAll(";", "");
		if (retVal == null || retVal.length() <= 0)
			retVal = "0";
		return retVal;
	}
	
	public void doHashPreparation() {	
		COUNTRYCODE = getCleaned(COUNTRYCODE);
		STDCODE = getCleaned(STDCODE);
		PHONENO = getCleaned(PHONENO);
		PHONECATEGORY = getCleaned(PHONECATEGORY);
		// getCleaned can turn the contact type into "0", not back into the constructor's default.
		CONTACTTYPE = getCleaned(CONTACTTYPE);
		if (PHONENO == null)
			PHONENO = "0";
	}
	
	public boolean amINull() {
		if(PHONENO == null || PHONENO.equals("0"))//check for primary(PHONENO)
			return true;
		return false;
	}
	public static void main(String[] args) {
		
		long l = System.currentTimeMillis();
		for (int i = 0; i < 1; i++) {
			PhoneBean	a = new PhoneBean("","","9000012345","NC",null);
			a = PhoneBean.fromJson(a.toJson());
			System.out.println(a.toJson());
		}
			System.out.println(System.currentTimeMillis() - l);
		}
}
