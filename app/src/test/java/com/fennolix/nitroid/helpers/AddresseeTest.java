package com.fennolix.nitroid.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Address lists as the server sends them and as the app stores them: "Name" &lt;email&gt; entries
 * separated by ',' or ';', with commas allowed inside quoted names.
 */
@RunWith(RobolectricTestRunner.class)
public class AddresseeTest
{
    @Test
    public void parsesQuotedNamesBareAddressesAndBareNames()
    {
        ArrayList<Addressee> ads = Addressee.ParseAddresses(
                "\"Doe, John\" <john@corp.example>; Jane Roe <jane@corp.example>, bob@corp.example,  ,Alice");
        assertEquals(4, ads.size());
        assertEquals("Doe, John", ads.get(0).Name);
        assertEquals("john@corp.example", ads.get(0).Email);
        assertEquals("Jane Roe", ads.get(1).Name);
        assertEquals("jane@corp.example", ads.get(1).Email);
        // A bare address is also its own name.
        assertEquals("bob@corp.example", ads.get(2).Name);
        assertEquals("bob@corp.example", ads.get(2).Email);
        // a bare name is kept in Email too, so the server can resolve it
        assertEquals("Alice", ads.get(3).Name);
        assertEquals("Alice", ads.get(3).Email);
        // Null input gives an empty list, not null.
        assertEquals(0, Addressee.ParseAddresses(null).size());
    }

    @Test
    public void canonicalFormRoundTrips()
    {
        // Holds an unquoted name with a comma and a name with escaped quotes; the canonical form
        // must parse back to the same string.
        String canon = Addressee.canonicalizeAddressList("Doe, John <john@corp.example>;bob@corp.example;\"Q \\\"Q\\\"\" <q@x.example>");
        ArrayList<Addressee> again = Addressee.ParseAddresses(canon);
        assertEquals(canon, Addressee.getAddressesAsString(again));
        // An entry whose name is its address formats as the bare address.
        assertEquals("bob@corp.example", again.get(again.size() - 2).getFormattedAddress());
        assertEquals("Q \"Q\"", again.get(again.size() - 1).Name);

        // Canonical form quotes names and separates entries with ", ".
        assertEquals("\"Doe, John\" <john@corp.example>, jane@corp.example",
                Addressee.canonicalizeAddressList("\"Doe, John\" <john@corp.example>;jane@corp.example"));
    }

    @Test
    public void extractsEmailAndNameOfOneEntry()
    {
        // A "mailto:" prefix is dropped from the address.
        Addressee from = new Addressee("\"Jane Roe\" <mailto:jane@corp.example>", null);
        assertEquals("Jane Roe", from.Name);
        assertEquals("jane@corp.example", from.Email);
        assertEquals("jane@corp.example", Addressee.tryExtractEmail("Jane Roe <jane@corp.example>"));
        // Text without an address comes back unchanged.
        assertEquals("not an address", Addressee.tryExtractEmail("not an address"));
        assertEquals("Jane Roe", Addressee.tryExtractName("\"Jane Roe\" <jane@corp.example>"));
        assertEquals("jane@corp.example", Addressee.tryExtractName("jane@corp.example"));
        // Only the "SMTP:" form yields an address; other forms come back as given.
        assertEquals("jane@corp.example", Addressee.getEmailFromX400("SMTP:jane@corp.example"));
        assertEquals("/o=Org/cn=Jane", Addressee.getEmailFromX400("/o=Org/cn=Jane"));
    }

    @Test
    public void validatesEmailAddresses()
    {
        assertTrue(Addressee.IsValidEmail("jane.roe+tag@mail.corp.example"));
        assertFalse(Addressee.IsValidEmail("Jane Roe"));
        // A host without a dot is rejected.
        assertFalse(Addressee.IsValidEmail("jane@localhost"));
        assertFalse(Addressee.IsValidEmail("a@b@c.example"));
        // Null gives false rather than throwing.
        assertFalse(Addressee.IsValidEmail(null));
    }
}
