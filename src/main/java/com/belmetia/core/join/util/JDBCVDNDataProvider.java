/*
 * Streams the rows of one SQL query as maps keyed by upper-cased column name. The constructor
 * strips an optional JSON_V1 or JSON_V2 prefix to choose a JSON mode, runs the query at once, and
 * caches the column names and Java class names. Each getNextRecord call then advances the cursor,
 * and fillRow builds the map: it adds default columns, expands the JSON, and copies the key value
 * under VDNDataProvider.keyColumnNameGenerated. The statement and result set stay open until the
 * last row has been read.
 */
package com.belmetia.core.join.util;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Logger;

import zaldetor.core.prime360adapters.jdbcadapter.StringEncrypterOfData;

public class JDBCVDNDataProvider implements VDNDataProvider {

	Logger logger = Logger.getLogger(JDBCVDNDataProvider.class.getName());
	private String sql;
	private String[] columnNames;
	private String[] columnClassNames;
	private ResultSet rs;
	private Statement st;
	private String keyColumnName;
	private String tableNameOrAliasName;
	private String rowDistinguisherColumnName;
	private long eventTime;
	private int dataType;

	// read from the system property "timeStampSupportedClassNames" (comma separated)
	private static TreeSet<String> timeStampSupportedClassNames = new TreeSet<>();

	static {
		// The property is read once, when the class loads. Names are split on commas without
		// trimming, so each must match getColumnClassName exactly, spaces included.
		if (System.getProperty("timeStampSupportedClassNames") != null) {
			timeStampSupportedClassNames = new TreeSet<String>(
					Arrays.asList(System.getProperty("timeStampSupportedClassNames").split(",")));
		}

	}

	private static TreeSet<String> dateSupportedClassNames = new TreeSet<>();
	static {
		// Same rule as the timestamp set: columns whose class is listed here are read with getDate
		// instead of getObject.
		if (System.getProperty("dateSupportedClassNames") != null) {
			dateSupportedClassNames = new TreeSet<String>(
					Arrays.asList(System.getProperty("dateSupportedClassNames").split(",")));
		}

	}

	public JDBCVDNDataProvider(Connection con, String sql, int fetchSize, String keyColumnName,
			String tableNameOrAliasName, String rowDistinguisherColumnName, long eventTime) throws SQLException {
		// The prefix is 7 characters and substring(8) also drops the one separator after it, so
		// "JSON_V1 select ..." runs "select ...". The prefix check is made on the untrimmed text,
		// so leading whitespace turns the JSON mode off.
		if (sql.startsWith("JSON_V1")) {
			this.sql = sql.trim().substring(8);
			dataType = 1;
		} else if (sql.startsWith("JSON_V2")) {
			this.sql = sql.trim().substring(8);
			dataType = 2;
		} else {
			this.sql = sql;
			dataType = 0;
		}
		st = con.createStatement();
		// fetchSize is only a hint to the driver on how many rows to fetch per round trip.
		st.setFetchSize(fetchSize);
		logger.info("Executing the query with fetch size::" + fetchSize + ":" + this.sql);
		rs = st.executeQuery(this.sql);

		// getColumnNames fills myTypes in step with the names it returns, so columnClassNames[i]
		// is the class of columnNames[i].
		ArrayList<String> myTypes = new ArrayList<String>();
		columnNames = getColumnNames(rs, myTypes);
		columnClassNames = myTypes.toArray(new String[0]);

		// Upper-cased because fillRow stores every column under its upper-cased name and looks the
		// key up with this value.
		this.keyColumnName = keyColumnName.toUpperCase();
		this.tableNameOrAliasName = tableNameOrAliasName;
		// A missing distinguisher becomes the literal DEFAULT, so the getter never returns null.
		this.rowDistinguisherColumnName = rowDistinguisherColumnName == null ? "DEFAULT"
				: rowDistinguisherColumnName;
		this.eventTime = eventTime;
		logger.info("Class Names are:" + Arrays.deepToString(columnClassNames));
	}

	@SuppressWarnings("unchecked")
	private void parseJSONString(HashMap<String, Object> record) throws Exception {

		if (dataType == 1) {
			String jsonString;
			Object jsonObject = record.get("JSON_DATA");
			// getSubString is 1-based and here takes the whole Clob, with its length narrowed to
			// int.
			jsonString = (jsonObject instanceof Clob) ? ((Clob) jsonObject).getSubString(1, (int) ((Clob) jsonObject).length()) : (String) jsonObject;
			if (jsonString != null) {
				HashMap<String, String[]> jsonData = JSONType1Adapter.fromJson(jsonString).record;
				for (Map.Entry<String, String[]> column : jsonData.entrySet()) {
					if (column.getValue() != null) {
						// A multi-valued entry is flattened by appending each value followed by
						// ^;, so ["a","b"] becomes a^;b^; with a trailing separator. A single
						// value is stored as is, a null array is skipped, and either can overwrite
						// a column of the same upper-cased name.
						if (column.getValue().length > 1) {
							StringBuilder sb = new StringBuilder();
							for (String s : column.getValue()) {
								sb.append(s).append("^;");
							}
							record.put(column.getKey().toUpperCase(), sb.toString());
							continue;
						}
						record.put(column.getKey().toUpperCase(), column.getValue()[0]);
					}
				}
			}
		} else if (dataType == 2) {

			Object encryptedJson = record.get("JSON_ENCRYPTDATA");
			Object jsonObject = null;
			// An encrypted column, when present, takes precedence over JSON_DATA and is decrypted
			// first.
			if (encryptedJson != null) {
				jsonObject = StringEncrypterOfData.decrypt(encryptedJson.toString());
			} else {
				jsonObject = record.get("JSON_DATA");
			}
			String jsonString;
			if (jsonObject instanceof Clob) {
				Reader readInput = ((Clob) jsonObject).getCharacterStream();
				BufferedReader br = new BufferedReader(readInput);
				StringBuilder jsonAsString = new StringBuilder();
				String line = null;
				// readLine drops line terminators, so a multi-line Clob is joined into one line.
				while ((line = br.readLine()) != null) {
					jsonAsString.append(line);
				}
				jsonString = jsonAsString.toString();
			} else {
				jsonString = (String) jsonObject;
			}

			if (jsonString != null && jsonString.length() > 0) {
				HashMap<String, ArrayList<HashMap<String, Object>>> jsonData = JSONType2Adapter.fromJson(jsonString)
						.getRecord();
				// The parsed per-table row lists are kept under one entry, which
				// VirtualDenormalizer later spreads into its result.
				record.put("JSON_TYPE2_DATA", jsonData);
			}
		}
	}

	private HashMap<String, Object> fillRow(ResultSet rs, String[] columnNames) throws Exception {
		HashMap<String, Object> retValue = new HashMap<String, Object>();
		for (int i = 0; i < columnNames.length; i++) {
			Object value = null;
			// Index i lines up with columnClassNames from the constructor. JDBC columns are
			// 1-based, hence i + 1.
			if (timeStampSupportedClassNames.contains(columnClassNames[i])) {
				value = rs.getTimestamp(i + 1);
			} else if (dateSupportedClassNames.contains(columnClassNames[i])) {
				value = rs.getDate(i + 1);
			} else {
				value = rs.getObject(i + 1);
			}
			// treat all blank strings as null.
			if (value instanceof String && "".equals(value)) {
				value = null;
			}
			retValue.put(columnNames[i].toUpperCase(), value);

		}
		// Defaults fill only absent or null values: LCHGTIME gets the event time given to the
		// constructor, and DUIFLAG gets the marker I_OR_U.
		if (retValue.get("LCHGTIME") == null) {
			retValue.put("LCHGTIME", new Timestamp(eventTime));
		}
		if (retValue.get("DUIFLAG") == null) {
			retValue.put("DUIFLAG", "I_OR_U");
		}

		// JSON expansion runs before the key copy, so a JSON_V1 field named like the key column
		// can supply or replace the key value.
		parseJSONString(retValue);
		retValue.put(VDNDataProvider.keyColumnNameGenerated, retValue.get(this.keyColumnName));
		return retValue;
	}

	private static String[] getColumnNames(ResultSet rs, ArrayList<String> myTypes) throws SQLException {
		ResultSetMetaData rmd = rs.getMetaData();
		String[] columnNames = new String[rmd.getColumnCount()];
		for (int i = 0; i < columnNames.length; i++) {
			columnNames[i] = rmd.getColumnName(i + 1);
			myTypes.add(i, rmd.getColumnClassName(i + 1));
		}
		return columnNames;
	}

	@Override
	public HashMap<String, Object> getNextRecord() throws Exception {

		HashMap<String, Object> retValue = null;
		// After the last row, both the result set and the statement are closed and null marks the
		// end of the stream.
		if (rs.next()) {
			retValue = fillRow(rs, columnNames);
		} else {
			rs.close();
			st.close();
			retValue = null;
		}

		return retValue;
	}

	@Override
	public String getDataInformation() {
		return sql;
	}

	@Override
	public String getKeyColumnNameUpper() {
		return keyColumnName;
	}

	@Override
	public String getTableNameOrAliasName() {
		return tableNameOrAliasName;
	}

	@Override
	public String getRowDistinguisherColumnName() {
		return rowDistinguisherColumnName;
	}

}
