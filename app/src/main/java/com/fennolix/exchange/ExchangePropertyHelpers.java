/*
 * Builds arrays of Exchange web service field paths that name extra item properties to request.
 * Each public method fills an ArrayList, copies it into an array in insertion order and returns
 * that array. The private helpers append to whatever list they are given. Every path is created as
 * an inner instance of the supplied binding, so the binding must not be null.
 */
package com.fennolix.exchange;

import com.fennolix.exchange.ExchangeServiceBinding.BasePathToElementType;
import com.fennolix.exchange.ExchangeServiceBinding.PathToUnindexedFieldType;
import com.fennolix.exchange.ExchangeServiceBinding.UnindexedFieldURIType;

import java.util.ArrayList;

public class ExchangePropertyHelpers
{
	/**
	 * Returns 10 paths: the item body first, then the nine calendar fields; the email step adds
	 * nothing.
	 */
	public static BasePathToElementType[] getCalEmailContactsAdditionalProps(ExchangeServiceBinding Proxy)
	{
		ArrayList<BasePathToElementType> elts = new ArrayList<BasePathToElementType>();
		{
			BasePathToElementType[] addpaths;
			{
				PathToUnindexedFieldType uf = Proxy.new PathToUnindexedFieldType();
				uf.FieldURI = UnindexedFieldURIType.itemBody;
				elts.add(uf);
			}
			addCalendarProps(Proxy, elts);
			addEmailProps(Proxy, elts);
			// Copies the list element by element into an array of exactly its size, keeping
			// insertion order.
			addpaths = new BasePathToElementType[elts.size()];
			for (int i = 0; i < elts.size(); i++)
				addpaths[i] = elts.get(i);
			return addpaths;
		}
	}

	/**
	 * Appends no paths, so callers get the same result as they would without this call.
	 */
	private static void addEmailProps(ExchangeServiceBinding proxy, ArrayList<BasePathToElementType> elts)
	{

	}

	/**
	 * Appends nine calendar paths in a fixed order: item type, end, start, recurrence flag,
	 * all-day flag, location, optional attendees, required attendees and resources.
	 */
	private static void addCalendarProps(ExchangeServiceBinding Proxy, ArrayList<BasePathToElementType> elts)
	{
		PathToUnindexedFieldType uf = Proxy.new PathToUnindexedFieldType();
		uf.FieldURI = UnindexedFieldURIType.calendarCalendarItemType;
		elts.add(uf);
		PathToUnindexedFieldType uf1 = Proxy.new PathToUnindexedFieldType();
		uf1.FieldURI = UnindexedFieldURIType.calendarEnd;
		elts.add(uf1);
		PathToUnindexedFieldType uf2 = Proxy.new PathToUnindexedFieldType();
		uf2.FieldURI = UnindexedFieldURIType.calendarStart;
		elts.add(uf2);
		PathToUnindexedFieldType uf3 = Proxy.new PathToUnindexedFieldType();
		uf3.FieldURI = UnindexedFieldURIType.calendarIsRecurring;
		elts.add(uf3);
		PathToUnindexedFieldType uf4 = Proxy.new PathToUnindexedFieldType();
		uf4.FieldURI = UnindexedFieldURIType.calendarIsAllDayEvent;
		elts.add(uf4);
		PathToUnindexedFieldType uf5 = Proxy.new PathToUnindexedFieldType();
		uf5.FieldURI = UnindexedFieldURIType.calendarLocation;
		elts.add(uf5);
		PathToUnindexedFieldType uf6 = Proxy.new PathToUnindexedFieldType();
		uf6.FieldURI = UnindexedFieldURIType.calendarOptionalAttendees;
		elts.add(uf6);
		PathToUnindexedFieldType uf7 = Proxy.new PathToUnindexedFieldType();
		uf7.FieldURI = UnindexedFieldURIType.calendarRequiredAttendees;
		elts.add(uf7);
		PathToUnindexedFieldType uf8 = Proxy.new PathToUnindexedFieldType();
		uf8.FieldURI = UnindexedFieldURIType.calendarResources;
		elts.add(uf8);
	}

	/**
	 * Returns a one-element array that holds only the item body path.
	 */
	public static BasePathToElementType[] getContactsAdditionalProps(ExchangeServiceBinding Proxy)
	{
		ArrayList<BasePathToElementType> elts = new ArrayList<BasePathToElementType>();
		{
			BasePathToElementType[] addpaths;
			{
				PathToUnindexedFieldType uf = Proxy.new PathToUnindexedFieldType();
				uf.FieldURI = UnindexedFieldURIType.itemBody;
				elts.add(uf);
			}
			addpaths = new BasePathToElementType[elts.size()];
			for (int i = 0; i < elts.size(); i++)
				addpaths[i] = elts.get(i);
			return addpaths;
		}
	}
	
	/**
	 * Returns only the nine calendar paths, without the item body, in the order addCalendarProps
	 * appends them.
	 */
	public static BasePathToElementType[] getCalendarAdditionalProps(ExchangeServiceBinding Proxy)
	{
		ArrayList<BasePathToElementType> elts = new ArrayList<BasePathToElementType>();
		BasePathToElementType[] addpaths;

		addCalendarProps(Proxy, elts);
		addpaths = new BasePathToElementType[elts.size()];
		for (int i = 0; i < elts.size(); i++)
			addpaths[i] = elts.get(i);
		return addpaths;
	}
}
