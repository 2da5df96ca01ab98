/*
 * Splits a stream of rows from a VDNDataProvider into groups of consecutive rows whose key column
 * values are equal, so the provider must deliver equal keys next to each other, as sorted input
 * does. The constructor prefetches the first row, and after each navigate call the row field holds
 * the row that begins the next group. navigate returns one group per call and null once the
 * provider is exhausted; that null also clears the group that getPreviousNavigate returns. Read
 * times are totalled for the progress logs.
 */
package com.belmetia.core.join.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

public class GroupNavigator {
	private static Logger logger = Logger.getLogger(GroupNavigator.class.getName());
	private String primaryKey;
	private HashMap<String, Object> row = new HashMap<String, Object>();
	private ArrayList<HashMap<String, Object>> groupOfRows = new ArrayList<HashMap<String, Object>>();
	private Object prevKey;
	private Object currKey;
	boolean EOFReached = false;
	int cntr=0;
	/**
	 * Starts as a timestamp; the constructor turns it into the duration of the first read, and
	 * navigate adds the elapsed milliseconds of each loop pass that continues a group.
	 */
	long time=System.currentTimeMillis();
	long loglimit = 500000;
	private VDNDataProvider vdnDataProvider;

	public GroupNavigator(VDNDataProvider vdnDataProvider) throws Exception {
		logger.info("Executing the query:" + vdnDataProvider.getDataInformation());
		this.vdnDataProvider = vdnDataProvider;
		this.primaryKey = vdnDataProvider.getKeyColumnNameUpper();
		row = vdnDataProvider.getNextRecord();
		if (row == null)
			EOFReached = true;
		time=System.currentTimeMillis()-time;
	}

	public ArrayList<HashMap<String, Object>> navigate() throws Exception {
		long t;
		if (EOFReached) {
			groupOfRows = null;
			logger.info(String.format("In total, read %d number of records in %s secs from the SQL %s", cntr,formatNumber(time), vdnDataProvider.getDataInformation()));
			return null;
		} else {
			groupOfRows = new ArrayList<HashMap<String, Object>>();
			groupOfRows.add(row);
		}
		while (true) {
			t= System.currentTimeMillis();
			cntr++;
			if(cntr%loglimit==0) {
				logger.info(String.format("In %s secs Read %s number of records from the SQL %s", formatNumber(time),formatNumber(cntr), vdnDataProvider.getDataInformation()));
				// The log interval doubles after each log, up to a cap of 1,000,000 rows.
				loglimit = Math.min(loglimit*2, 1000000);
			}
			prevKey = row.get(primaryKey);
			row = vdnDataProvider.getNextRecord();
				if(row!=null) {
					currKey = row.get(primaryKey);
					// Keys are compared with equals, so a key of a different type, such as an
					// Integer against a Long, starts a new group.
					if (prevKey.equals(currKey))
						groupOfRows.add(row);
					else
						break;					
				}
				else {
					EOFReached=true;
					break;
				}
			t=System.currentTimeMillis()-t;
			time+=t;
		}
		return groupOfRows;

	}

	public ArrayList<HashMap<String, Object>> getPreviousNavigate() throws Exception {
		return groupOfRows;

	}

	public String getTableNameOrAliasName() {
		return vdnDataProvider.getTableNameOrAliasName();
	}
	
   public static VDNDataProvider getJDBCVDNDataProvider(Connection con,String sql, int fetchSize,String keyColumnName,String tableNameOrAliasName, String rowDistinguisherColumnName,long eventTime) throws SQLException {
	   return new JDBCVDNDataProvider(con,sql,fetchSize,keyColumnName,tableNameOrAliasName,rowDistinguisherColumnName,eventTime);
   }
	
	/**
	 * Connects using the jdbcUrl, jdbcUser and jdbcPassword system properties, falling back to
	 * built-in defaults, and runs both use cases.
	 */
	public static void main(String[] args) throws Exception  {
		Class.forName("oracle.jdbc.OracleDriver");
		Connection con = DriverManager.getConnection(
   			     System.getProperty("jdbcUrl", "jdbc:oracle:thin:@192.168.1.146:1522:psxdemo"),
   			     System.getProperty("jdbcUser", "prod_user6"), System.getProperty("jdbcPassword", "<password>"));
		useCase1(con);
		useCase2(con);
	}
	public static void useCase1(Connection con) throws Exception {
		GroupNavigator t = new GroupNavigator(getJDBCVDNDataProvider(con,"select psx_id,city from psx_cust_addr_bulk_trg_t order by psx_id asc", 100, "psx_id", "ADDR", null,System.currentTimeMillis()));
		ArrayList<HashMap<String, Object>> rows;
		while ((rows = t.navigate()) != null) {
			for (int i = 0; i < rows.size(); i++) {
				System.out.println(rows.get(i));
			}
			System.out.println("**********************Next Group is***************");
		}		
	}
	/**
	 * Shows the second calling pattern: call navigate once, then read each group through
	 * getPreviousNavigate before calling navigate again. The loop ends when navigate reaches end
	 * of input and sets the previous group to null.
	 */
	public static void useCase2(Connection con) throws Exception {
		GroupNavigator t = new GroupNavigator(getJDBCVDNDataProvider(con,"select psx_id,city from psx_cust_addr_bulk_trg_t order by psx_id asc", 100, "psx_id", "ADDR", null,System.currentTimeMillis()));
		t.navigate();
		ArrayList<HashMap<String, Object>> rows;
		while ((rows = t.getPreviousNavigate()) != null) {
			for (int i = 0; i < rows.size(); i++) {
				System.out.println(rows.get(i));
			}
			t.navigate();
			System.out.println("**********************Next Group is***************");
		}
		
	}
	/**
	 * Inserts commas from the right, first after three digits and then after every two: "1234"
	 * gives "1,234", and "12345678" gives "123,45,678" and then "1,23,45,678".
	 */
	private static String formatNumber(long l) {
		StringBuilder s1 = new StringBuilder(String.valueOf(l));
		if(s1.length()>7) {
			s1.insert(s1.length()-3, ',');
			s1.insert(s1.length()-6, ',');
			s1.insert(s1.length()-9, ',');
		} else if(s1.length()>5) {
			s1.insert(s1.length()-3, ',');
			s1.insert(s1.length()-6, ',');
		}else if(s1.length()>3) {
			s1.insert(s1.length()-3, ',');
		}
		return s1.toString();
	}
}
