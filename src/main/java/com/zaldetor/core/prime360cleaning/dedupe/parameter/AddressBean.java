package com.zaldetor.core.prime360cleaning.dedupe.parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class gives abstraction of address-parameter information and
 * serializes it to a '~'-delimited string through toJson().
 *
 */
public class AddressBean {

	private static Logger logger = Logger.getLogger(AddressBean.class.getName());

	/**
	 * Must stay in ascending order, because amIAnAssociationParameter does a binary search on it.
	 * Each name's index is also the slot it owns in address, and toJson and fromJson rely on that.
	 */
	private static String[] sortedAssociationsList = {"ADR", "AT", "CNTRY","DC", "FLNO", "FPNO", "HNO", "LV", "PIN", "RT", "SNO", "ST", "STRT"};
	
	private String[] address;
	
	public static String myEmptyJFReference = "0";
	
	

	/**
	 * Missing fields become empty strings, and '~' is removed so no value can break the
	 * '~'-delimited form. A blank AT becomes ENGINEDEFAULTTYPE.
	 */
	public AddressBean(String ADR, String SNO, String HNO, String FPNO, String FLNO, 
			String LV, String RT, String DC, String ST, String PIN, String AT, String STRT, String CNTRY) {

		this.address = new String[sortedAssociationsList.length];
		if(AT == null || AT.trim().length() == 0){
			AT = "ENGINEDEFAULTTYPE";
		} else {
			AT = AT.trim();
			AT = removeTilde(AT);			
		}		
		/** The slots follow the alphabetical order of sortedAssociationsList. **/
		this.address[0] = removeTilde(ADR);
		this.address[1] = AT;
		this.address[2] = removeTilde(CNTRY);
		this.address[3] = removeTilde(DC);
		this.address[4] = removeTilde(FLNO);
		this.address[5] = removeTilde(FPNO);
		this.address[6] = removeTilde(HNO);
		this.address[7] = removeTilde(LV);
		this.address[8] = removeTilde(PIN);
		this.address[9] = removeTilde(RT);
		this.address[10] = removeTilde(SNO);
		this.address[11] = removeTilde(ST);
		this.address[12] = removeTilde(STRT);
		
	}	
	
	/**
	 * Keys are the first eleven association names, ADR through SNO. A slot holding "A^;B^;" maps
	 * to [A, B], while an empty slot that was never prepared maps to a list holding one empty
	 * string.
	 */
	public HashMap<String, ArrayList<String>> getMapForJFPurpose() {
		HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		for (int i = 0; i < 11; i++) { // ST and STRT are left out
			map.put(sortedAssociationsList[i], (ArrayList<String> )getAsList(address[i]));
		}
		return map;
	}
	public static boolean amIAnAssociationParameter(String param) {
		int i = Arrays.binarySearch(sortedAssociationsList, param);
		return (i >= 0);
	}
	
	/**
	 * Removes the '~' delimiter characters; null becomes an empty string.
	 * @param strXmlAddress
	 * @return
	 */
	private  String removeTilde(String strXmlAddress)
	{
		if (strXmlAddress != null) {
			if (strXmlAddress.indexOf("~") >= 0)
				strXmlAddress = strXmlAddress.replaceAll("~", "");
		} else {
			strXmlAddress = "";
		}
		return strXmlAddress;
	}
	
	/**
	 * Keeps only A-Z, 0-9 and '/', so lower-case letters are dropped unless convertIntoUpper ran
	 * first. For example, "12-3-45/678" becomes "12345/678". If nothing is kept the result is "0",
	 * which amINull and toJson treat as no address.
	 */
	private static String addressCleaning(String paramName){
	   StringBuilder strResultString = new StringBuilder("");
	    int intChr = 0;
	    
	    // Keeping only upper-case letters, digits and '/'
	    for(int intCnt=0; intCnt<paramName.length(); intCnt++){
	        intChr = paramName.charAt(intCnt);
	        if(
	            (intChr >= 'A' && intChr <= 'Z') || intChr == '/'  // A-Z and '/'
	            || intChr >= '0' && intChr <= '9'
	            ){
	            strResultString.append((char) intChr);
	        }else{
	            strResultString.append("");
	        }
	    }
	    
	    if(strResultString.length()==0){
	        strResultString.append("0");
	    }
	    return strResultString.toString();
	}
	/**
	 * ADR is reduced by addressCleaning. Every other slot is split on "^;", each part is trimmed
	 * and stripped of '%', '@' and ';', and each part is written back followed by "^;". For
	 * example, " A;^;B@ " becomes "A^;B^;", and an empty slot becomes "^;".
	 */
	public void doHashPreparation() {
		for (int i = 0; i < address.length; i++) {
			if (i == 0) {
				address[0] = addressCleaning(address[i]);
				continue;
			}
			String[] temp;
			if (address[i].indexOf("^;") >= 0)
				temp = address[i].split("\\^;");
			else
				temp = new String[]{address[i]};
			StringBuilder val = new StringBuilder();
			for (int j = 0; j < temp.length; j++) {
				temp[j] = temp[j].trim();
				// Runs after the split on "^;", so removing ';' cannot break a separator.
				temp[j] = temp[j].replaceAll("[%@;]", "");
				val.append(temp[j]).append("^;");
			}	
			address[i] = val.toString();
		}
		if (address[1].length() == 0)// check for AT
			address[1] = "0";
	}
	
	public boolean amINull() {
		if(address[0] == null || address[0].equals("0"))//check for primary(ADR)
			return true;
		return false;
	}
	/**
	 * "0" stands for an empty address. Otherwise all 13 slots are written in the order of
	 * sortedAssociationsList, each followed by '~'. An empty slot is written as a single space
	 * because String.split drops trailing empty strings and fromJson needs all 13 fields; fromJson
	 * trims the space back to empty.
	 */
	public String toJson() {
		if (address[0].equals("0") || address[0].length() == 0)//check for primary(ADR)
			return myEmptyJFReference;
		else{
			String retValue = "";
			for (int i = 0; i < address.length; i++) {
				retValue += ((address[i].length() == 0) ? " " : address[i]) + "~"; 
			}
			return retValue;
		}
	}

	/**
	 * Expects the 13-field form written by toJson and reads it by slot index, so fewer fields
	 * throw ArrayIndexOutOfBoundsException. "0" gives a bean with ADR "0" and every other slot
	 * empty. Values keep any "^;" suffix they carried.
	 */
	public static AddressBean fromJson(String strVal) {
		if (strVal.length() == 1 && myEmptyJFReference.equals(strVal)) {
			AddressBean a = new AddressBean("0", null, null, null, null, null, null, null, null, null, null, null, null);
			return a;
		}
		String[] s = strVal.split("~");
		for (int i = 0; i < s.length; i++)
			s[i] = s[i].trim();
		
		AddressBean a = 
				new AddressBean(
						s[0],     //ADR --Class assumes i/p string to be in this order
						s[10],    //SNO --Class assumes i/p string to be in this order
						s[6], 	  //HNO --Class assumes i/p string to be in this order
						s[5],	  //FPNO --Class assumes i/p string to be in this order
						s[4],	  //FLNO --Class assumes i/p string to be in this order
						s[7],	  //LV --Class assumes i/p string to be in this order
						s[9],	  //RT --Class assumes i/p string to be in this order
						s[3],	  //DC --Class assumes i/p string to be in this order
						s[11],    //ST --Class assumes i/p string to be in this order
						s[8],	  //PIN --Class assumes i/p string to be in this order
						s[1], 	  //AT --Class assumes i/p string to be in this order
						s[12],	  //STRT --Class assumes i/p string to be in this order
						s[2]	  //CNTRY --Class assumes i/p string to be in this order
				);
		return a;
	}

	public static void main(String[] args) {
		long l = System.currentTimeMillis();
		for (int i = 0; i < 1; i++) {
			AddressBean a = new AddressBean("12-3-45/678".toUpperCase(), null, "", null, null, null, null, "samplecity".toUpperCase(), "samplestate".toUpperCase(), "100001", null, null, null);
			a.doHashPreparation();
			a = AddressBean.fromJson(a.toJson());
			System.out.println("::::"+a.toJson());
			System.out.println("::::::::::::"+a.getHNOArray().length+":::" + Arrays.deepToString(a.getHNOArray()));
			System.out.println("$$$$$$$$"+a.getHNO().size()+":::" + a.getHNO());
		}
		String[][][] temp  = { 
				new String[][] { { },
					{ AddressBean.myEmptyJFReference } 
				}
		};
		for (int i = 0; i < temp.length; i++) {
			// temp[0][1][0] is the "0" empty reference, so this runs the empty path of fromJson.
			AddressBean bean = AddressBean.fromJson(temp[i][1][0]);
			System.out.println(":::::::::::::::::::"+bean.getADR());
		}
		
		System.out.println(System.currentTimeMillis() - l);
	}

	
	/*********** internal transfer methods ************/
	private List<String> getAsList(String strCS) {
		ArrayList<String> al = new ArrayList<String>();
		if (strCS != null) {
			String s[] = strCS.trim().split("\\^;");
			for (int i = 0; i < s.length; i++) {
				al.add(s[i]);
			}
		}
		return al;
	}
	/**
	 * Prefixes each part with '[' unless it already contains one, and drops parts that would be a
	 * lone '['. getHNOArray prefixes the same way but keeps those parts.
	 */
	private List<String> getAsListForHNO(String strCS) {
		ArrayList<String> al = new ArrayList<String>();
		if (strCS != null) {
			String s[] = strCS.trim().split("\\^;");
			for (int i = 0; i < s.length; i++) {
				String hnoValue = s[i].indexOf("[") >= 0 ? s[i] : "[" + s[i];
				if (hnoValue.length() > 1){// this check is added to make sure '[' only HNO wont be sent to engine 
					al.add(hnoValue);
				}
			}
		}
		return al;
	}
	/**
	 * Unlike getAsList, returns null rather than a list when the value is null or empty.
	 */
	private List<String> getAsListForAssociationParams(String strCS) {
		ArrayList<String> al = new ArrayList<String>();
		if (strCS != null && strCS.length() > 0) {
			String s[] = strCS.trim().split("\\^;");
			for (int i = 0; i < s.length; i++) {
				al.add(s[i]);
			}
			return al;
		}
		return null;
	}

	/*********** transfer methods ************/
	public void setADR(String ADR) {
		// null is stored as "0", so amINull and toJson read it as no address.
		this.address[0] = ADR == null ? "0" : ADR;
	}
	
	public String getADR() {
		return address[0];
	}
	
	public List<String> getSNO() {
		return getAsList(address[10]);
	}
	
	public List<String> getHNO() {
		return getAsListForHNO(address[6]);
	}
	
	public String[] getHNOArray() {
		if (address[6] !=  null) {
			String s[] = address[6].trim().split("\\^;");
			for (int i = 0; i < s.length; i++) {
				s[i] = s[i].indexOf("[") >= 0 ? s[i] : "[" + s[i];
			}
			return s;
		} else {
			return new String[0];
		}
	}
	
	public List<String> getFPNO() {
		return getAsList(address[5]);
	}
	
	public List<String> getFLNO() {
		return getAsList(address[4]);
	}
	
	public List<String> getLV() {
		return getAsList(address[7]);
	}
	
	public List<String> getRT() {
		return getAsList(address[9]);
	}
	
	public List<String> getDC() {
		return getAsList(address[3]);
	}
	
	public List<String> getST() {
		return getAsList(address[11]);
	}
	
	public List<String> getCNTRY() {
		return getAsList(address[2]);
	}
	
	public List<String> getSTRT() {
		return getAsList(address[12]);
	}
	
	public List<String> getPIN() {
		return getAsList(address[8]);
	}
	
	/**
	 * Expects AT to end with the "^;" that doHashPreparation appends; otherwise the last two real
	 * characters are cut.
	 */
	public String getAT() {
		return address[1].substring(0, address[1].length() - 2);//to remove the extra ^;
	}
	
	/**
	 * addFreshly clears the slot first, so the element replaces all existing values; the other add
	 * methods work the same way.
	 */
	public void addSNO(String element, boolean addFreshly)  {
		if (addFreshly)
			address[10] = "";
		addElement(10, element);
	}
	
	public void addHNO(String element, boolean addFreshly) {
		if (addFreshly)
			address[6] = "";
		addElement(6, element);
	}
	
	public void addFPNO(String element, boolean addFreshly) {
		if (addFreshly)
			address[5] = "";
		addElement(5, element);
	}
	
	public void addFLNO(String element, boolean addFreshly) {
		if (addFreshly)
			address[4] = "";
		addElement(4, element);
	}
	
	public void addLV(String element, boolean addFreshly) {
		if (addFreshly)
			address[7] = "";
		addElement(7, element);
	}
	
	public void addRT(String element, boolean addFreshly) {
		if (addFreshly)
			address[9] = "";
		addElement(9, element);
	}
	
	public void addDC(String element, boolean addFreshly) {
		if (addFreshly)
			address[3] = "";
		addElementForCityPin(3, element);
	}
	
	public void addST(String element, boolean addFreshly) {
		if (addFreshly)
			address[11] = "";
		addElement(11, element);
	}
	
	public void addPIN(String element, boolean addFreshly) {
		if (addFreshly)
			address[8] = "";
		addElementForCityPin(8, element);
	}
	
	public void addCNTRY(String element, boolean addFreshly) {
		if (addFreshly)
			address[2] = "";
		addElementForCityPin(2, element);
	}
	
	public void addSTRT(String element, boolean addFreshly) {
		if (addFreshly)
			address[12] = "";
		addElementForCityPin(12, element);
	}
	
	/**
	 * Returns null only when the slot splits into no parts, as with the "^;" left by
	 * doHashPreparation for an empty field. An unprepared empty slot yields "".
	 */
	public String getFirstCity() {
		List<String> city = getAsList(address[3]);
		if (city.size() > 0)
			return city.get(0);
		return null;
	}
	
	public String getFirstPin() {
		List<String> pin = getAsList(address[8]);
		if (pin.size() > 0)
			return pin.get(0);
		return null;
	}
	
	public void convertIntoUpper() {
		for (int i = 0; i < address.length; i++) {
			address[i] = address[i].toUpperCase();
		}
	}
	
	/**
	 * Skips null, empty, and values already present as an exact part. "^;" goes only between
	 * values, so adding B to "A" gives "A^;B".
	 */
	private void addElement(int arrayIndex, String element)  {
		if (element != null && !"".equals(element)) {
			List<String> al = getAsList(address[arrayIndex]);
			if (!al.contains(element)) {
				// separate from the values already present
				if (address[arrayIndex].length() > 0) {
					address[arrayIndex] += "^;";
				}	
				address[arrayIndex] += element;
			}
		}
	}
	/**
	 * Trims before adding; used for DC, PIN, CNTRY and STRT.
	 */
	private void addElementForCityPin(int i, String element) {
		if (element != null) {
			addElement(i, element.trim());
		}
	}


	
}
