package com.fennolix.exchange;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every type declared here is a non-static inner class, so each instance needs an enclosing
 * binding object. The enums are static and need none.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase {
	
	  
    /**
     * Item holds one of five types, and its class alone picks the tag used in both directions:
     * Path, IndexedFieldURI, ExtendedFieldURI, FieldURI or Constant.
     */
    public class FieldURIOrConstantType extends WSTypeBase implements IWSSerializable  			
    {
        public Object Item;
        
    	public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}
		
		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			// Matching is on the exact class, so at most one branch writes, and an instance of a
			// subclass writes nothing. Item must be non-null here, since getClass() is called on
			// it.
			if (Item.getClass().equals(BasePathToElementType.class)) {
				((BasePathToElementType)Item).serialize(sb, "Path", false); 
		    }
			if (Item.getClass().equals(PathToIndexedFieldType.class)) {
				((PathToIndexedFieldType)Item).serialize(sb, "IndexedFieldURI", false); 
		    }
			if (Item.getClass().equals(PathToExtendedFieldType.class)) {
				((PathToExtendedFieldType)Item).serialize(sb, "ExtendedFieldURI", false); 
		    }
			if (Item.getClass().equals(PathToUnindexedFieldType.class)) {
				((PathToUnindexedFieldType)Item).serialize(sb, "FieldURI", false); 
		    }
			if (Item.getClass().equals(ConstantValueType.class)) {
				((ConstantValueType)Item).serialize(sb, "Constant", false); 
		    }
		return;
			} 
		
		public boolean deserialize(XmlPullParser xpp ,  String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) 			
	    {
			try {
    			// When elements are read, this moves forward to the first child start tag. If this
    			// element's own end tag comes first, there are no children and true is returned at
    			// once. Any parser exception here returns false.
    			if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) { // Step past our own start tag to the first child element
    				    String CurrTag= xpp.getName();
    					while (true)
    					{
    						int tagType = xpp.next();
    						String TagName= xpp.getName();
    						if ((tagType == XmlPullParser.END_TAG) && (((TagName == ParentNodeName))))  {
    						   return true;
    						}
    						if ((tagType == XmlPullParser.START_TAG)) {
    							break;
    						}
    					}
    			}
			} catch ( final Exception e )
			{
				return false;
			}

    			// The base class is called only when one flag is set, and each call passes the
    			// other flag as false. With both flags false, the base-class content is not read
    			// here.
    			if (bAttributesOnly) {
    				if (false == super.deserialize(xpp,ParentNodeName,bAttributesOnly,false))
    					return false;
        		} else {
        		    if (bElementsOnly) {
            			if (false == super.deserialize(xpp,ParentNodeName,false,bElementsOnly))
            				return false;
        		    }
        		}			
        		if (!bAttributesOnly)  {
        		   try {
        		   // A self-closing tag or an end tag with this element's name means there are no
        		   // children left, so nothing more is read.
        		   if  ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) { // This is how we tell there are no more elements	
        		   } else {  				
             			String sCurrTag= xpp.getName();
        		   		int nDepth= xpp.getDepth();
			do {
			    sCurrTag= xpp.getName();
			    nDepth= xpp.getDepth();
			  
// Each recognised child replaces Item, so if several appear, the last one wins.
if (xpp.getName().equals("ExtendedFieldURI")) {
   PathToExtendedFieldType Itemvalue = new PathToExtendedFieldType();
   Itemvalue.ParentTag = "ExtendedFieldURI";
   Itemvalue.deserialize(xpp ,xpp.getName());
   Item= (Object)Itemvalue;
  }
  else
  { if (xpp.getName().equals("IndexedFieldURI")) {
   PathToIndexedFieldType Itemvalue = new PathToIndexedFieldType();
   Itemvalue.ParentTag = "IndexedFieldURI";
   Itemvalue.deserialize(xpp ,xpp.getName());
   Item= (Object)Itemvalue;
  }
  else
  { if (xpp.getName().equals("Constant")) {
   ConstantValueType Itemvalue = new ConstantValueType();
   Itemvalue.ParentTag = "Constant";
   Itemvalue.deserialize(xpp ,xpp.getName());
   Item= (Object)Itemvalue;
  }
  else
  { if (xpp.getName().equals("Path")) {
   BasePathToElementType Itemvalue = new BasePathToElementType();
   Itemvalue.ParentTag = "Path";
   Itemvalue.deserialize(xpp ,xpp.getName());
   Item= (Object)Itemvalue;
  }
  else
  { if (xpp.getName().equals("FieldURI")) {
   PathToUnindexedFieldType Itemvalue = new PathToUnindexedFieldType();
   Itemvalue.ParentTag = "FieldURI";
   Itemvalue.deserialize(xpp ,xpp.getName());
   Item= (Object)Itemvalue;
  }
  else
  { break;} }}}}

			        // Same rule as for the other types: no next() when the child already left the
			        // parser on a new start tag.
			        if (xpp.getEventType() == XmlPullParser.START_TAG  && (!(sCurrTag == xpp.getName() && nDepth == xpp.getDepth()))) {
					    continue;
					}
		
					// Moves one event forward. The method returns true only when that event is
					// this element's own end tag; otherwise the next pass reads whatever is now
					// current.
					if (xpp.next()== XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) {
						return true;
					}
					
			}  while (true);
                				
      	}
        		   } catch ( final XmlPullParserException e )
        		   {
        			   return false;
        		   }
        		   catch ( final IOException e )
        		   {
        			   return false;
        		   }
		}
            
        // Reached in attributes-only mode, for an empty element, or when the child loop ends
        // through break.
        return true;
    }
	}
	
  
    /**
     * Declares no fields of its own; everything written comes from ResponseObjectType.
     */
    public class SmartResponseBaseType extends ResponseObjectType implements IWSSerializable  			
    {
    	public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}
		
		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			
		return;
			} 
		
		/**
		 * Only steps into the element and checks for emptiness; no child element of this type is
		 * read.
		 */
		public boolean deserialize(XmlPullParser xpp ,  String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) 			
	    {
			try {
    			if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) { // Step past our own start tag to the first child element
    				    String CurrTag= xpp.getName();
    					while (true)
    					{
    						int tagType = xpp.next();
    						String TagName= xpp.getName();
    						if ((tagType == XmlPullParser.END_TAG) && (((TagName == ParentNodeName))))  {
    						   return true;
    						}
    						if ((tagType == XmlPullParser.START_TAG)) {
    							break;
    						}
    					}
    			}
			} catch ( final Exception e )
			{
				return false;
			}

    			if (bAttributesOnly) {
    				if (false == super.deserialize(xpp,ParentNodeName,bAttributesOnly,false))
    					return false;
        		} else {
        		    if (bElementsOnly) {
            			if (false == super.deserialize(xpp,ParentNodeName,false,bElementsOnly))
            				return false;
        		    }
        		}			
        		if (!bAttributesOnly)  {
        		   try {
        		   if  ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) { // This is how we tell there are no more elements	
        		   } else {  				
             			String sCurrTag= xpp.getName();
        		   		int nDepth= xpp.getDepth();
      	}
        		   } catch ( final XmlPullParserException e )
        		   {
        			   return false;
        		   }
        		   catch ( final IOException e )
        		   {
        			   return false;
        		   }
		}
            
        return true;
    }
	}
	
  
/// <summary>
/// This class identifies a range change at a particular date.
/// </summary>
    public class TimeChangeType extends WSTypeBase implements IWSSerializable  			
    {
        /// <summary>
        /// The time of the day at which this time change occurs.
        /// </summary>
        
        public Date Time;
        
        /**
         * Holds either a Date read from AbsoluteDate or a RelativeYearlyRecurrencePatternType.
         */
        public Object Item;
        
        /**
         * Kept as text and written back unchanged, without conversion.
         */
        public String Offset;
        
        public String TimeZoneName ;
        
    	public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
			// Written as a single-quoted attribute, and only when set.
			if (TimeZoneName != null)
		    	sb.append(" TimeZoneName").append("='").append(TimeZoneName).append("'");
		
		}
		
		/**
		 * Output order is Offset, then the date or recurrence, then Time. Item must be non-null.
		 */
		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			if (Offset != null) {
					sb.append("<Offset>").append(Offset).append("</Offset>");
			}
		sb.append("<AbsoluteDate>").append(Item.toString()).append("</AbsoluteDate>");
			if (Item.getClass().equals(RelativeYearlyRecurrencePatternType.class)) {
				((RelativeYearlyRecurrencePatternType)Item).serialize(sb, "RelativeYearlyRecurrence", false); 
		    }
		
			if (Time != null) {
			// Written through ExchangeDateFormats.convertToExchangeDate; reading goes back through
			// convertObject.
			sb.append("<Time>").append(ExchangeDateFormats.convertToExchangeDate(Time)).append("</Time>");
		}
		
		return;
			} 
		
		public boolean deserialize(XmlPullParser xpp ,  String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) 			
	    {
			try {
    			if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) { // Step past our own start tag to the first child element
    				    String CurrTag= xpp.getName();
    					while (true)
    					{
    						int tagType = xpp.next();
    						String TagName= xpp.getName();
    						if ((tagType == XmlPullParser.END_TAG) && (((TagName == ParentNodeName))))  {
    						   return true;
    						}
    						if ((tagType == XmlPullParser.START_TAG)) {
    							break;
    						}
    					}
    			}
			} catch ( final Exception e )
			{
				return false;
			}
        		if (!bElementsOnly) {
        			try {
					// With bAttributesOnly the start tag was not stepped past, so the parser is
					// still on this element's own tag. Any failure is swallowed and TimeZoneName
					// keeps its earlier value.
					String attvalstr = xpp.getAttributeValue(null,"TimeZoneName");
					TimeZoneName= (String)convertObject(attvalstr, this.getClass().getField("TimeZoneName").getType());
        			} catch ( final Exception e ) { }
        		}
    			if (bAttributesOnly) {
    				if (false == super.deserialize(xpp,ParentNodeName,bAttributesOnly,false))
    					return false;
        		} else {
        		    if (bElementsOnly) {
            			if (false == super.deserialize(xpp,ParentNodeName,false,bElementsOnly))
            				return false;
        		    }
        		}			
        		if (!bAttributesOnly)  {
        		   try {
        		   if  ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) { // This is how we tell there are no more elements	
        		   } else {  				
             			String sCurrTag= xpp.getName();
        		   		int nDepth= xpp.getDepth();
			do {
			    sCurrTag= xpp.getName();
			    nDepth= xpp.getDepth();
			  
						if (xpp.getName().equals("Offset")) {
							try {
							// nextText() leaves the parser on this child's end tag. A failed
							// conversion is swallowed and Offset keeps its earlier value.
							String valstr = xpp.nextText();
							Offset =  (String)convertObject(valstr, this.getClass().getField("Offset").getType());
							} catch ( final Exception e ) { }
						}
						else
				if (xpp.getName().equals("AbsoluteDate")) {
							try {
							String valstr = xpp.nextText();
							// The conversion target is the declared type of Item, which is Object.
							// A result that is not a Date fails the cast; that exception is
							// swallowed and Item keeps its earlier value.
							Item =  (Date)convertObject(valstr, this.getClass().getField("Item").getType());
							} catch ( final Exception e ) { }
						}
						else				
if (xpp.getName().equals("RelativeYearlyRecurrence")) {
   // The child reads its own subtree, with its tag name given as the parent name.
   RelativeYearlyRecurrencePatternType Itemvalue = new RelativeYearlyRecurrencePatternType();
   Itemvalue.ParentTag = "RelativeYearlyRecurrence";
   Itemvalue.deserialize(xpp ,xpp.getName());
   Item= (Object)Itemvalue;
  }
  else
if (xpp.getName().equals("Time")) {
						try {
						String valstr = xpp.nextText();
						Time =  (Date)convertObject(valstr, this.getClass().getField("Time").getType());
						} catch ( final Exception e ) { }
					}
				else	
				{
				  // An unrecognised child ends the loop, but the method still returns true,
				  // leaving the parser on that child's start tag.
				  break;
				}
			        // After a child is parsed the parser may already sit on the next sibling's
			        // start tag. In that case this loops again without calling next(), so that
			        // sibling is not skipped. After nextText() the parser sits on an end tag, so
			        // this test fails and the next() below advances.
			        if (xpp.getEventType() == XmlPullParser.START_TAG  && (!(sCurrTag == xpp.getName() && nDepth == xpp.getDepth()))) {
					    continue;
					}
		
					if (xpp.next()== XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) {
						return true;
					}
					
			}  while (true);
                				
      	}
        		   } catch ( final XmlPullParserException e )
        		   {
        			   return false;
        		   }
        		   catch ( final IOException e )
        		   {
        			   return false;
        		   }
		}
            
        return true;
    }
	}
	
  
    /**
     * Item identifies the changed object as an ItemIdType or a FolderIdType. ParentFolderId is a
     * separate field with its own tag.
     */
    public class BaseObjectChangedEventType extends BaseNotificationEventType implements IWSSerializable  			
    {
        
        /// <summary>
        /// The time stamp of the event.
        /// </summary>
        
        public Date TimeStamp;
        
        public Object Item;
        
        public FolderIdType ParentFolderId;
        
    	public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}
		
		public void serializeElements(StringBuilder sb)
		{
			// Base content such as Watermark is written before this type's elements.
			super.serializeElements(sb);
			if (TimeStamp != null) {
			sb.append("<TimeStamp>").append(ExchangeDateFormats.convertToExchangeDate(TimeStamp)).append("</TimeStamp>");
		}
		
			// Exact class match, as elsewhere: Item must be non-null, and a subclass instance
			// writes nothing.
			if (Item.getClass().equals(ItemIdType.class)) {
				((ItemIdType)Item).serialize(sb, "ItemId", false); 
		    }
			if (Item.getClass().equals(FolderIdType.class)) {
				((FolderIdType)Item).serialize(sb, "FolderId", false); 
		    }
			if (ParentFolderId != null) {
				ParentFolderId.serialize(sb, "ParentFolderId", false);
		}
		
		return;
			} 
		
		public boolean deserialize(XmlPullParser xpp ,  String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) 			
	    {
			try {
    			if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) { // Step past our own start tag to the first child element
    				    String CurrTag= xpp.getName();
    					while (true)
    					{
    						int tagType = xpp.next();
    						String TagName= xpp.getName();
    						if ((tagType == XmlPullParser.END_TAG) && (((TagName == ParentNodeName))))  {
    						   return true;
    						}
    						if ((tagType == XmlPullParser.START_TAG)) {
    							break;
    						}
    					}
    			}
			} catch ( final Exception e )
			{
				return false;
			}

    			if (bAttributesOnly) {
    				if (false == super.deserialize(xpp,ParentNodeName,bAttributesOnly,false))
    					return false;
        		} else {
        		    if (bElementsOnly) {
            			if (false == super.deserialize(xpp,ParentNodeName,false,bElementsOnly))
            				return false;
        		    }
        		}			
        		if (!bAttributesOnly)  {
        		   try {
        		   if  ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) { // This is how we tell there are no more elements	
        		   } else {  				
             			String sCurrTag= xpp.getName();
        		   		int nDepth= xpp.getDepth();
			do {
			    sCurrTag= xpp.getName();
			    nDepth= xpp.getDepth();
			  
						if (xpp.getName().equals("TimeStamp")) {
							try {
							String valstr = xpp.nextText();
							TimeStamp =  (Date)convertObject(valstr, this.getClass().getField("TimeStamp").getType());
							} catch ( final Exception e ) { }
						}
						else		
					if (xpp.getName().equals("ItemId")) {
   ItemIdType Itemvalue = new ItemIdType();
   Itemvalue.ParentTag = "ItemId";
   Itemvalue.deserialize(xpp ,xpp.getName());
   Item= (Object)Itemvalue;
  }
  else
  { if (xpp.getName().equals("FolderId")) {
   FolderIdType Itemvalue = new FolderIdType();
   Itemvalue.ParentTag = "FolderId";
   Itemvalue.deserialize(xpp ,xpp.getName());
   Item= (Object)Itemvalue;
  }
  else
  { if (xpp.getName().equals("ParentFolderId")) {
   FolderIdType ParentFolderIdvalue = new FolderIdType();
   ParentFolderIdvalue.ParentTag = "ParentFolderId";
   ParentFolderIdvalue.deserialize(xpp ,xpp.getName());
   ParentFolderId= (FolderIdType)ParentFolderIdvalue;
  }
  else
  { break;} }}

			        if (xpp.getEventType() == XmlPullParser.START_TAG  && (!(sCurrTag == xpp.getName() && nDepth == xpp.getDepth()))) {
					    continue;
					}
		
					if (xpp.next()== XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) {
						return true;
					}
					
			}  while (true);
                				
      	}
        		   } catch ( final XmlPullParserException e )
        		   {
        			   return false;
        		   }
        		   catch ( final IOException e )
        		   {
        			   return false;
        		   }
		}
            
        return true;
    }
	}
	
  
    /**
     * Carries only Watermark, which is written only when non-null.
     */
    public class BaseNotificationEventType extends WSTypeBase implements IWSSerializable  			
    {
        
        /// <summary>
        /// The watermark that identifies an event.
        /// </summary>
        
        public String Watermark;
        
    	public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}
		
		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			// A null Watermark produces no element at all, not an empty one.
			if (Watermark != null) {
					sb.append("<Watermark>").append(Watermark).append("</Watermark>");
			}
		
		return;
			} 
		
		public boolean deserialize(XmlPullParser xpp ,  String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) 			
	    {
			try {
    			if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) { // Step past our own start tag to the first child element
    				    String CurrTag= xpp.getName();
    					while (true)
    					{
    						int tagType = xpp.next();
    						String TagName= xpp.getName();
    						if ((tagType == XmlPullParser.END_TAG) && (((TagName == ParentNodeName))))  {
    						   return true;
    						}
    						if ((tagType == XmlPullParser.START_TAG)) {
    							break;
    						}
    					}
    			}
			} catch ( final Exception e )
			{
				return false;
			}

    			if (bAttributesOnly) {
    				if (false == super.deserialize(xpp,ParentNodeName,bAttributesOnly,false))
    					return false;
        		} else {
        		    if (bElementsOnly) {
            			if (false == super.deserialize(xpp,ParentNodeName,false,bElementsOnly))
            				return false;
        		    }
        		}			
        		if (!bAttributesOnly)  {
        		   try {
        		   if  ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) { // This is how we tell there are no more elements	
        		   } else {  				
             			String sCurrTag= xpp.getName();
        		   		int nDepth= xpp.getDepth();
			do {
			    sCurrTag= xpp.getName();
			    nDepth= xpp.getDepth();
			  
						if (xpp.getName().equals("Watermark")) {
							try {
							String valstr = xpp.nextText();
							Watermark =  (String)convertObject(valstr, this.getClass().getField("Watermark").getType());
							} catch ( final Exception e ) { }
						}
						else
				{
				  break;
				}
			        if (xpp.getEventType() == XmlPullParser.START_TAG  && (!(sCurrTag == xpp.getName() && nDepth == xpp.getDepth()))) {
					    continue;
					}
		
					if (xpp.next()== XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) {
						return true;
					}
					
			}  while (true);
                				
      	}
        		   } catch ( final XmlPullParserException e )
        		   {
        			   return false;
        		   }
        		   catch ( final IOException e )
        		   {
        			   return false;
        		   }
		}
            
        return true;
    }
	}
	
  
    /// <summary>
    /// This element represents the end date range type
    /// </summary>
    public class EndDateRecurrenceRangeType extends RecurrenceRangeBaseType implements IWSSerializable  			
    {
        
        public Date EndDate;
        
    	public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}
		
		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
			// EndDate is written only when set, and in the format given by ExchangeDateFormats.
			if (EndDate != null) {
			sb.append("<EndDate>").append(ExchangeDateFormats.convertToExchangeDate(EndDate)).append("</EndDate>");
		}
		
		return;
			} 
		
		public boolean deserialize(XmlPullParser xpp ,  String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) 			
	    {
			try {
    			if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) { // Step past our own start tag to the first child element
    				    String CurrTag= xpp.getName();
    					while (true)
    					{
    						int tagType = xpp.next();
    						String TagName= xpp.getName();
    						if ((tagType == XmlPullParser.END_TAG) && (((TagName == ParentNodeName))))  {
    						   return true;
    						}
    						if ((tagType == XmlPullParser.START_TAG)) {
    							break;
    						}
    					}
    			}
			} catch ( final Exception e )
			{
				return false;
			}

    			if (bAttributesOnly) {
    				if (false == super.deserialize(xpp,ParentNodeName,bAttributesOnly,false))
    					return false;
        		} else {
        		    if (bElementsOnly) {
            			if (false == super.deserialize(xpp,ParentNodeName,false,bElementsOnly))
            				return false;
        		    }
        		}			
        		if (!bAttributesOnly)  {
        		   try {
        		   if  ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) { // This is how we tell there are no more elements	
        		   } else {  				
             			String sCurrTag= xpp.getName();
        		   		int nDepth= xpp.getDepth();
			do {
			    sCurrTag= xpp.getName();
			    nDepth= xpp.getDepth();
			  
						if (xpp.getName().equals("EndDate")) {
							try {
							String valstr = xpp.nextText();
							// A value that fails to convert or cast is swallowed, and EndDate
							// keeps its earlier value.
							EndDate =  (Date)convertObject(valstr, this.getClass().getField("EndDate").getType());
							} catch ( final Exception e ) { }
						}
						else
				{
				  break;
				}
			        if (xpp.getEventType() == XmlPullParser.START_TAG  && (!(sCurrTag == xpp.getName() && nDepth == xpp.getDepth()))) {
					    continue;
					}
		
					if (xpp.next()== XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)) {
						return true;
					}
					
			}  while (true);
                				
      	}
        		   } catch ( final XmlPullParserException e )
        		   {
        			   return false;
        		   }
        		   catch ( final IOException e )
        		   {
        			   return false;
        		   }
		}
            
        return true;
    }
	}
	
  
    /// <summary>
    /// This element represents the no end date type
    /// </summary>
    public class NoEndRecurrenceRangeType extends RecurrenceRangeBaseType implements IWSSerializable  			
    {
        
    	public void serializeAttributes(StringBuilder sb)
		{
			super.serializeAttributes(sb);
		}
		
		public void serializeElements(StringBuilder sb)
		{
			super.serializeElements(sb);
		}
		
		/**
		 * This type has no own elements, so this only steps into the element and checks whether it
		 * is empty.
		 */
		public boolean deserialize(XmlPullParser xpp ,  String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly) 			
	    {
			try {
    			if (!bAttributesOnly && xpp.getName().equals(ParentNodeName)) { // Step past our own start tag to the first child element
    				    String CurrTag= xpp.getName();
    					while (true)
    					{
    						int tagType = xpp.next();
    						String TagName= xpp.getName();
    						if ((tagType == XmlPullParser.END_TAG) && (((TagName == ParentNodeName))))  {
    						   return true;
    						}
    						if ((tagType == XmlPullParser.START_TAG)) {
    							break;
    						}
    					}
    			}
			} catch ( final Exception e )
			{
				return false;
			}

    			if (bAttributesOnly) {
    				if (false == super.deserialize(xpp,ParentNodeName,bAttributesOnly,false))
    					return false;
        		} else {
        		    if (bElementsOnly) {
            			if (false == super.deserialize(xpp,ParentNodeName,false,bElementsOnly))
            				return false;
        		    }
        		}			
        		if (!bAttributesOnly)  {
        		   try {
        		   if  ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))) { // This is how we tell there are no more elements	
        		   } else {  				
             			String sCurrTag= xpp.getName();
        		   		int nDepth= xpp.getDepth();
      	}
        		   } catch ( final XmlPullParserException e )
        		   {
        			   return false;
        		   }
        		   catch ( final IOException e )
        		   {
        			   return false;
        		   }
		}
            
        return true;
    }
	}
	

/// <summary>
/// Contact's physical address Key type
/// </summary>
public static enum PhysicalAddressKeyType {
    Business,
    Home,
    Other };

/// <summary>
/// Contact's Email Key type
/// </summary>
public static enum EmailAddressKeyType {
    EmailAddress1,
    EmailAddress2,
    EmailAddress3,
   };

/// <summary>
/// Contact's phone number Key type
/// </summary>
public static enum PhoneNumberKeyType {
    AssistantPhone,
	BusinessFax,
	BusinessPhone,
	BusinessPhone2,
	Callback,
	CarPhone,
	CompanyMainPhone,
	HomeFax,
	HomePhone,
	HomePhone2,
	Isdn,
	MobilePhone,
	OtherFax,
	OtherTelephone,
	Pager,
	PrimaryPhone,
	RadioPhone,
	Telex,
	TtyTddPhone
    };

/// <summary>
/// Contact's IM address key type
/// </summary>
public static enum ImAddressKeyType
    {
    ImAddress1,
    ImAddress2,
    ImAddress3
    };
}
