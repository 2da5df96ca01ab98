/*
 * Round-trips an EventBean through JSON and checks how its comma-separated variant lists become
 * column arrays.
 */
package zaldetor.core.prime360adapters.jdbcadapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EventBeanTest {

	@Test
	public void jsonRoundTripAndVariantLists() {
		EventBean event = new EventBean();
		event.setProcessType("BULK");
		event.getParamMap().put("filter", "a<b & c");
		event.setAddVariantColumnList("NAME,CITY");
		event.setRemoveVariantList("");
		String json = event.toJson();
		// Characters such as < and & appear literally in the JSON rather than escaped.
		assertTrue(json.contains("a<b & c"));
		EventBean back = EventBean.fromJson(json);
		assertEquals("BULK", back.getProcessType());
		assertEquals("a<b & c", back.getParamMap().get("filter"));
		assertArrayEquals(new String[] { "NAME", "CITY" }, back.getAddVariantColumns());
		// An empty list gives an empty array.
		assertArrayEquals(new String[0], back.getRemoveVariantColumns());
		// A list never set gives an empty array as well.
		assertArrayEquals(new String[0], back.getReplaceVariantsColumns());
	}
}
