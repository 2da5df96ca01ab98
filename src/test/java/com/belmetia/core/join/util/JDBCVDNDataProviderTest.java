/*
 * Runs JDBC data providers against a live database and joins their rows by key with
 * VirtualDenormalizer. GroupNavigator walks the key groups of one query. Queries prefixed with
 * JSON_V1 or JSON_V2 turn JSON columns into columns or whole record sets. The tables are
 * session-local, so each test starts from the rows inserted in setup.
 */
package com.belmetia.core.join.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JDBCVDNDataProviderTest {
	/**
	 * All providers built by join share this one connection, so it must stay open until the test
	 * ends.
	 */
	private Connection con;

	// the local PostgreSQL that .ci/run starts
	public static Connection connect() throws SQLException {
		return DriverManager.getConnection(System.getProperty("jdbcUrl", "jdbc:postgresql://localhost:5432/postgres"),
				System.getProperty("jdbcUser", "postgres"), System.getProperty("jdbcPassword", "postgres"));
	}

	@Before
	public void connectAndCreateTables() throws Exception {
		con = connect();
		try (Statement st = con.createStatement()) {
			// The tables are temporary and are dropped when close ends the session.
			st.execute("create temp table dg (psx_id numeric, name varchar(20))");
			st.execute("insert into dg values (3, 'MEERA'), (1, 'ANNA')");
			st.execute("create temp table addr (psx_id numeric, city varchar(20))");
			st.execute("insert into addr values (2, 'GOA'), (1, 'PUNE'), (1, 'DELHI')");
			st.execute("create temp table js (psx_id numeric, json_data text, json_encryptdata text)");
		}
	}

	@After
	public void close() throws Exception {
		con.close();
	}

	/**
	 * Names the tables T0, T1 and so on in query order, keys them on PSX_ID, and uses event time 0
	 * with no row distinguisher.
	 */
	private VirtualDenormalizer join(String... sqls) throws Exception {
		String[] tableNames = new String[sqls.length];
		for (int i = 0; i < sqls.length; i++) {
			tableNames[i] = "T" + i;
		}
		Connection[] cons = new Connection[sqls.length];
		Arrays.fill(cons, con);
		return new VirtualDenormalizer(VDNDataProvider.getJDBCVDNDataProviders(cons, sqls, "PSX_ID", 10, false,
				tableNames, null, 0L));
	}

	@Test
	public void joinsTablesInKeyOrderWithEmptyListsForMissingKeys() throws Exception {
		// with two queries the key sorting is applied although false is asked for
		VirtualDenormalizer vdn = join("select psx_id, name from dg", "select psx_id, city from addr");
		// Keys come in ascending order: 1 is in both tables, 2 only in addr, 3 only in dg.
		HashMap<String, ArrayList<HashMap<String, Object>>> set = vdn.getNextRecordSets();
		assertEquals("ANNA", set.get("T0").get(0).get("NAME"));
		assertEquals(2, set.get("T1").size());
		// The query has no LCHGTIME column, so the event time 0 is filled in.
		assertEquals(new Timestamp(0L), set.get("T1").get(0).get("LCHGTIME"));
		set = vdn.getNextRecordSets();
		assertTrue(set.get("T0").isEmpty());
		assertEquals("GOA", set.get("T1").get(0).get("CITY"));
		set = vdn.getNextRecordSets();
		assertEquals("MEERA", set.get("T0").get(0).get("NAME"));
		assertTrue(set.get("T1").isEmpty());
		assertNull(vdn.getNextRecordSets());
	}

	@Test
	public void navigatesTheGroupsOfOneTable() throws Exception {
		// This query orders by the key itself, since navigate groups consecutive rows.
		GroupNavigator navigator = new GroupNavigator(GroupNavigator.getJDBCVDNDataProvider(con,
				"select psx_id, city from addr order by psx_id", 10, "psx_id", "ADDR", null, 0L));
		// The first group is key 1, with both of its addr rows.
		ArrayList<HashMap<String, Object>> group = navigator.navigate();
		assertEquals(2, group.size());
		// The previous group is the very list navigate last returned.
		assertSame(group, navigator.getPreviousNavigate());
		assertEquals("GOA", navigator.navigate().get(0).get("CITY"));
		assertNull(navigator.navigate());
		// Once the groups are used up, the previous group is null too.
		assertNull(navigator.getPreviousNavigate());
	}

	@Test
	public void jsonV1ValuesBecomeUpperCasedColumns() throws Exception {
		try (Statement st = con.createStatement()) {
			// Each field under record is an array of values.
			st.execute("insert into js (psx_id, json_data) values "
					+ "(1, '{\"record\": {\"name\": [\"ANNA\"], \"city\": [\"PUNE\", \"DELHI\"]}}')");
		}
		// The JSON_V1 prefix makes the provider expand json_data into columns.
		HashMap<String, Object> row = join("JSON_V1 select psx_id, json_data from js").getNextRecordSets().get("T0")
				.get(0);
		assertEquals("ANNA", row.get("NAME"));
		// A one-element array gives the bare value, while several values each get a trailing ^;
		// separator.
		assertEquals("PUNE^;DELHI^;", row.get("CITY"));
	}

	@Test
	public void jsonV2RecordSetsComeBackWholePlainOrDecrypted() throws Exception {
		// recordFromJSON maps table names to arrays of rows, and the second ADDR row has an
		// LCHGTIME that cannot be parsed.
		String json = "{\"recordFromJSON\": {\"DG\": [{\"NAME\": \"ANNA\", \"LCHGTIME\": \"05-01-2024 10:20:30\"}],"
				+ " \"ADDR\": [{\"CITY\": \"PUNE\"}, {\"CITY\": \"GOA\", \"LCHGTIME\": \"yesterday\"}]}}";
		String key = "0123456789abcdef";
		// The provider reads its decryption key from this system property.
		System.setProperty("dataEncryptionKey", key);
		Cipher cipher = Cipher.getInstance("AES");
		// The plain AES transformation is used here, so the provider must decrypt the Base64 text
		// with the same settings.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		// Row 1 carries only plain JSON and row 2 only the encrypted form, and both must yield the
		// same record sets.
		try (PreparedStatement ps = con.prepareStatement("insert into js values (?, ?, ?)")) {
			ps.setInt(1, 1);
			ps.setString(2, json);
			ps.setString(3, null);
			ps.execute();
			ps.setInt(1, 2);
			ps.setString(2, null);
			ps.setString(3, Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8))));
			ps.execute();
		}
		// This marks a lower bound for the reading time given to rows whose LCHGTIME is missing or
		// unparsable.
		long before = System.currentTimeMillis();
		// the record sets join those of the other queries
		VirtualDenormalizer vdn = join("select psx_id, name from dg where psx_id = 1",
				"JSON_V2 select psx_id, json_data, json_encryptdata from js");
		Timestamp given = new Timestamp(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse("05-01-2024 10:20:30").getTime());
		// Keys 1 and 2 arrive in order, and the dg query only matches key 1.
		for (int psxId = 1; psxId <= 2; psxId++) {
			HashMap<String, ArrayList<HashMap<String, Object>>> set = vdn.getNextRecordSets();
			// The three entries are T0 plus the DG and ADDR sets from the JSON; the JSON_V2
			// query's own name T1 does not appear.
			assertEquals(3, set.size());
			assertEquals(psxId == 1 ? 1 : 0, set.get("T0").size());
			assertEquals("ANNA", set.get("DG").get(0).get("NAME"));
			assertEquals(given, set.get("DG").get(0).get("LCHGTIME"));
			// LCHGTIME missing, then unreadable: the time of reading
			List<HashMap<String, Object>> addr = set.get("ADDR");
			// Rows keep their array order.
			assertEquals("GOA", addr.get(1).get("CITY"));
			assertTrue(((Timestamp) addr.get(0).get("LCHGTIME")).getTime() >= before);
			assertTrue(((Timestamp) addr.get(1).get("LCHGTIME")).getTime() >= before);
		}
		assertNull(vdn.getNextRecordSets());
	}
}
