package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExchangeServiceBinding extends
		WebServiceProxyBase {

	/**
	 * Paged list of mailboxes. The five paging values travel as attributes and each
	 * EmailAddressType as a Mailbox child element.
	 */
	public class ArrayOfDLExpansionType extends WSTypeBase implements IWSSerializable
	{
		public int TotalItemsInView;
		public boolean TotalItemsInViewSpecified;
		public int IndexedPagingOffset;
		public boolean IndexedPagingOffsetSpecified;
		public int NumeratorOffset;
		public boolean NumeratorOffsetSpecified;
		public int AbsoluteDenominator;
		public boolean AbsoluteDenominatorSpecified;
		public boolean IncludesLastItemInRange;
		public boolean IncludesLastItemInRangeSpecified;
		public EmailAddressType[] Mailbox;
	
	public ArrayOfDLExpansionType()
	{
		super();
	}
	
	public void serializeAttributes(StringBuilder sb)
	{
		super.serializeAttributes(sb);

		// All five values are written whatever the *Specified flags hold. A field never set goes
		// out as its default, for example IndexedPagingOffset='0'.
		sb.append(" IndexedPagingOffset" + "='" + IndexedPagingOffset + "'");
		sb.append(" NumeratorOffset" + "='" + NumeratorOffset + "'");
		sb.append(" AbsoluteDenominator" + "='" + AbsoluteDenominator + "'");
		sb.append(" IncludesLastItemInRange" + "='" + IncludesLastItemInRange + "'");
		sb.append(" TotalItemsInView" + "='" + TotalItemsInView + "'");
	}

	public void serializeElements(StringBuilder sb)
	{
			super.serializeElements(sb);
		
		if (Mailbox == null || Mailbox == null) return;
		    for (int i = 0; i < Mailbox.length; i++)
		    {
		     // Matches on the exact class, so an instance of a subclass of EmailAddressType is not
		     // written.
		     if (Mailbox[i].getClass().equals(EmailAddressType.class))
		       Mailbox[i].serialize(sb, "Mailbox", false);
		    }
	}

	public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
	{
	 try
	   {
	    // In element mode the parser must start on the parent's start tag. It is moved forward to
	    // the first child start tag, or returns at once if the parent closes first.
	    if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
	    {
	     // move to the first child element; a parent that closes at once has nothing to read
	     String TagName = xpp.getName();
	     int tagType;
	     do
	     {
	      tagType = xpp.next();
	      TagName = xpp.getName();
	      if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName) return true;
	     } while (tagType != XmlPullParser.START_TAG);
	    }
	   }
	   
	   catch (java.lang.Exception ex)
	   {
	       // A parser error while locating the first child fails the whole call before any field
	       // is set.
	       return false;
	   }

	  //deserialize attributes =====================	 
	  if (bElementsOnly == false )
	  {
	   try
	   {
	    String attvalstr = xpp.getAttributeValue(null, "IndexedPagingOffset");
	    // A missing or non-numeric value makes parseInt throw. The exception is dropped and
	    // IndexedPagingOffset keeps its previous value.
	    IndexedPagingOffset = Integer.parseInt(attvalstr); 
	   }
	    catch (java.lang.Exception ex)
	   {
	   }
	  }
	  //deserialize attributes =====================    
	  if (bElementsOnly== false )
	  {
	   try
	   {
	    String attvalstr = xpp.getAttributeValue(null, "NumeratorOffset");
	    NumeratorOffset = Integer.parseInt(attvalstr); 
	   }
	    catch (java.lang.Exception ex)
	   {
	   }
	  }
	  //deserialize attributes =====================    
	  if (bElementsOnly == false )
	  {
	   try
	   {
	    String attvalstr = xpp.getAttributeValue(null, "AbsoluteDenominator");
	    AbsoluteDenominator = Integer.parseInt(attvalstr); 
	   }
	    catch (java.lang.Exception ex)
	   {
	   }
	  }
	  //deserialize attributes =====================    
	  if (bElementsOnly == false )
	  {
	   try
	   {
	    String attvalstr = xpp.getAttributeValue(null, "IncludesLastItemInRange");
	    // Boolean.parseBoolean does not throw on a missing attribute, so an absent
	    // IncludesLastItemInRange sets the field to false. Absent integer attributes instead leave
	    // their fields unchanged.
	    IncludesLastItemInRange = Boolean.parseBoolean(attvalstr); 
	   }
	    catch (java.lang.Exception ex)
	   {
	   }
	  }
	  //deserialize attributes =====================    
	  if (bElementsOnly == false )
	  {
	   try
	   {
	    String attvalstr = xpp.getAttributeValue(null, "TotalItemsInView");
	    TotalItemsInView = Integer.parseInt(attvalstr); 
	   }
	    catch (java.lang.Exception ex)
	   {
	   }
	  }
	  
	  //deserialize base type ======================    
	 if (bAttributesOnly == true && super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
	 {
	     return false;
	 }
	else if (bAttributesOnly == false && bElementsOnly == true && super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
	{
	    return false;
	}
	//now deserialize elements =================
	 if (bAttributesOnly == false )
	 {
	  // Children are collected first and copied into the array only after the loop finishes
	  // without a parser error. A failure returns false and leaves Mailbox as it was.
	  ArrayList Mailboxarray = new ArrayList();
	 
	  try
	    {
	     // An empty parent (<X/>), or a parent already at its end tag, has no children to read.
	     // Event types 2 and 3 are XmlPullParser.START_TAG and END_TAG.
	     if ((xpp.getEventType() == 2 && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) 
	     || (xpp.getEventType() == 3 && xpp.getName().equals(ParentNodeName)))
	       ;
	     else
	     
	       do
	       { 
	        String sCurrTag = xpp.getName();
	        int nDepth = xpp.getDepth();
	      // Any child other than Mailbox stops the loop, leaving the parser on that tag.
	      if (xpp.getName().equals("Mailbox"))
	  {
	   EmailAddressType Mailboxvalue = new EmailAddressType();
	   Mailboxvalue.ParentTag = "Mailbox";
	   Mailboxvalue.deserialize(xpp, xpp.getName());
	   Mailboxarray.add(Mailboxvalue);

	  }
	       else break;
	      
	     // Advance only when the child's deserialize left the parser off a start tag, or still on
	     // the same start tag at the same depth. Otherwise the parser already sits on the next
	     // sibling, and advancing would skip it. The loop ends at the parent's end tag.
	     if (xpp.getEventType() != 2 || (sCurrTag == xpp.getName() && nDepth == xpp.getDepth()))
	       if (xpp.next() == 3 && xpp.getName().equals(ParentNodeName)) break;
	       
	      } while (true);
	  // No matching children leaves Mailbox null rather than an empty array, so callers must check
	  // for null.
	  if (Mailboxarray.size() > 0 )
	   {
	    Mailbox = new EmailAddressType[Mailboxarray.size()];
	    for (int i = 0; i < Mailboxarray.size(); i++)
	    {
	     Mailbox[i] = (EmailAddressType)Mailboxarray.get(i);
	    }
	   }
	  else
	  {
	   Mailbox = null;
	  }
	 }
	    catch (XmlPullParserException e)
	    {
	     return false;
	    }
	    catch (IOException e)
	    {
	     return false;
	    }
	 }
	     return true;
	}}
	
	/**
	 * Paged find result whose single payload Item is either an ArrayOfRealItemsType under "Items"
	 * or an ArrayOfGroupedItemsType under "Groups".
	 */
	public class FindItemParentType extends WSTypeBase implements IWSSerializable
	{
		public int TotalItemsInView;
		public boolean TotalItemsInViewSpecified;
		public int IndexedPagingOffset;
		public boolean IndexedPagingOffsetSpecified;
		public int NumeratorOffset;
		public boolean NumeratorOffsetSpecified;
		public int AbsoluteDenominator;
		public boolean AbsoluteDenominatorSpecified;
		public boolean IncludesLastItemInRange;
		public boolean IncludesLastItemInRangeSpecified;
		public Object Item;
	
	public FindItemParentType()
	{
		super();
	}
	
	public void serializeAttributes(StringBuilder sb)
	{
		super.serializeAttributes(sb);

		sb.append(" IndexedPagingOffset" + "='" + IndexedPagingOffset + "'");
		sb.append(" NumeratorOffset" + "='" + NumeratorOffset + "'");
		sb.append(" AbsoluteDenominator" + "='" + AbsoluteDenominator + "'");
		sb.append(" IncludesLastItemInRange" + "='" + IncludesLastItemInRange + "'");
		sb.append(" TotalItemsInView" + "='" + TotalItemsInView + "'");
	}

	public void serializeElements(StringBuilder sb)
	{
			super.serializeElements(sb);
		
		if (Item == null) return;
		 // Item is written as Items or Groups according to its exact class. Any other class writes
		 // nothing.
		 if (Item.getClass().equals(ArrayOfRealItemsType.class))
		{
		 ((ArrayOfRealItemsType)Item).serialize(sb, "Items", false);
		}
	 if (Item.getClass().equals(ArrayOfGroupedItemsType.class))
		{
		 ((ArrayOfGroupedItemsType)Item).serialize(sb, "Groups", false);
		}
	}

	public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
	{
	 try
	   {
	    if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
	    {
	     // move to the first child element; a parent that closes at once has nothing to read
	     String TagName = xpp.getName();
	     int tagType;
	     do
	     {
	      tagType = xpp.next();
	      TagName = xpp.getName();
	      if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName) return true;
	     } while (tagType != XmlPullParser.START_TAG);
	    }
	   }
	   
	   catch (java.lang.Exception ex)
	   {
	       return false;
	   }

	  //deserialize attributes =====================	 
	  if (bElementsOnly == false )
	  {
	   try
	   {
	    String attvalstr = xpp.getAttributeValue(null, "IndexedPagingOffset");
	    IndexedPagingOffset = Integer.parseInt(attvalstr); 
	   }
	    catch (java.lang.Exception ex)
	   {
	   }
	  }
	  //deserialize attributes =====================    
	  if (bElementsOnly== false )
	  {
	   try
	   {
	    String attvalstr = xpp.getAttributeValue(null, "NumeratorOffset");
	    NumeratorOffset = Integer.parseInt(attvalstr); 
	   }
	    catch (java.lang.Exception ex)
	   {
	   }
	  }
	  //deserialize attributes =====================    
	  if (bElementsOnly == false )
	  {
	   try
	   {
	    String attvalstr = xpp.getAttributeValue(null, "AbsoluteDenominator");
	    AbsoluteDenominator = Integer.parseInt(attvalstr); 
	   }
	    catch (java.lang.Exception ex)
	   {
	   }
	  }
	  //deserialize attributes =====================    
	  if (bElementsOnly == false )
	  {
	   try
	   {
	    String attvalstr = xpp.getAttributeValue(null, "IncludesLastItemInRange");
	    IncludesLastItemInRange = Boolean.parseBoolean(attvalstr); 
	   }
	    catch (java.lang.Exception ex)
	   {
	   }
	  }
	  //deserialize attributes =====================    
	  if (bElementsOnly == false )
	  {
	   try
	   {
	    String attvalstr = xpp.getAttributeValue(null, "TotalItemsInView");
	    TotalItemsInView = Integer.parseInt(attvalstr); 
	   }
	    catch (java.lang.Exception ex)
	   {
	   }
	  }
	  
	  //deserialize base type ======================    
	 if (bAttributesOnly == true && super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
	 {
	     return false;
	 }
	else if (bAttributesOnly == false && bElementsOnly == true && super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
	{
	    return false;
	}
	 //now deserialize elements =================
	 if (bAttributesOnly == false )
	 {
	  
	  try
	    {
	     if ((xpp.getEventType() == 2 && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) 
	     || (xpp.getEventType() == 3 && xpp.getName().equals(ParentNodeName)))
	       ;
	     else
	     
	       do
	       { 
	        String sCurrTag = xpp.getName();
	        int nDepth = xpp.getDepth();
	      if (xpp.getName().equals("Items"))
	  {
	   ArrayOfRealItemsType Itemvalue = new ArrayOfRealItemsType();
	   Itemvalue.ParentTag = "Items";
	   Itemvalue.deserialize(xpp, xpp.getName());
	   // Items and Groups share the one Item field. If both appear, the later one wins.
	   Item=Itemvalue;
	  }
	       else if (xpp.getName().equals("Groups"))
	  {
	   ArrayOfGroupedItemsType Itemvalue = new ArrayOfGroupedItemsType();
	   Itemvalue.ParentTag = "Groups";
	   Itemvalue.deserialize(xpp, xpp.getName());
	   Item=Itemvalue;
	  }
	       else break;
	      
	     // The child's deserialize may already have left the parser on the next sibling, so
	     // advance only if it is off a start tag or on the same tag and depth.
	     if (xpp.getEventType() != 2 || (sCurrTag == xpp.getName() && nDepth == xpp.getDepth()))
	       if (xpp.next() == 3 && xpp.getName().equals(ParentNodeName)) break;
	       
	      } while (true);
	  
	 }
	    catch (XmlPullParserException e)
	    {
	     return false;
	    }
	    catch (IOException e)
	    {
	     return false;
	    }
	 }
	     return true;
	}}
	
	/**
	 * Paged folder list. Folders holds any of five folder classes, each written under its own tag
	 * name.
	 */
	public class FindFolderParentType extends WSTypeBase implements IWSSerializable
	{
		public int TotalItemsInView;
		public boolean TotalItemsInViewSpecified;
		public int IndexedPagingOffset;
		public boolean IndexedPagingOffsetSpecified;
		public int NumeratorOffset;
		public boolean NumeratorOffsetSpecified;
		public int AbsoluteDenominator;
		public boolean AbsoluteDenominatorSpecified;
		public boolean IncludesLastItemInRange;
		public boolean IncludesLastItemInRangeSpecified;
		public BaseFolderType[] Folders;
	
	public FindFolderParentType()
	{
		super();
	}
	
	public void serializeAttributes(StringBuilder sb)
	{
		super.serializeAttributes(sb);

		sb.append(" IndexedPagingOffset" + "='" + IndexedPagingOffset + "'");
		sb.append(" NumeratorOffset" + "='" + NumeratorOffset + "'");
		sb.append(" AbsoluteDenominator" + "='" + AbsoluteDenominator + "'");
		sb.append(" IncludesLastItemInRange" + "='" + IncludesLastItemInRange + "'");
		sb.append(" TotalItemsInView" + "='" + TotalItemsInView + "'");
	}

	public void serializeElements(StringBuilder sb)
	{
			super.serializeElements(sb);
		
		if (Folders == null || Folders == null) return;
		  // Output always uses the wrapped <Folders> form. The deserializer accepts both this form
		  // and bare folder tags.
		  sb.append("<Folders>");
		    for (int i = 0; i < Folders.length; i++)
		    {
		     // Matches on the exact class. A folder of any other class is skipped, though the
		     // Folders wrapper is still written.
		     if (Folders[i].getClass().equals(ContactsFolderType.class))
		       Folders[i].serialize(sb, "ContactsFolder", false);
		     if (Folders[i].getClass().equals(TasksFolderType.class))
		       Folders[i].serialize(sb, "TasksFolder", false);
		     if (Folders[i].getClass().equals(CalendarFolderType.class))
		       Folders[i].serialize(sb, "CalendarFolder", false);
		     if (Folders[i].getClass().equals(FolderType.class))
		       Folders[i].serialize(sb, "Folder", false);
		     if (Folders[i].getClass().equals(SearchFolderType.class))
		       Folders[i].serialize(sb, "SearchFolder", false);
		    }
		  sb.append("</Folders>");
	}

	public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
	{
	 try
	   {
	    if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
	    {
	     // move to the first child element; a parent that closes at once has nothing to read
	     String TagName = xpp.getName();
	     int tagType;
	     do
	     {
	      tagType = xpp.next();
	      TagName = xpp.getName();
	      if (tagType == XmlPullParser.END_TAG && TagName == ParentNodeName) return true;
	     } while (tagType != XmlPullParser.START_TAG);
	    }
	   }
	   
	   catch (java.lang.Exception ex)
	   {
	       return false;
	   }

	  //deserialize attributes =====================	 
	  if (bElementsOnly == false )
	  {
	   try
	   {
	    String attvalstr = xpp.getAttributeValue(null, "IndexedPagingOffset");
	    IndexedPagingOffset = Integer.parseInt(attvalstr); 
	   }
	    catch (java.lang.Exception ex)
	   {
	   }
	  }
	  //deserialize attributes =====================    
	  if (bElementsOnly== false )
	  {
	   try
	   {
	    String attvalstr = xpp.getAttributeValue(null, "NumeratorOffset");
	    NumeratorOffset = Integer.parseInt(attvalstr); 
	   }
	    catch (java.lang.Exception ex)
	   {
	   }
	  }
	  //deserialize attributes =====================    
	  if (bElementsOnly == false )
	  {
	   try
	   {
	    String attvalstr = xpp.getAttributeValue(null, "AbsoluteDenominator");
	    AbsoluteDenominator = Integer.parseInt(attvalstr); 
	   }
	    catch (java.lang.Exception ex)
	   {
	   }
	  }
	  //deserialize attributes =====================    
	  if (bElementsOnly == false )
	  {
	   try
	   {
	    String attvalstr = xpp.getAttributeValue(null, "IncludesLastItemInRange");
	    IncludesLastItemInRange = Boolean.parseBoolean(attvalstr); 
	   }
	    catch (java.lang.Exception ex)
	   {
	   }
	  }
	  //deserialize attributes =====================    
	  if (bElementsOnly == false )
	  {
	   try
	   {
	    String attvalstr = xpp.getAttributeValue(null, "TotalItemsInView");
	    TotalItemsInView = Integer.parseInt(attvalstr); 
	   }
	    catch (java.lang.Exception ex)
	   {
	   }
	  }
	  
	  //deserialize base type ======================    
	 if (bAttributesOnly == true && super.deserialize(xpp, ParentNodeName, bAttributesOnly, false) == false)
	 {
	     return false;
	 }
	else if (bAttributesOnly == false && bElementsOnly == true && super.deserialize(xpp, ParentNodeName, false, bElementsOnly) == false)
	{
	    return false;
	}
	//now deserialize elements =================
	 if (bAttributesOnly == false )
	 {
	  ArrayList Foldersarray = new ArrayList();
	 
	  try
	    {
	     if ((xpp.getEventType() == 2 && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) 
	     || (xpp.getEventType() == 3 && xpp.getName().equals(ParentNodeName)))
	       ;
	     else
	     
	       do
	       { 
	        String sCurrTag = xpp.getName();
	        int nDepth = xpp.getDepth();
	      if (xpp.getName().equals("Folders"))
	   {
	    // Wrapped form is <Folders> followed by folder elements. The inner loop reads them until
	    // the first end tag or another Folders tag.
	    sCurrTag = xpp.getName();
	    xpp.next();
	    do
	    { 
	     if (xpp.getName().equals(sCurrTag) || xpp.getEventType() == XmlPullParser.END_TAG)
	         break;
	     if (xpp.getName().equals("CalendarFolder") && xpp.getEventType() == 2)
	    {
	     CalendarFolderType Foldersvalue = new CalendarFolderType();
	     Foldersvalue.ParentTag = "CalendarFolder";
	     Foldersvalue.deserialize(xpp, xpp.getName());
	     Foldersarray.add(Foldersvalue);
	    }
	     if (xpp.getName().equals("SearchFolder") && xpp.getEventType() == 2)
	    {
	     SearchFolderType Foldersvalue = new SearchFolderType();
	     Foldersvalue.ParentTag = "SearchFolder";
	     Foldersvalue.deserialize(xpp, xpp.getName());
	     Foldersarray.add(Foldersvalue);
	    }
	     if (xpp.getName().equals("Folder") && xpp.getEventType() == 2)
	    {
	     FolderType Foldersvalue = new FolderType();
	     Foldersvalue.ParentTag = "Folder";
	     Foldersvalue.deserialize(xpp, xpp.getName());
	     Foldersarray.add(Foldersvalue);
	    }
	     if (xpp.getName().equals("TasksFolder") && xpp.getEventType() == 2)
	    {
	     TasksFolderType Foldersvalue = new TasksFolderType();
	     Foldersvalue.ParentTag = "TasksFolder";
	     Foldersvalue.deserialize(xpp, xpp.getName());
	     Foldersarray.add(Foldersvalue);
	    }
	     if (xpp.getName().equals("ContactsFolder") && xpp.getEventType() == 2)
	    {
	     ContactsFolderType Foldersvalue = new ContactsFolderType();
	     Foldersvalue.ParentTag = "ContactsFolder";
	     Foldersvalue.deserialize(xpp, xpp.getName());
	     Foldersarray.add(Foldersvalue);
	    }
	     // Each pass moves one event further, so the parser goes past wherever the child
	     // deserialize stopped before the next test.
	     xpp.next();
	    } while (true);
	    // Step past </Folders>. The checks below then see the next sibling, and any tag that is
	    // not a bare folder ends the outer loop.
	    xpp.next();
	   }
	      // Bare form: folder elements directly under the parent, with no Folders wrapper.
	      if (xpp.getName().equals("CalendarFolder"))
	  {
	   CalendarFolderType Foldersvalue = new CalendarFolderType();
	   Foldersvalue.ParentTag = "CalendarFolder";
	   Foldersvalue.deserialize(xpp, xpp.getName());
	   Foldersarray.add(Foldersvalue);

	  }
	       else if (xpp.getName().equals("SearchFolder"))
	  {
	   SearchFolderType Foldersvalue = new SearchFolderType();
	   Foldersvalue.ParentTag = "SearchFolder";
	   Foldersvalue.deserialize(xpp, xpp.getName());
	   Foldersarray.add(Foldersvalue);

	  }
	       else if (xpp.getName().equals("Folder"))
	  {
	   FolderType Foldersvalue = new FolderType();
	   Foldersvalue.ParentTag = "Folder";
	   Foldersvalue.deserialize(xpp, xpp.getName());
	   Foldersarray.add(Foldersvalue);

	  }
	       else if (xpp.getName().equals("TasksFolder"))
	  {
	   TasksFolderType Foldersvalue = new TasksFolderType();
	   Foldersvalue.ParentTag = "TasksFolder";
	   Foldersvalue.deserialize(xpp, xpp.getName());
	   Foldersarray.add(Foldersvalue);

	  }
	       else if (xpp.getName().equals("ContactsFolder"))
	  {
	   ContactsFolderType Foldersvalue = new ContactsFolderType();
	   Foldersvalue.ParentTag = "ContactsFolder";
	   Foldersvalue.deserialize(xpp, xpp.getName());
	   Foldersarray.add(Foldersvalue);

	  }
	       else break;
	      
	     // Same advance rule as the other lists: step forward only if the child deserialize did
	     // not already move the parser to the next sibling start tag.
	     if (xpp.getEventType() != 2 || (sCurrTag == xpp.getName() && nDepth == xpp.getDepth()))
	       if (xpp.next() == 3 && xpp.getName().equals(ParentNodeName)) break;
	       
	      } while (true);
	  // No folders read leaves Folders null, not a zero-length array.
	  if (Foldersarray.size() > 0 )
	   {
	    Folders = new BaseFolderType[Foldersarray.size()];
	    for (int i = 0; i < Foldersarray.size(); i++)
	    {
	     Folders[i] = (BaseFolderType)Foldersarray.get(i);
	    }
	   }
	  else
	  {
	   Folders = null;
	  }
	 }
	    catch (XmlPullParserException e)
	    {
	     return false;
	    }
	    catch (IOException e)
	    {
	     return false;
	    }
	 }
	     return true;
	}}

	
}
