/*
 * Drives file-backed data providers through VirtualDenormalizer. Each CSV acts as one table whose
 * rows are grouped by a key column. Keys are shared out among workers. Each getNextRecordSets call
 * returns one key's rows from every table, and null once this worker's keys run out. A SQL select
 * given instead of a path is read from the table's CSV under a Data folder in the working
 * directory.
 */
package com.belmetia.core.join.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileVDNDataProviderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the content to a file in the folder and returns its path, ready for the provider's
	 * path array.
	 */
	private String csv(File folder, String name, String content) throws Exception {
		File file = new File(folder, name);
		Files.write(file.toPath(), content.getBytes());
		return file.getPath();
	}

	@Test
	public void joinsTheKeysOfOneWorker() throws Exception {
		// the character sums of "2" and "7" (50, 55) fall to worker 0 of 5, that of "1" (49) to worker 4
		String dg = csv(tmp.getRoot(), "dg.csv", "PSX_ID,NAME\n7,RAVI\n1,MEERA\n2,ANNA\n");
		// Key 2 appears twice here, so its group must hold both rows in file order.
		String addr = csv(tmp.getRoot(), "addr.csv", "PSX_ID,CITY\n2,PUNE\n1,AGRA\n2,DELHI\n");
		// This is worker 0 of 5, with a lower-case key name against the upper-case header, sorting
		// on, and 1000 as the event time.
		VirtualDenormalizer vdn = new VirtualDenormalizer(VDNDataProvider.getFileVDNDataProviders(0, 5,
				new String[] { dg, addr }, "psx_id", 200, true, new String[] { "DG", "ADDR" }, null, 1000L));

		// Key 1 belongs to another worker, so the first set is key 2.
		HashMap<String, ArrayList<HashMap<String, Object>>> set = vdn.getNextRecordSets();
		assertEquals("ANNA", set.get("DG").get(0).get("NAME"));
		HashMap<String, Object> pune = set.get("ADDR").get(0);
		assertEquals("PUNE", pune.get("CITY"));
		assertEquals("DELHI", set.get("ADDR").get(1).get("CITY"));
		// The added metadata columns are strings, while LCHGTIME is a Timestamp taken from the
		// event time because the file has no such column.
		assertEquals("2", pune.get("PSXKEYCOLUMNNAME"));
		assertEquals(new Timestamp(1000L), pune.get("LCHGTIME"));
		assertEquals("I_OR_U", pune.get("DUIFLAG"));
		assertEquals("3", pune.get("LINENUMBER"));
		assertEquals("0", pune.get("ERRORCOUNT_TILL_NOW"));

		set = vdn.getNextRecordSets();
		assertEquals("RAVI", set.get("DG").get(0).get("NAME"));
		// A table without rows for the key still gets an entry, as an empty list.
		assertTrue(set.get("ADDR").isEmpty());
		assertNull(vdn.getNextRecordSets());
	}

	@Test
	public void selectQueryReadsTheTablesCsvUnderData() throws Exception {
		// The Data folder is relative to the working directory, not the temporary folder, so it is
		// created here.
		File data = new File("Data");
		data.mkdirs();
		// The second row leaves LCHGTIME blank.
		String file = csv(data, "fvdn_test_t.csv", "PSX_ID,DUIFLAG,LCHGTIME\n2,D,05-01-2024 10:20:30\n3,D,\n");
		try {
			// A single worker takes every key, and the last array supplies the row distinguisher
			// column names.
			VDNDataProvider provider = VDNDataProvider.getFileVDNDataProviders(0, 1,
					new String[] { "select * from fvdn_test_t where psx_id > 0" }, "PSX_ID", 200, true,
					new String[] { "T" }, new String[] { "ROWID" }, 0L)[0];
			HashMap<String, Object> row = provider.getNextRecord();
			assertEquals("D", row.get("DUIFLAG"));
			// LCHGTIME text is parsed with the pattern dd-MM-yyyy HH:mm:ss in the default time
			// zone.
			assertEquals(new Timestamp(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse("05-01-2024 10:20:30").getTime()),
					row.get("LCHGTIME"));
			assertEquals("ROWID", provider.getRowDistinguisherColumnName());
			// a blank LCHGTIME is the event time
			assertEquals(new Timestamp(0L), provider.getNextRecord().get("LCHGTIME"));
		} finally {
			// The file lies outside the temporary folder, so it is deleted by hand even when an
			// assertion fails.
			new File(file).delete();
		}
	}
}
