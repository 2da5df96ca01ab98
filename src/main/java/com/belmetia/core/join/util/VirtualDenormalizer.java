/*
 * Merges several providers that each return rows ordered by the same key, emitting one key's rows
 * from every table per call. Each provider is wrapped in a GroupNavigator. getNextRecordSets asks
 * findNextPositions which navigators hold the smallest pending key, takes their rows from
 * getPreviousNavigate, records an empty list for the rest, and calls navigate on the navigators it
 * consumed. Calls return null once no navigator has a key left.
 */
package com.belmetia.core.join.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VirtualDenormalizer {
	Connection con;
	GroupNavigator groupNavigator[];
	String primaryKeyUpper;

	/**
	 * navigate is called once per navigator here so that getPreviousNavigate already holds a first
	 * group when getNextRecordSets runs. The key name is taken from the first provider, so at
	 * least one provider is required and all must share that key.
	 */
	public VirtualDenormalizer(VDNDataProvider[] vdnDataProviders) throws Exception {
		groupNavigator = new GroupNavigator[vdnDataProviders.length];
		for (int i = 0; i < groupNavigator.length; i++) {
			groupNavigator[i] = new GroupNavigator(vdnDataProviders[i]);
			groupNavigator[i].navigate();

		}
		this.primaryKeyUpper = vdnDataProviders[0].getKeyColumnNameUpper();
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, ArrayList<HashMap<String, Object>>> getNextRecordSets() throws Exception {

		HashMap<String, ArrayList<HashMap<String, Object>>> retValue = new HashMap<String, ArrayList<HashMap<String, Object>>>();

		ArrayList<Integer> nextMovers = findNextPositions();
		boolean filledAnyOne = false;

		for (Integer nextMover : nextMovers) {
			if (nextMover >= 0) {

				ArrayList<HashMap<String, Object>> tableData = groupNavigator[nextMover].getPreviousNavigate();

				// Rows carrying JSON_TYPE2_DATA are replaced by the table map parsed from their
				// first row, which is merged in under its own table names instead of the
				// navigator's.
				if (tableData != null && tableData.size() > 0
						&& tableData.get(0).containsKey("JSON_TYPE2_DATA")) {
					retValue.putAll((HashMap<String, ArrayList<HashMap<String, Object>>>) tableData.get(
							0).get("JSON_TYPE2_DATA"));
				} else {
				retValue.put(groupNavigator[nextMover].getTableNameOrAliasName(),
						tableData);
				}
				// Only navigators that supplied rows advance; the others keep their pending key
				// for a later call.
				groupNavigator[nextMover].navigate();
				filledAnyOne = true;
			} else {
				// negative positions encode navigators without data for the current key
				retValue.put(groupNavigator[(nextMover * -1) - 1].getTableNameOrAliasName(),
						new ArrayList<HashMap<String, Object>>());
			}

		}

		// If no navigator supplied rows, every key was null and the merge has ended.
		return filledAnyOne ? retValue : null;

	}

	private ArrayList<Integer> findNextPositions() throws Exception {// returns i for each groupNavigator to be
																		// navigated to next record, else -(i + 1)
		// first find the minimum values.
		Object[] nextKeys = new Object[this.groupNavigator.length];
		for (int i = 0; i < nextKeys.length; i++) {
			// The key of each navigator's pending group is read from its first row; null means the
			// navigator has nothing pending. Example: keys 5, 3, 3 give minimum 3 and positions
			// [-1, 1, 2].
			nextKeys[i] = (groupNavigator[i].getPreviousNavigate() == null) ? null
					: groupNavigator[i].getPreviousNavigate().get(0).get(primaryKeyUpper);
		}
		Object minValue = findMinValue(nextKeys);
		ArrayList<Integer> minValues = new ArrayList<Integer>();
		for (int i = 0; i < nextKeys.length; i++) {
			if (nextKeys[i] != null && nextKeys[i].equals(minValue)) {
				minValues.add(i);
			} else {
				minValues.add(-1 * (i + 1));
			}
		}
		return minValues;
	}

	/**
	 * Skips nulls and keeps the smallest entry by compareTo, so the keys must be mutually
	 * Comparable. It returns null only when every entry is null. A leading null is replaced by the
	 * next non-null entry, which then compares equal to itself.
	 */
	private Object findMinValue(Object[] input) {
		Object minValue = null;
		for (int i = 0; i < input.length; i++) {
			if (minValue == null) {
				minValue = input[i];
			}
			if (input[i] != null && ((Comparable) input[i]).compareTo(minValue) < 0) {
				minValue = input[i];
			}
		}
		return minValue;
	}

	/**
	 * Demo entry point: the connection settings come from the jdbcUrl, jdbcUser and jdbcPassword
	 * system properties, with built-in defaults.
	 */
	public static void main(String args[]) throws Exception {
		Class.forName("oracle.jdbc.OracleDriver");
		Connection con = DriverManager.getConnection(
				System.getProperty("jdbcUrl", "jdbc:oracle:thin:@192.168.1.146:1522:psxdemo"),
				System.getProperty("jdbcUser", "app_user"), System.getProperty("jdbcPassword", "<password>"));
		useCase1(con);
		useCase2(con);
	}

	/**
	 * Joins two tables over one connection by PSX_ID and prints each key's rows, followed by a
	 * separator line.
	 */
	private static void useCase1(Connection con) throws Exception {
		String[] sqls = new String[] { "select psx_id,name from psx_cust_dg_bulk_trg_t",
				"select psx_id,city from psx_cust_addr_bulk_trg_t" };
		String[] tableNames = new String[] { "DG", "ADDR" };
		VirtualDenormalizer virtualDenormalizer = new VirtualDenormalizer(VDNDataProvider
				.getJDBCVDNDataProviders(new Connection[] { con, con }, sqls, "PSX_ID", 200, true,
						tableNames, null, System.currentTimeMillis()));

		HashMap<String, ArrayList<HashMap<String, Object>>> nextSet;
		while ((nextSet = virtualDenormalizer.getNextRecordSets()) != null) {

			for (Map.Entry<String, ArrayList<HashMap<String, Object>>> set : nextSet.entrySet()) {
				if (set != null) {
					for (int j = 0; j < set.getValue().size(); j++) {
						System.out.println(set.getValue().get(j));
					}
				}
			}
			System.out.println("*******************");

		}

	}

	/**
	 * Same join, read from CSV files derived from the queries, as worker 0 of 5.
	 */
	private static void useCase2(Connection con) throws Exception {
		String[] sqls = new String[] { "select psx_id,name from psx_cust_dg_bulk_trg_t",
				"select psx_id,city from psx_cust_addr_bulk_trg_t" };
		String[] tableNames = new String[] { "DG", "ADDR" };
		VirtualDenormalizer virtualDenormalizer = new VirtualDenormalizer(VDNDataProvider.getFileVDNDataProviders(0,5, sqls, "PSX_ID",
				200, true, tableNames, null, System.currentTimeMillis()));

		HashMap<String, ArrayList<HashMap<String, Object>>> nextSet;
		nextSet = virtualDenormalizer.getNextRecordSets();
		
		while (nextSet != null) {

			for (Map.Entry<String, ArrayList<HashMap<String, Object>>> set : nextSet.entrySet()) {
				if (set != null) {
					for (int j = 0; j < set.getValue().size(); j++) {
						System.out.println(set.getValue().get(j));
					}
				}
			}
			System.out.println("*******************");

			nextSet = virtualDenormalizer.getNextRecordSets();
		}

	}
}
