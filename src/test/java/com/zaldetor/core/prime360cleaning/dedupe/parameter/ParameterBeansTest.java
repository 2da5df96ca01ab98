/*
 * Exercises the address, email and phone parameter beans. doHashPreparation normalizes their
 * values. toJson and fromJson round-trip them. An empty primary value makes a bean serialize as
 * the reference "0", which reads back as a null bean.
 */
package com.zaldetor.core.prime360cleaning.dedupe.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.ArrayList;

import org.junit.Test;

public class ParameterBeansTest {

	@Test
	public void addressRoundTripKeepsEverySlot() {
		// The null type slot falls back to ENGINEDEFAULTTYPE.
		AddressBean address = new AddressBean("12-3-45/678 a", "S1", "H~1", "FP1", "FL1", "LV1", "RT1", "PUNE",
				"MH", "411001", null, "MG ROAD", "IN");
		// In the address, dashes, spaces and the lower-case letter are dropped while the slash
		// stays, and the house number loses its tilde and gains a leading bracket.
		address.doHashPreparation();
		String json = address.toJson();
		AddressBean back = AddressBean.fromJson(json);
		// Serializing the parsed bean reproduces the same text.
		assertEquals(json, back.toJson());
		assertEquals("12345/678", back.getADR());
		assertEquals("ENGINEDEFAULTTYPE", back.getAT());
		assertEquals(Arrays.asList("[H1"), back.getHNO());
		assertEquals(Arrays.asList("S1"), back.getSNO());
		assertEquals(Arrays.asList("MH"), back.getST());
		assertEquals(Arrays.asList("MG ROAD"), back.getSTRT());
		assertEquals("PUNE", back.getFirstCity());
	}

	@Test
	public void addersAndTheMapForJF() {
		AddressBean address = new AddressBean("1 MAIN", null, null, null, null, null, null, "PUNE", "MH", null,
				null, null, null);
		address.addSNO("S1", false);
		address.addSNO("S2", false);
		// A repeated value is not added twice.
		address.addSNO("S1", false);
		address.addHNO("H1", true);
		address.addDC("GOA", false);
		address.addDC("PUNE", false);
		// The city given to the constructor already holds the first slot, so adding it again is
		// skipped and new cities are appended after it.
		address.addDC("UN", false);
		address.addPIN("411001", true);
		assertEquals(Arrays.asList("S1", "S2"), address.getSNO());
		assertEquals(Arrays.asList("[H1"), address.getHNO());
		assertEquals(Arrays.asList("PUNE", "GOA", "UN"), address.getDC());
		assertEquals("411001", address.getFirstPin());

		HashMap<String, ArrayList<String>> map = address.getMapForJFPurpose();
		// The map has 11 keys and leaves out ST even though a state was given.
		assertEquals(11, map.size());
		assertEquals(Arrays.asList("S1", "S2"), map.get("SNO"));
		assertFalse(map.containsKey("ST"));
		assertTrue(AddressBean.amIAnAssociationParameter("STRT"));
		assertFalse(AddressBean.amIAnAssociationParameter("NAME"));
	}

	@Test
	public void emptyPrimaryValuesAreTheReferenceZero() {
		// An empty address makes the whole bean serialize as "0", despite the street number.
		assertEquals("0", new AddressBean("", "S1", null, null, null, null, null, null, null, null, null, null, null)
				.toJson());
		assertTrue(AddressBean.fromJson("0").amINull());
		assertEquals("0", new EmailBean(null, "HOME").toJson());
		assertTrue(EmailBean.fromJson("0").amINull());
		// A blank phone number counts as empty too.
		assertEquals("0", new PhoneBean("91", "20", " ", null, null).toJson());
		assertTrue(PhoneBean.fromJson("0").amINull());
	}

	@Test
	public void emailAndPhoneRoundTrips() {
		EmailBean email = new EmailBean(" A;B@MAIL.EXAMPLE ", null);
		email.doHashPreparation();
		email = EmailBean.fromJson(email.toJson());
		// Doing hash preparation trimmed the spaces, dropped the semicolon and replaced @ with a
		// slash.
		assertEquals("AB/MAIL.EXAMPLE", email.getEMAILID());
		assertEquals("ENGINEDEFAULTTYPE", email.getEMAILTYPE());

		PhoneBean phone = new PhoneBean("", "20", "90000%12345", "NC", null);
		phone.doHashPreparation();
		phone = PhoneBean.fromJson(phone.toJson());
		// The empty country code became 0 and the percent sign was removed; fields are joined by
		// tildes and end with one.
		assertEquals("0~20~9000012345~NC~ENGINEDEFAULTTYPE~", phone.toJson());
	}
}
