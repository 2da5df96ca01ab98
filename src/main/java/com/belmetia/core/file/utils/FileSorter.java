/*
 * Sorts a delimited text file that has a header row, using an external merge sort so that files
 * larger than memory can be ordered. Records are read as maps from header name to value and
 * buffered until their character count reaches a limit. Each full buffer is then sorted and
 * written to a temporary chunk file. The open chunk files are merged by repeatedly taking the
 * smallest current record. One comparator over record maps serves both the chunk sort and the
 * merge, and sortFile runs the steps in order: split, merge, close readers, delete chunk files.
 */
package com.belmetia.core.file.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class FileSorter {

	private static Logger logger = Logger.getLogger(FileSorter.class.getName());
	/**
	 * Orders records given as maps from column name to value; it sorts each chunk and also picks
	 * the next record during the merge.
	 */
	private final Comparator<Map<String, String>> sorter;
	/**
	 * Approximate chunk limit in characters, not bytes: each record counts the lengths of its
	 * values plus one.
	 */
	private long maxChunkSize;
	private String tempDirectory = "";
	private String lineSeparator = System.lineSeparator();
	private char delimiter;

	public FileSorter(final Comparator<Map<String, String>> sorter, long maxChunkSize, String tempDirectory,
			char delimiter) {
		this.sorter = sorter;
		this.maxChunkSize = maxChunkSize;
		this.tempDirectory = tempDirectory;
		this.delimiter = delimiter;
	}

	public FileSorter(final long maxChunkSize, final String tempDirectory, final String[] keyColumn,
			final char delimiter) {
		// Compares the key columns in order as strings and stops at the first that differs, so
		// ordering is lexicographic: "10" sorts before "9". With no key columns every pair
		// compares equal.
		this((o1, o2) -> {
			int retValue = 0;
			for (int i = 0; i < keyColumn.length; i++) {
				retValue = o1.get(keyColumn[i]).compareTo(o2.get(keyColumn[i]));
				if (retValue != 0) {
					break;
				}
			}
			return retValue;
		}, maxChunkSize, tempDirectory, delimiter);
	}

	/**
	 * Sorts in place: it writes to filepath + "_Res.txt", deletes the input, then renames the
	 * result to the input's name.
	 */
	public void sortFile(String filepath) throws Exception {
		sortFile(filepath, filepath + "_Res.txt");
		File f = new File(filepath);
		try {
			f.delete();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		f = new File(filepath + "_Res.txt");
		f.renameTo(new File(filepath));
	}

	public void sortFile(String fileName, String outFileName) throws Exception {
		List<Reader> readersToClose = new ArrayList<Reader>();
		List<String> fileNamesToDelete = new ArrayList<String>();
		Map<String, Integer> headerMap = new LinkedHashMap<String, Integer>();
		List<Iterator<CSVRecord>> sortedChunks = splitIntoSortedChunks(fileName, readersToClose, headerMap,
				fileNamesToDelete);
		mergeChunks(sortedChunks, outFileName, headerMap);
		// Readers are closed only after the merge, because the chunk iterators read from them
		// lazily; chunk files are deleted only after their readers are closed.
		readersToClose.stream().forEach(x -> {
			try {
				x.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		fileNamesToDelete.stream().forEach(x -> {
			File file = new File(x);
			file.delete();
		});
	}

	private List<Iterator<CSVRecord>> splitIntoSortedChunks(String fileName, List<Reader> readersToClose,
			Map<String, Integer> headerMap, List<String> fileNamesToDelete) throws IOException {
		List<Iterator<CSVRecord>> outputs = new ArrayList<>();
		List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
		Reader in = new FileReader(Paths.get(fileName).toFile());
		// withHeader() with no names takes the first line as the header, so header names become
		// the keys of each record map.
		CSVParser parser = CSVFormat.DEFAULT.withDelimiter(delimiter).withHeader().parse(in);
		headerMap.putAll(parser.getHeaderMap());
		Iterator<CSVRecord> itr = parser.iterator();
		int errorCount = 0;
		AtomicInteger lineNum = new AtomicInteger();
		long currChunkSize = 0;
		while (true) {
			CSVRecord record = null;
			try {
				try {
					if (!itr.hasNext()) {
						break;
					}
					lineNum.getAndIncrement();
					record = itr.next();
				} catch (Exception e) {
					errorCount++;
					e.printStackTrace();
					lineNum.getAndIncrement();
					continue;
				}
				Map<String, String> myRecord = record.toMap();
				lines.add(myRecord);
				int size = 0;
				for (Map.Entry<String, String> entry : myRecord.entrySet()) {
					size = size + ((entry.getValue() != null) ? entry.getValue().length() : 0);
				}
				// Example: values "ab" and "cde" add 5 + 1 = 6 to the running size; once it
				// reaches maxChunkSize, the buffered lines become a chunk and the count restarts.
				currChunkSize = currChunkSize + size + 1;
				if (currChunkSize >= maxChunkSize) {
					currChunkSize = 0;
					sortAndWriteOutIntoNewChunkFile(parser.getHeaderMap(), lines, outputs, readersToClose,
							fileNamesToDelete);
				}
				if (lineNum.get() % 1000 == 0) {
					System.out.println(
							String.format("Read %d number of records in %s file", lineNum.get(), fileName));
				}
			} catch (Exception e) {
				// Processing of a parsed record failed; show it and move on
				if (record != null) {
					try {
						System.out.println(record.toMap());
					} catch (Exception e1) {
						errorCount++;
						e1.printStackTrace();
					}
				}
			}
		}
		// Writes the remainder as the last chunk; an input with no records yields no chunks.
		if (lines.size() > 0) {
			sortAndWriteOutIntoNewChunkFile(parser.getHeaderMap(), lines, outputs, readersToClose, fileNamesToDelete);
		}
		in.close();
		return outputs;
	}

	private void sortAndWriteOutIntoNewChunkFile(Map<String, Integer> headerMap, List<Map<String, String>> lines,
			List<Iterator<CSVRecord>> outputs, List<Reader> readersToClose, List<String> fileNamesToDelete)
			throws IOException {
		// Each chunk goes to a new, uniquely named temp file in tempDirectory.
		File file = File.createTempFile("temp", "", new File(tempDirectory));
		String fileName = file.getPath();
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
			writer.write(headerMap.keySet().stream().collect(Collectors.joining(delimiter + "")));
			writer.write(lineSeparator);
			Collections.sort(lines, sorter);
			for (Map<String, String> myRecord : lines) {
				// Every value is wrapped in double quotes with inner quotes doubled, so values
				// containing the delimiter or quotes read back intact.
				writer.write(headerMap.keySet().stream()
						.map(x -> "\"" + myRecord.get(x).replaceAll("\"", "\"\"") + "\"")
						.collect(Collectors.joining(delimiter + "")));
				writer.write(lineSeparator);
			}
			writer.flush();
			// Clearing the shared list lets the caller reuse it for the next chunk.
			lines.clear();
			Reader r = new FileReader(file);
			// The chunk is reopened with its first line as header, and its iterator, reader and
			// file name are recorded for the merge and for later cleanup.
			outputs.add(CSVFormat.DEFAULT.withHeader().withDelimiter(delimiter).parse(r).iterator());
			readersToClose.add(r);
			fileNamesToDelete.add(fileName);
		}
	}

	/**
	 * Orders chunk heads with the same comparator that sorted the chunks.
	 */
	private class FileLineNPointerComparator implements Comparator<FileLineNPointer> {

		@Override
		public int compare(FileLineNPointer o1, FileLineNPointer o2) {
			return sorter.compare(o1.line, o2.line);
		}

	}

	/**
	 * Pairs a chunk's current head record with the iterator that supplies the rest of that chunk.
	 */
	private class FileLineNPointer {
		Map<String, Integer> headerMap;
		Map<String, String> line;
		Iterator<CSVRecord> pointer;

		public String getLineString() {
			return headerMap.keySet().stream().map(x -> "\"" + line.get(x).replaceAll("\"", "\"\"") + "\"")
					.collect(Collectors.joining(delimiter + ""));
		}
		public String getHeaderString() {
			return headerMap.keySet().stream().collect(Collectors.joining(delimiter + ""));
		}

		public FileLineNPointer(Map<String, String> line, Iterator<CSVRecord> pointer,
				Map<String, Integer> headerMap) {
			super();
			this.line = line;
			this.pointer = pointer;
			this.headerMap = headerMap;
		}

	}

	/**
	 * Performs a k-way merge by keeping each chunk's head record in a list sorted so that the
	 * smallest comes first. It writes that record, then advances its chunk or drops the chunk when
	 * exhausted, and re-sorts the list. Because each chunk is sorted, the output is sorted. The
	 * header is written once, before the first record, and with no chunks the output file is
	 * created empty.
	 */
	public void mergeChunks(final List<Iterator<CSVRecord>> outputs, String outFileName,
			Map<String, Integer> headerMap) throws IOException {
		try (FileWriter fw = new FileWriter(Paths.get(outFileName).toFile());
				BufferedWriter writer = new BufferedWriter(fw)) {
			boolean headerWritten = false;
			List<FileLineNPointer> lineNPointers = new ArrayList<FileLineNPointer>();
			for (int i = 0; i < outputs.size(); i++) {
				if (outputs.get(i).hasNext()) {
					lineNPointers.add(new FileLineNPointer(outputs.get(i).next().toMap(), outputs.get(i), headerMap));
				}
			}
			int lines = 0;
			lineNPointers.sort(new FileLineNPointerComparator());
			while (lineNPointers.size() > 0) {
				FileLineNPointer l = lineNPointers.get(0);
				if (!headerWritten) {
					writer.write(l.getHeaderString() + lineSeparator);
					headerWritten = true;
				}
				writer.write(l.getLineString() + lineSeparator);
				if (l.pointer.hasNext()) {
					l.line = l.pointer.next().toMap();
				} else {
					lineNPointers.remove(0);
				}
				lineNPointers.sort(new FileLineNPointerComparator());
				lines++;
				if (lines % 10000 == 0) {
					// Progress is printed and the buffer flushed every 10,000 records.
					System.out.printf("Sorted %d lines\r\n", lines);
					writer.flush();
				}
			}
		}
	}

	/**
	 * Sorts one file in place by a single key column, with a comma delimiter and a chunk limit of
	 * 50 * 1024 * 1024 characters.
	 */
	public static void main(String[] args) throws Exception {
		FileSorter fs = new FileSorter(50 * 1024 * 1024, "E:\\FB\\RNR_Data\\data\\", new String[] {"SOD"}, ',');
		fs.sortFile("E:\\FB\\RNR_Data\\data\\test.txt");
	}
}
