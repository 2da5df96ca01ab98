/*
 * Serves rows from an int array stored by column: element[i] is column i, and each call returns
 * the next row index as a map of ELEMENT_i entries plus KEYCOL taken from the key column. Columns
 * shorter than the current row are left out of that row. Example: {{1,2},{7,8,9}} with key column
 * 1 yields {1, 7, key 7}, then {2, 8, key 8}, then null, because the row count is the length of
 * element[0].
 */
package com.belmetia.core.join.util;

import java.util.HashMap;
import java.util.logging.Logger;

public class InMemoryArrayVDNDataProvider implements VDNDataProvider {
	private static Logger logger = Logger.getLogger(InMemoryArrayVDNDataProvider.class.getName());
    int[][] element;
    int position = 0;
    String tableName;
    int keyColPosition=-1;
	public InMemoryArrayVDNDataProvider(
			String tableName,int[][] element,int keyColPosition) throws Exception {
	     this.element=element;
	     this.tableName=tableName;
	     this.keyColPosition=keyColPosition;
	}
	@Override
	public HashMap<String, Object> getNextRecord() throws Exception {
		
      if(element.length>0&& position<element[0].length) {
    	  HashMap<String, Object> row=new HashMap<String, Object>();
          for(int i=0; i< element.length;i++) {
        	  if(element[i].length>position)
    			row.put("ELEMENT_"+i, element[i][position]);
    		}
    		row.put("KEYCOL", element[keyColPosition][position]);
    		position++;
    		return row;
      } 
		return null;
	}

	@Override
	public String getDataInformation() {
		return "InMemory";
	}

	@Override
	public String getKeyColumnNameUpper() {
		return "KEYCOL";
	}

	@Override
	public String getTableNameOrAliasName() {
		return tableName;
	}

	@Override
	public String getRowDistinguisherColumnName() {
		return "ELEMENT";
	}

}
