/*
 * Declares cleaning operations for one record's fields: flags, phone numbers, addresses, birth
 * dates, equality of two values, email and names, plus rebuilding a raw row from grouped input.
 * Cleaning a phone can return several beans for one input bean.
 */
package com.zaldetor.core.prime360cleaning.engine.cleaning;

import com.zaldetor.core.prime360cleaning.dedupe.parameter.AddressBean;
import com.zaldetor.core.prime360cleaning.dedupe.parameter.EmailBean;
import com.zaldetor.core.prime360cleaning.dedupe.parameter.PhoneBean;

import java.util.ArrayList;
import java.util.HashMap;

public interface IContextCleaner {
	public String getCleanedFlag(String rowValue,String cnam);
	public PhoneBean[] getCleanedPhone(PhoneBean origPhn, String ipValue);
	public AddressBean getCleanedAddress(AddressBean adrsBean, String ipValue);
	public String getCleanedDOB(String dob, String ipValue);
	public String getCleanedEquality(String ip1, String ip2);
	public EmailBean getCleanedEmail(EmailBean emailBean, String cnt);
	public String getCleanedName(String name,String field);
	public String getRawRow(HashMap<String, ArrayList<HashMap<String, String>>> inpData, String origContextLast);
}
