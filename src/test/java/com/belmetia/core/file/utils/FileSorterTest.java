/*
 * Sorts a delimited text file by named key columns, with the sort split across chunk files, and
 * checks the result end to end. The header line is written back unchanged. Every data field comes
 * back double-quoted, with embedded quotes doubled. The temporary chunk files are removed once the
 * output is written.
 */
package com.belmetia.core.file.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSorterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sortsByEveryKeyColumnAcrossSeveralChunks() throws Exception {
		File in = tmp.newFile("in.csv");
		// The third row holds a quoted value containing doubled quotes, so parsing must unescape
		// it and writing must escape it again.
		Files.write(in.toPath(), "K1,K2,V\nb,2,x\na,9,\"y \"\"q\"\"\"\nb,1,z\na,1,w\n".getBytes());
		File out = new File(tmp.getRoot(), "out.csv");
		// a chunk size of 1 puts every row into a chunk file of its own
		new FileSorter(1, tmp.getRoot().getPath(), new String[] { "K1", "K2" }, ',').sortFile(in.getPath(),
				out.getPath());
		// Rows are ordered by K1 first and then by K2 within equal K1.
		assertEquals(Arrays.asList("K1,K2,V", "\"a\",\"1\",\"w\"", "\"a\",\"9\",\"y \"\"q\"\"\"", "\"b\",\"1\",\"z\"",
				"\"b\",\"2\",\"x\""), Files.readAllLines(out.toPath()));
		// The listing is sorted because File.list gives no fixed order, and it must show that no
		// chunk files remain.
		String[] left = tmp.getRoot().list();
		Arrays.sort(left);
		assertArrayEquals(new String[] { "in.csv", "out.csv" }, left);
	}

	@Test
	public void sortsAFileInPlace() throws Exception {
		// a name without a dot
		File data = tmp.newFile("data");
		Files.write(data.toPath(), "K;V\n2;x\n1;\"a;b\"\n".getBytes());
		// Without an output path, the sorted rows replace the input file's content.
		new FileSorter(1024, tmp.getRoot().getPath(), new String[] { "K" }, ';').sortFile(data.getPath());
		// The semicolon inside the quoted value stays part of that field rather than splitting it.
		assertEquals(Arrays.asList("K;V", "\"1\";\"a;b\"", "\"2\";\"x\""), Files.readAllLines(data.toPath()));
		// Only the rewritten file is left in the folder.
		assertArrayEquals(new String[] { "data" }, tmp.getRoot().list());
	}
}
