/*
 * Supplies rows from a comma-separated file to one worker, one map per call. The constructor first
 * sorts the file in place by the upper-cased key column, with chunk files in the working
 * directory, then opens it with its first line as header. getNextRecord skips rows whose key
 * belongs to another worker and adds timestamp, flag, key and counter fields to the row it
 * returns. At end of file it closes the reader and returns null.
 */
package com.belmetia.core.join.util;

import com.belmetia.core.file.utils.FileSorter;

import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class FileVDNDataProvider implements VDNDataProvider {
	private static Logger logger = Logger.getLogger(FileVDNDataProvider.class.getName());
	private String keyColumnName;
	private Reader in;
	Iterator<CSVRecord> itr;
	String fileName;
	int workerNumber;
	int totalWorkers=0;
	String tableNameOrAliasName;
	private String rowDistinguisherColumnName;
	private long eventTime;
	private long errorCount=0;
	/**
	 * Starts at 1 for the header line, so the first data record is numbered 2; records skipped for
	 * other workers and failed parses are also counted.
	 */
	private long lineNum  = 1;

	public FileVDNDataProvider(String fileName, String keyColumnName, int workerNumber, int totalWorkers, String tableNameOrAliasName, String rowDistinguisherColumnName,long eventTime) throws Exception{
		this.keyColumnName = keyColumnName.toUpperCase();
		FileSorter fs = new FileSorter(50*1024*1024, System.getProperty("user.dir"), new String[]{ this.keyColumnName },',');
		fs.sortFile(fileName);
		this.fileName=fileName;
		in = new FileReader(Paths.get(fileName).toFile());
	    CSVParser csvParser = CSVFormat.DEFAULT.withHeader().parse(in);
	    itr = csvParser.iterator();
	    this.workerNumber=workerNumber;
	    logger.info("Reading the file:"+fileName+" by the worker:"+workerNumber);
	    this.totalWorkers=totalWorkers;
		this.tableNameOrAliasName = tableNameOrAliasName;
		this.rowDistinguisherColumnName = (rowDistinguisherColumnName==null)?"DEFAULT":rowDistinguisherColumnName;
		this.eventTime= eventTime;
	}

	@Override
	public HashMap<String, Object> getNextRecord() throws Exception {
		HashMap<String, Object> retValue = null;
		CSVRecord record= null;
		while (true) {
			try {
				while (true) {
					try {
						if (!itr.hasNext()) {
							record=null;
							in.close();
							break;
						}
						record = itr.next();
						lineNum++;
					} catch (Exception e) {
						errorCount++;
						e.printStackTrace();
						lineNum++;
						continue;
					}

					// Pick only the records whose key hashes to this worker
					char[] keyValue= record.get(keyColumnName).toUpperCase().toCharArray();
					// The key hash is the sum of the upper-cased key's character codes, so equal
					// keys always go to the same worker. Example: "AB" gives 65 + 66 = 131, and
					// with 4 workers 131 % 4 = 3, so only worker 3 returns it.
					long keyHash=0;
					for(int i=0;i<keyValue.length;i++) {
						keyHash+=keyValue[i];
					}
					if(keyHash%(totalWorkers)!=workerNumber) {
					continue;
					}
					break;
				}
			} catch (Exception e) {
				if (record != null) {
					try {
						System.out.println(record.toMap());
					} catch (Exception e1) {
						errorCount++;
						e1.printStackTrace();
					}
				}
				continue;
			}
			break;
		}
		if (record != null) {
			retValue = new HashMap<String, Object>(record.toMap());
			// A missing or empty LCHGTIME becomes the event time; otherwise it must be in
			// dd-MM-yyyy HH:mm:ss form, and a parse failure propagates to the caller.
			if(retValue.get("LCHGTIME")==null || "".equals(retValue.get("LCHGTIME"))) {
				retValue.put("LCHGTIME",new Timestamp(eventTime));
			}
			else {
				String lchg = retValue.get("LCHGTIME").toString();
				DateFormat formatter;
				formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				Date date = formatter.parse(lchg); 
				retValue.put("LCHGTIME",new Timestamp(date.getTime()));				
			}
			if(retValue.get("DUIFLAG")==null) {
				retValue.put("DUIFLAG", "I_OR_U");
			}
			retValue.put(VDNDataProvider.keyColumnNameGenerated, retValue.get(keyColumnName));
			retValue.put("LINENUMBER",lineNum+"");
			retValue.put("ERRORCOUNT_TILL_NOW",errorCount+"");
		}
		return retValue;
	}

	@Override
	public String getDataInformation() {
		return fileName;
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
