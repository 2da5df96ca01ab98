/*
 * Builds prepared statements from properties named <prefix>insert.<n>, optionally preceded by a
 * table name. The bindValues entry lists the columns bound in order, and message-level values
 * override record values of the same name. Statements run either batched per table or once per
 * record, and close flushes and ends them.
 */
package zaldetor.core.prime360.dmlutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.belmetia.core.join.util.JDBCVDNDataProviderTest;

public class PlainJDBCUtilsTest {
	private Connection con;
	/**
	 * JUnit makes a new instance for each test, so every test starts with an empty map.
	 */
	private HashMap<String, String> props = new HashMap<String, String>();

	@Before
	public void connectAndCreateTables() throws Exception {
		con = JDBCVDNDataProviderTest.connect();
		try (Statement st = con.createStatement()) {
			st.execute("create temp table cust (id varchar(10), batch varchar(10))");
			st.execute("create temp table addr (id varchar(10))");
		}
	}

	@After
	public void close() throws Exception {
		con.close();
	}

	/**
	 * Renders a table's rows ordered by id as id/batch, or just id when the table has one column,
	 * separated by spaces.
	 */
	private String rows(String table) throws SQLException {
		StringBuilder sb = new StringBuilder();
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select * from " + table + " order by id")) {
			while (rs.next()) {
				sb.append(rs.getString(1)).append(rs.getMetaData().getColumnCount() > 1 ? "/" + rs.getString(2) : "")
						.append(' ');
			}
		}
		return sb.toString().trim();
	}

	/**
	 * BATCH is ROW here so that a message-level override can be seen in the stored rows.
	 */
	private HashMap<String, Object> record(String id) {
		HashMap<String, Object> record = new HashMap<String, Object>();
		record.put("ID", id);
		record.put("BATCH", "ROW");
		return record;
	}

	@Test
	public void addsTableRowsInBatchesWithMessageLevelValuesWinning() throws Exception {
		props.put("CUST.stg.insert.0", "insert into cust values (?, ?)");
		props.put("CUST.stg.insert.0.bindValues", "ID,BATCH");
		// A batch size of 2 executes the batch after every second row.
		props.put("CUST.stg.insert.0.batchSize", "2");
		props.put("ADDR.stg.insert.0", "insert into addr values (?)");
		LinkedHashMap<String, PlainJDBCDML> dmls = PlainJDBCUtils.getMyPreparedStatements(con, props,
				new String[] { "CUST", "ADDR" }, "stg.");
		// ADDR, which has a statement but no bindValues entry, is absent from the result.
		assertEquals("[CUST]", dmls.keySet().toString());

		HashMap<String, ArrayList<HashMap<String, Object>>> tableRows = new HashMap<String, ArrayList<HashMap<String, Object>>>();
		tableRows.put("CUST", new ArrayList<HashMap<String, Object>>());
		for (String id : new String[] { "a", "b", "c" }) {
			tableRows.get("CUST").add(record(id));
		}
		HashMap<String, String> messageLevel = new HashMap<String, String>();
		messageLevel.put("BATCH", "B1");
		PlainJDBCUtils.setBindValuesAndAddBatch(dmls, tableRows, messageLevel);
		// Three rows with batch size 2 leave the third pending, and B1 in place of ROW shows that
		// the message-level value wins.
		assertEquals("a/B1 b/B1", rows("cust"));
		// Closing executes the pending row.
		PlainJDBCUtils.close(dmls);
		assertEquals("a/B1 b/B1 c/B1", rows("cust"));
	}

	@Test
	public void executesEachRecordThroughEveryNumberedStatement() throws Exception {
		props.put("stg.insert.0", "insert into cust values (?, ?)");
		props.put("stg.insert.0.bindValues", "ID,BATCH");
		props.put("stg.insert.1", "insert into addr values (?)");
		props.put("stg.insert.1.bindValues", "ID");
		// Without table names, the numbered statements for the prefix are read in order.
		LinkedHashMap<String, PlainJDBCDML> dmls = PlainJDBCUtils.getMyPreparedStatements(con, props, "stg.");
		// The record runs through both statements at once, with no batching.
		PlainJDBCUtils.setBindValuesAndExecuteDMLs(dmls, record("a"), new HashMap<String, String>());
		assertEquals("a/ROW", rows("cust"));
		assertEquals("a", rows("addr"));
		PlainJDBCUtils.setBindValuesExecuteAndCloseDMLs(dmls, record("b"), new HashMap<String, String>());
		assertEquals("a b", rows("addr"));
		try {
			// Using the statements after setBindValuesExecuteAndCloseDMLs must fail because they
			// are closed.
			PlainJDBCUtils.setBindValuesAndExecuteDMLs(dmls, record("c"), new HashMap<String, String>());
			fail("the statements are closed");
		} catch (SQLException expected) {
		}
	}
}
