/*
 * Joins in-memory int tables. Each table is an array of columns, and row i is built from the i-th
 * element of every column. That row is exposed as ELEMENT_<column index> and grouped on the column
 * chosen for its table.
 */
package com.belmetia.core.join.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class InMemoryArrayVDNDataProviderTest {

	@Test
	public void joinsColumnArraysOnTheirKeyColumn() throws Exception {
		HashMap<String, int[][]> parameters = new HashMap<String, int[][]>();
		// The rows of A are (1,10), (1,11) and (3,30), keyed on column 0.
		parameters.put("A", new int[][] { { 1, 1, 3 }, { 10, 11, 30 } });
		// B has the single row (20,3), keyed on column 1, which gives key 3.
		parameters.put("B", new int[][] { { 20 }, { 3 } });
		HashMap<String, Integer> keyColumns = new HashMap<String, Integer>();
		keyColumns.put("A", 0);
		keyColumns.put("B", 1);
		VirtualDenormalizer vdn = new VirtualDenormalizer(
				VDNDataProvider.getInMemoryDataProvider(parameters, keyColumns));

		// Key 1 comes first: both A rows are present and B is an empty list.
		HashMap<String, ArrayList<HashMap<String, Object>>> set = vdn.getNextRecordSets();
		assertEquals(2, set.get("A").size());
		assertEquals(11, set.get("A").get(1).get("ELEMENT_1"));
		assertTrue(set.get("B").isEmpty());
		set = vdn.getNextRecordSets();
		// Key 3 joins A's last row with B's only row, and the values come back as Integers.
		assertEquals(30, set.get("A").get(0).get("ELEMENT_1"));
		assertEquals(20, set.get("B").get(0).get("ELEMENT_0"));
		assertNull(vdn.getNextRecordSets());
	}
}
