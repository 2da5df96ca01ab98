/*
 * Wraps one prepared DML statement read from a properties map and binds each call's values by name
 * from two lookup maps. Rows either execute at once or join a batch that flushes every batchSize
 * rows, and close flushes the rest. Commits happen only when auto-commit is off.
 */
package zaldetor.core.prime360.dmlutils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

public class PlainJDBCDML {
	PreparedStatement ps;
	String DMLSQL;
	String[] bindValues;
	Connection con;
	int batchSize;
	int cntr = 0;

	/**
	 * The SQL comes from key appender, bind names from appender.bindValues as a comma list, and
	 * the batch size from appender.batchSize, defaulting to 10.
	 */
	public PlainJDBCDML(Connection con,HashMap<String,String> props,String appender) throws Exception {
		DMLSQL = props.get(appender);
		this.ps = con.prepareStatement(DMLSQL);
		bindValues = (props.get(appender + ".bindValues") != null ? props.get(appender + ".bindValues").split(",") : new String[0]);
		this.con = con;
		batchSize = (props.get(appender + ".batchSize") != null ? Integer.parseInt(props.get(appender + ".batchSize")) : 10);
	}

	/**
	 * Parameter i+1 gets the value named bindValues[i]: a non-null message-level value wins,
	 * otherwise the runtime row's value is bound, which may be null.
	 */
	private void setBindValues(HashMap<String, Object> bvLookupRuntime, HashMap<String, String> bvLookupMessageLevel) throws Exception{
		for(int i=0;i<bindValues.length;i++){
			if(bvLookupMessageLevel.get(bindValues[i]) != null) {
				ps.setObject(i+1, bvLookupMessageLevel.get(bindValues[i]));
			} else {
				ps.setObject(i+1, bvLookupRuntime.get(bindValues[i]));
			}
		}
	}
	
	public void setBindValuesAndAddBatch(HashMap<String, Object> bvLookupRuntime, HashMap<String, String> bvLookupMessageLevel) throws Exception{
		setBindValues(bvLookupRuntime,bvLookupMessageLevel);
		ps.addBatch();
		cntr++;
		// With batchSize 10, rows 10, 20 and so on trigger executeBatch, and later rows wait for
		// close; a batchSize of 0 makes this modulo throw ArithmeticException.
		if(cntr%batchSize == 0) {
			ps.executeBatch();
			if(!con.getAutoCommit()){
				con.commit();
			}
		}
	}
	
	public void setBindValuesAndExecute(HashMap<String, Object> bvLookupRuntime, HashMap<String, String> bvLookupMessageLevel) throws Exception{
		setBindValues(bvLookupRuntime,bvLookupMessageLevel);
		ps.execute();
		if(!con.getAutoCommit()){
			con.commit();
		}
	}
	
	public void setBindValuesExecuteAndClose(HashMap<String, Object> bvLookupRuntime, HashMap<String, String> bvLookupMessageLevel) throws Exception{
		setBindValues(bvLookupRuntime,bvLookupMessageLevel);
		ps.execute();
		if(!con.getAutoCommit()){
			con.commit();
		}
		close();
	}

	public void close() throws Exception{
		ps.executeBatch();
		if(!con.getAutoCommit()){
			con.commit();
		}
		ps.close();
	}
}
