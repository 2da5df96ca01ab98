/*
 * Defines the contract for sources that hand out rows one map at a time, plus factories that build
 * arrays of JDBC, file or in-memory providers. The factories take parallel argument arrays, where
 * entry i of each array configures provider i.
 */
package com.belmetia.core.join.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public interface VDNDataProvider {
	/**
	 * Column name under which JDBCVDNDataProvider copies each row's key value.
	 */
	public static final String keyColumnNameGenerated = "PSXKEYCOLUMNNAME";

	public HashMap<String, Object> getNextRecord() throws Exception;

	public String getDataInformation();// returns the SQL or file name behind this provider

	public String getKeyColumnNameUpper();

	public String getTableNameOrAliasName();

	public String getRowDistinguisherColumnName();

	public static VDNDataProvider[] getJDBCVDNDataProviders(Connection[] con, String[] sqls, String primaryKey,
			int fetchSize, boolean argApplyKeySorting, String[] tableNameOrAliasName,
			String[] rowDistinguisherColumnName, long eventTime) throws SQLException {
		VDNDataProvider[] retValue = new JDBCVDNDataProvider[con.length];
		boolean applyKeySorting = argApplyKeySorting;
		// With more than one query, ordering by the key is forced, because VirtualDenormalizer
		// merges providers by taking the smallest pending key.
		if (sqls.length > 1) {
			applyKeySorting = true;
		}
		for (int i = 0; i < retValue.length; i++) {

			// The array length comes from con, so sqls and tableNameOrAliasName need at least that
			// many entries. A null distinguisher array passes null to each provider.
			retValue[i] = new JDBCVDNDataProvider(con[i],
					sqls[i] + (applyKeySorting ? " order by " + primaryKey : ""), fetchSize, primaryKey,
					tableNameOrAliasName[i],
					rowDistinguisherColumnName == null ? null : rowDistinguisherColumnName[i], eventTime);
		}
		return retValue;
	}

	public static VDNDataProvider[] getFileVDNDataProviders(int workerNumber, int totalWorkers, String[] sqls,
			String primaryKey, int fetchSize, boolean argApplyKeySorting, String[] tableNameOrAliasName,
			String[] rowDistinguisherColumnName, long eventTime) throws Exception {
		VDNDataProvider[] retValue = new FileVDNDataProvider[sqls.length];
		for (int i = 0; i < retValue.length; i++) {

			String fileName = null;
			// A query's file name is the text after "from " up to " where" or the end. For
			// example, "select psx_id,name from psx_cust_dg_bulk_trg_t" gives
			// Data/psx_cust_dg_bulk_trg_t.csv. Text without a lower-case select is used as the
			// path itself.
			if (sqls[i].indexOf("select") >= 0) {
				fileName = sqls[i].indexOf(" where") >= 0
						? sqls[i].substring(sqls[i].indexOf("from") + 5, sqls[i].indexOf(" where"))
						: sqls[i].substring(sqls[i].indexOf("from") + 5);
				fileName = fileName + ".csv";
				fileName = "Data/" + fileName;
			} else {
				fileName = sqls[i];
			}

			retValue[i] = new FileVDNDataProvider(fileName, primaryKey, workerNumber, totalWorkers,
					tableNameOrAliasName[i], rowDistinguisherColumnName == null ? null : rowDistinguisherColumnName[i], eventTime);
		}
		return retValue;
	}

	public static VDNDataProvider[] getInMemoryDataProvider(HashMap<String, int[][]> dedupeParameters,
			HashMap<String, Integer> keyColPosition) throws Exception {
		VDNDataProvider[] retValue = new InMemoryArrayVDNDataProvider[dedupeParameters.size()];
		int i = 0;
		// Creates one provider per map entry, in the map's iteration order, each given that
		// entry's key position.
		for (Map.Entry<String, int[][]> param : dedupeParameters.entrySet()) {
			retValue[i] = new InMemoryArrayVDNDataProvider(param.getKey(), param.getValue(),
					keyColPosition.get(param.getKey()));
			i++;
		}
		return retValue;

	}

}
