package com.lanretro.digest;

import java.util.HashSet;
import java.util.Set;

import org.symbouncycastle.asn1.x500.AttributeTypeAndValue;
import org.symbouncycastle.asn1.x500.RDN;
import org.symbouncycastle.asn1.x500.X500Name;
import org.symbouncycastle.asn1.x500.style.BCStyle;

/**
 * Provides an API for building a distinguished name.  Can also read a
 * distinguished name and compare it to partials.
 * 
 */
public final class DistinguishedNameBuilder
{
	X500Name name = null;

	/** 
	 * Constructor.
	 */
	public DistinguishedNameBuilder() 
	{ 
		name = null; 
	}
	public DistinguishedNameBuilder(X500Name in) 
	{ 
		replaceName(in);
	}

	/**
	 * Flattens a name into "type=value" strings, so containment ignores RDN order and grouping and
	 * repeated attributes count once. A null name gives an empty set.
	 */
	private static Set toAttributeSet(X500Name in) 
	{
		Set out = new HashSet();
		if(in != null)
		{			
			RDN[] rdn = in.getRDNs();
			int len = rdn.length;
			for(int i = 0; i < len; ++i)
			{
				AttributeTypeAndValue[] aaTV = rdn[i].getTypesAndValues();
				for(AttributeTypeAndValue tv: aaTV)
				{
					out.add(tv.getType() + "=" + tv.getValue());
				}
			}
		}
		return out;
	}
	/**
	 * The name is rebuilt from a copied array that is one longer. The new RDN always goes last, so
	 * the order of the add calls sets the RDN order.
	 */
	private void appendRdn(RDN rdn)
	{
		RDN[] out;
		if(this.name != null)
		{
			RDN[] rdn0 = this.name.getRDNs();
			out = new RDN[rdn0.length + 1];
			for(int i = 0; i != rdn0.length; ++i)
			{
				out[i] = rdn0[i];
			}
		}
		else
		{
			out = new RDN[1];
		}
		out[out.length - 1] = rdn;
		this.name = null;
		this.name = new X500Name(BCStyle.INSTANCE, out);
	}
	private void replaceName(X500Name name)
	{
		this.name = null;
		this.name = new X500Name(BCStyle.INSTANCE, name);
	}

	/** 
	 * Get the composed distinguished name.
	 * @return  A name in X500Name format.
	 * @see X500Name
	 */
	public final String getDistinguishedName() 
	{ 
		// An unset name reads as an empty string, never null.
		return this.name == null ? "" : this.name.toString(); 
	}
	
	/**
	 * Copy another DistinguishedNameBuilder.
	 * 
	 * @param o    Another built distinguished name.
	 */
	public final void copyFrom(DistinguishedNameBuilder o)
	{
		if(this != o)
		{
			this.name = null;
			replaceName(o.name);
		}
	}

	/** 
	 * Append an organization name.
	 * @param o  The organization name.
	 */
	public final void addOrganization(String o)
	{
		appendRdn(new RDN(BCStyle.O, BCStyle.INSTANCE.stringToValue(BCStyle.O, o)));
	}
	
	/** 
	 * Append an organization unit name.
	 * @param ou   An organization unit name.
	 */
	public final void addOrganizationalUnit(String ou)
	{
		appendRdn(new RDN(BCStyle.OU, BCStyle.INSTANCE.stringToValue(BCStyle.OU, ou)));
	}
	
	/** 
	 * Compare against another name, to see if this name contains all of the attributes
	 * specified in the provided DN.
	 * @param o   The distinguished name attributes to look for.
	 *            
	 * @return    True if all specified attributes were found.  False otherwise.
	 */
	public final boolean containsAllOf(DistinguishedNameBuilder o) 
	{ 
		// Every attribute of o must appear somewhere in this name. An o with no name gives an
		// empty set, so it always matches.
		return toAttributeSet(this.name).containsAll(toAttributeSet(o.name)); 
	}

	/** 
	 * Append a common name.
	 * 
	 * @param cn   A common name to use.
	 */
	public final void addCommonName(String cn)
	{
		appendRdn(new RDN(BCStyle.CN, BCStyle.INSTANCE.stringToValue(BCStyle.CN, cn)));
	}
}
