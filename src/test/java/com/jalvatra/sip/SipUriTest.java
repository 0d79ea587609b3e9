/*
 * Checks SipUri's parsing of the forms the app meets (full name-addr, bare number, off-net form,
 * cut-off and invalid input), its string forms, its equality and its Parcelable round trip.
 */
package com.jalvatra.sip;

import android.os.Parcel;

import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class SipUriTest {

	@Test
	public void parsesFullFormAndWritesItBack() {
		String full = "\"Alice Smith\" <sip:alice@example.com:5061;lr;transport=tcp>";
		SipUri uri = SipUri.parse(full);
		assertEquals("alice", uri.getUser());
		assertEquals("example.com", uri.getHost());
		assertEquals(5061, uri.getPort());
		assertEquals("Alice Smith", uri.getDisplayName());
		// Params keep their leading semicolon and are written back after the port.
		assertEquals(";lr;transport=tcp", uri.getParams());
		assertEquals(full, uri.getFullUriString());
		assertEquals("alice@example.com", uri.getUriString());
		// The scheme forms drop the port and params; only the display-name form keeps the quoted
		// name.
		assertEquals("sip:alice@example.com", uri.getUriStringWithScheme());
		assertEquals("\"Alice Smith\" <sip:alice@example.com>", uri.getUriStringWithSchemeWithDisplayname());
	}

	@Test
	public void registrationUriGainsDisplayNameOnlyWhenSet() {
		// Built from user, host, port, an empty display name and params; an empty name is written
		// with no quotes or angle brackets.
		SipUri uri = new SipUri("48500100200", "sip.example.com", 5060, "", ";lr;transport=tcp");
		assertEquals("sip:48500100200@sip.example.com:5060;lr;transport=tcp", uri.getFullUriString());
		uri.setDisplayName("Bob");
		assertEquals("\"Bob\" <sip:48500100200@sip.example.com:5060;lr;transport=tcp>", uri.getFullUriString());
	}

	@Test
	public void phoneNumberAndOffNetForms() {
		SipUri number = SipUri.parse("+48500100200");
		assertEquals("+48500100200", number.getUriString());
		assertNull(number.getDisplayName());
		// A bare number, even with a plus, is not external.
		assertFalse(number.isExternal());
		// a display name glued to an unbracketed uri, as the off-net call fix writes it
		SipUri offNet = SipUri.parse("\"48500\"sip:int48500@gw.example.com");
		assertEquals("48500", offNet.getDisplayName());
		assertEquals("int48500", offNet.getUser());
		assertTrue(offNet.isExternal());
	}

	@Test
	public void malformedUris() {
		// no closing '>' (as cut out of a SIP INFO From header)
		SipUri cut = SipUri.parse("\"Carol\" <sip:carol@example.com");
		assertEquals("Carol", cut.getDisplayName());
		assertEquals("carol@example.com", cut.getUriString());
		// Empty and null input give an object that reports itself invalid, not a missing object.
		assertFalse(SipUri.parse("").isValid());
		assertFalse(SipUri.parse(null).isValid());
		// An empty user makes the uri invalid even with a host.
		assertFalse(SipUri.parse("<sip:@example.com>").isValid());
	}

	@Test
	public void equalityIgnoresDisplayNamePortAndParams() {
		// Hosts compare without regard to case, so Example.com equals example.com.
		SipUri a = SipUri.parse("\"A\" <sip:dave@Example.com:5060;transport=tcp>");
		SipUri b = SipUri.parse("sip:dave@example.com");
		assertEquals(a, b);
		// Equal uris must have equal hash codes to work as keys in hash maps.
		assertEquals(a.hashCode(), b.hashCode());
		assertNotEquals(a, SipUri.parse("sip:dave@other.com"));
	}

	@Test
	public void survivesParcel() {
		SipUri uri = SipUri.parse("\"Eve\" <sip:eve@example.com:5070;transport=tls>");
		Parcel parcel = Parcel.obtain();
		uri.writeToParcel(parcel, 0);
		// Writing leaves the position at the end, so it is rewound for the copy to read from the
		// start.
		parcel.setDataPosition(0);
		SipUri copy = SipUri.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals(uri.getFullUriString(), copy.getFullUriString());
	}
}
