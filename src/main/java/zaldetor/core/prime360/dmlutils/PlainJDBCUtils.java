/*
 * Builds named sets of PlainJDBCDML statements from numbered property keys and pushes rows through
 * them. Rows go either per table, where each table's row list goes to the statement under the same
 * key, or as one record sent to every statement. close flushes and closes every statement, so
 * batch mode needs a final close to write the last partial batch.
 */
package zaldetor.core.prime360.dmlutils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlainJDBCUtils {
	/**
	 * The tag at position i uses key table + "." + appender + "insert." + i, so with appender "x."
	 * the first tag T reads T.x.insert.0. Tags without that key are skipped but still advance i,
	 * and the result is keyed by tag in tag order.
	 */
	public static LinkedHashMap<String, PlainJDBCDML> getMyPreparedStatements(Connection con,HashMap<String,String> props,String[] tableTags,String appender) throws Exception {
		LinkedHashMap<String, PlainJDBCDML> retValue = new LinkedHashMap<String, PlainJDBCDML>();
		int i=0;
		for(String table : tableTags) {
			if(props.get(table+"."+appender+"insert."+i) != null) {
				PlainJDBCDML dml = new PlainJDBCDML(con,props,table+"."+appender+"insert."+i);
				retValue.put(table, dml);
			}
			i++;
		}
		return retValue;
	}
	
	/**
	 * Reads appender + "insert.0", "insert.1" and so on until the first missing index, so a gap
	 * ends the scan. Results are keyed by the full property key in index order.
	 */
	public static LinkedHashMap<String, PlainJDBCDML> getMyPreparedStatements(Connection con,HashMap<String,String> props,String appender) throws Exception {
		LinkedHashMap<String, PlainJDBCDML> retValue = new LinkedHashMap<String, PlainJDBCDML>();
		int i=0;
		while(props.containsKey(appender+"insert."+i)) {
			PlainJDBCDML dml = new PlainJDBCDML(con,props,appender+"insert."+i);
			retValue.put(appender+"insert."+i, dml);
			i++;
		}
		return retValue;
	}
	
	private static void setBindValuesAndExecute(ArrayList<HashMap<String, Object>> tableRows, PlainJDBCDML dml, HashMap<String, String> bvLookupMessageLevel) throws Exception{
		// A table whose key has no statement in dmls gets null here, and its rows are skipped.
		if(dml != null) {
			for(HashMap<String, Object> row : tableRows) {
				dml.setBindValuesAndExecute(row,bvLookupMessageLevel);
			}
		}
	}
	
	public static void setBindValuesAndExecute(HashMap<String, PlainJDBCDML> dmls, HashMap<String, ArrayList<HashMap<String, Object>>> allTableRows, HashMap<String, String> bvLookupMessageLevel) throws Exception{
		for(Map.Entry<String, ArrayList<HashMap<String, Object>>> tableRows : allTableRows.entrySet()) {
			setBindValuesAndExecute(tableRows.getValue(),dmls.get(tableRows.getKey()),bvLookupMessageLevel);
		}
	}
	
	private static void setBindValuesAndAddBatch(ArrayList<HashMap<String, Object>> tableRows, PlainJDBCDML dml, HashMap<String, String> bvLookupMessageLevel) throws Exception{
		if(dml != null) {
			for(HashMap<String, Object> row : tableRows) {
				dml.setBindValuesAndAddBatch(row, bvLookupMessageLevel);
			}
		}
	}
	
	public static void setBindValuesAndAddBatch(HashMap<String, PlainJDBCDML> dmls, HashMap<String, ArrayList<HashMap<String, Object>>> allTableRows, HashMap<String, String> bvLookupMessageLevel) throws Exception{
		for(Map.Entry<String, ArrayList<HashMap<String, Object>>> tableRows : allTableRows.entrySet()) {
			setBindValuesAndAddBatch(tableRows.getValue(),dmls.get(tableRows.getKey()),bvLookupMessageLevel);
		}
	}
	
	public static void close(HashMap<String, PlainJDBCDML> dmls) throws Exception{
		for(Map.Entry<String, PlainJDBCDML> dml : dmls.entrySet()) {
			dml.getValue().close();
		}
	}
    public static void setBindValuesAndExecuteDMLs(HashMap<String, PlainJDBCDML> dmls, HashMap<String,Object> record, HashMap<String, String> bvLookupMessageLevel) throws Exception {
        for(Map.Entry<String, PlainJDBCDML> entry : dmls.entrySet()) {
        	entry.getValue().setBindValuesAndExecute(record,bvLookupMessageLevel);
        }
    }
    
    /**
     * Each statement runs once and is then closed, so this map of statements cannot be used again
     * afterwards.
     */
    public static void setBindValuesExecuteAndCloseDMLs(HashMap<String, PlainJDBCDML> dmls, HashMap<String,Object> record, HashMap<String, String> bvLookupMessageLevel) throws Exception {
        for(Map.Entry<String, PlainJDBCDML> entry : dmls.entrySet()) {
        	entry.getValue().setBindValuesExecuteAndClose(record,bvLookupMessageLevel);
        }
    }
    
    /**
     * The same record is queued on every statement, and each one flushes on its own when its own
     * counter reaches its batchSize.
     */
    public static void setBindValuesAndAddBatchDMLs(HashMap<String, PlainJDBCDML> dmls, HashMap<String,Object> record, HashMap<String, String> bvLookupMessageLevel) throws Exception {
        for(Map.Entry<String, PlainJDBCDML> entry : dmls.entrySet()) {
        	entry.getValue().setBindValuesAndAddBatch(record,bvLookupMessageLevel);
        }
    }
}
