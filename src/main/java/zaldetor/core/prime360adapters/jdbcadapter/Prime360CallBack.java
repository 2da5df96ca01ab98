/*
 * Hook that receives a DataSource together with an EventBean and a RequestBean.
 */
package zaldetor.core.prime360adapters.jdbcadapter;

import javax.sql.DataSource;

public interface Prime360CallBack {

		public void callBack(DataSource ds, EventBean eb, RequestBean rb) throws Exception;

}
