/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package zaldetor.core.prime360adapters.jdbcadapter;

public class RequestBean {
}
