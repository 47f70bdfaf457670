package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The types below are inner classes, so creating one needs an enclosing ExchangeServiceBinding
 * instance.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase
{
	/**
	 * A general folder: adds PermissionSet and UnreadCount to the elements of BaseFolderType.
	 */
	public class FolderType extends BaseFolderType implements IWSSerializable
	{ 
		public PermissionSetType PermissionSet;
		public int UnreadCount; 
		public boolean UnreadCountSpecified;
		
		public void serializeAttributes(StringBuilder sb)
		{ 
			super.serializeAttributes(sb);		 
		}
		
		public void serializeElements(StringBuilder sb)
		{ 
			super.serializeElements(sb);		 
			if (PermissionSet != null)
				 PermissionSet.serialize(sb,"PermissionSet",false); 
			// UnreadCount is written only when UnreadCountSpecified is set, so 0 is either sent as
			// a real value or left out entirely.
			if (UnreadCountSpecified)
				sb.append("<UnreadCount>").append(UnreadCount).append("</UnreadCount>");;
		}					
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{ 
			try 
			{
				// This moves from the parent's start tag to its first child start tag. If the
				// parent's end tag comes first, there are no children, and true is returned with
				// nothing read. getName() is null when the parser is not on a tag, and the
				// resulting exception becomes false.
				if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
				{
					int nEventType;
					String sCurrTag = xpp.getName();   
					do
					{
						nEventType = xpp.next();
						String TagName = xpp.getName();
						if (nEventType == XmlPullParser.END_TAG && TagName == ParentNodeName)
							return true;					
					}
					while (nEventType != XmlPullParser.START_TAG);				
				} 
			}
			catch (Exception e)
			{
				return false;
			}
			try
			{
				// Only one flag is passed to the base class. Attribute-only calls read the base
				// attributes. Element-only calls let the base read its own leading elements first.
				// With both flags false the base class reads nothing, and only this class's
				// elements are taken.
				if (bAttributesOnly == true)
				{			 
					if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
						return false;  
				}
				else if (bElementsOnly)
				{
					 if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
							return false;	
				}
				
				if (!bAttributesOnly)
				{  
					// A self-closing parent has no elements left for this class. So does a parent
					// whose end tag the base class already reached.
					if ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
						return true;
					// Children are read in one forward pass, and the loop stops at the first name
					// this class does not know, leaving the parser on it for the caller. Within
					// this class the known names may come in any order, but base class elements
					// must come before derived ones.
					do
					{				
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
						if (xpp.getName().equals("PermissionSet"))   
						{
							PermissionSetType PermissionSetvalue = new PermissionSetType(); 
							PermissionSetvalue.ParentTag="PermissionSet";
							PermissionSetvalue.deserialize(xpp, xpp.getName());
							PermissionSet = PermissionSetvalue; 
						}
						else if (xpp.getName().equals("UnreadCount")) 
						{
							try
							{
								String valstr = xpp.nextText();
								// A value that is not a number is ignored and the previous count
								// is kept.
								UnreadCount = Integer.parseInt(valstr); 
							} catch (Exception ee) {};
						}
						else
							break;
	
						// A nested deserialize may leave the parser on the next sibling's start
						// tag, or on the same name at another depth. In that case it must not be
						// advanced again, or that sibling would be skipped. After nextText the
						// parser sits on the end tag, so next() is needed to move on.
						if (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
							continue;
						int nEventType = xpp.next();
						if (nEventType == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
							break;
					}
					while (true);
				}
			}
			catch (XmlPullParserException e)
			{
				// A parse error returns false, and fields filled before the error keep their new
				// values.
				return false;
			}
			catch (IOException e)
			{
				return false;
			}
			return true;
		}			
	}

	/**
	 * This extends BaseFolderType directly, not FolderType, so it has no UnreadCount.
	 */
	public class ContactsFolderType extends BaseFolderType implements IWSSerializable
	{ 
		public PermissionSetType PermissionSet;
		
		public void serializeAttributes(StringBuilder sb)
		{ 
			super.serializeAttributes(sb);		 
		}
		
		public void serializeElements(StringBuilder sb)
		{ 
			super.serializeElements(sb);		 
			if (PermissionSet != null)
				 PermissionSet.serialize(sb,"PermissionSet",false); 
		}					
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{ 
			try 
			{
				if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
				{
					int nEventType;
					String sCurrTag = xpp.getName();   
					do
					{
						nEventType = xpp.next();
						String TagName = xpp.getName();
						if (nEventType == XmlPullParser.END_TAG && TagName == ParentNodeName)
							return true;					
					}
					while (nEventType != XmlPullParser.START_TAG);				
				} 
			}
			catch (Exception e)
			{
				return false;
			}
			try
			{
				if (bAttributesOnly == true)
				{			 
					if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
						return false;  
				}
				else if (bElementsOnly)
				{
					 if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
							return false;	
				}
				
				if (!bAttributesOnly)
				{  
					if ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
						return true;
					do
					{				
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
						if (xpp.getName().equals("PermissionSet"))   
						{
							PermissionSetType PermissionSetvalue = new PermissionSetType(); 
							PermissionSetvalue.ParentTag="PermissionSet";
							PermissionSetvalue.deserialize(xpp, xpp.getName());
							PermissionSet = PermissionSetvalue; 
						}
						else
							break;
	
						if (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
							continue;
						int nEventType = xpp.next();
						if (nEventType == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
							break;
					}
					while (true);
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
			return true;
		}			
	}

	/**
	 * Extends FolderType, so with bElementsOnly the base folder elements, PermissionSet and
	 * UnreadCount are read by super before SearchParameters.
	 */
	public class SearchFolderType extends FolderType implements IWSSerializable
	{ 
		public SearchParametersType SearchParameters;
		
		public void serializeAttributes(StringBuilder sb)
		{ 
			super.serializeAttributes(sb);		 
		}
		
		public void serializeElements(StringBuilder sb)
		{ 
			super.serializeElements(sb);		 
			if (SearchParameters != null)
				 SearchParameters.serialize(sb,"SearchParameters",false); 
		}					
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{ 
			try 
			{
				if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
				{
					int nEventType;
					String sCurrTag = xpp.getName();   
					do
					{
						nEventType = xpp.next();
						String TagName = xpp.getName();
						if (nEventType == XmlPullParser.END_TAG && TagName == ParentNodeName)
							return true;					
					}
					while (nEventType != XmlPullParser.START_TAG);				
				} 
			}
			catch (Exception e)
			{
				return false;
			}
			try
			{
				if (bAttributesOnly == true)
				{			 
					if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
						return false;  
				}
				else if (bElementsOnly)
				{
					 if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
							return false;	
				}
				
				if (!bAttributesOnly)
				{  
					if ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
						return true;
					do
					{				
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
						if (xpp.getName().equals("SearchParameters"))   
						{
							SearchParametersType SearchParametersvalue = new SearchParametersType(); 
							SearchParametersvalue.ParentTag="SearchParameters";
							SearchParametersvalue.deserialize(xpp, xpp.getName());
							SearchParameters = SearchParametersvalue; 
						}
						else
							break;
	
						if (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
							continue;
						int nEventType = xpp.next();
						if (nEventType == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
							break;
					}
					while (true);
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
			return true;
		}			
	}

	/**
	 * Adds no elements or attributes of its own; all content comes from FolderType and
	 * BaseFolderType.
	 */
	public class TasksFolderType extends FolderType implements IWSSerializable
	{ 
		public TasksFolderType() 
		{
		}
		
		public void serializeAttributes(StringBuilder sb)
		{ 
			super.serializeAttributes(sb);		 
		}
		
		public void serializeElements(StringBuilder sb)
		{ 
			super.serializeElements(sb);		 
		}					
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{ 
			try 
			{
				if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
				{
					int nEventType;
					String sCurrTag = xpp.getName();   
					do
					{
						nEventType = xpp.next();
						String TagName = xpp.getName();
						if (nEventType == XmlPullParser.END_TAG && TagName == ParentNodeName)
							return true;					
					}
					while (nEventType != XmlPullParser.START_TAG);				
				} 
			}
			catch (Exception e)
			{
				return false;
			}
			try
			{
				if (bAttributesOnly == true)
				{			 
					if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
						return false;  
				}
				else if (bElementsOnly)
				{
					 if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
							return false;	
				}
				
				if (!bAttributesOnly)
				{  
					// With no known names of its own, this returns true once the empty check is
					// passed.
					if ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
						return true;
					// this type has no child elements of its own to read
					xpp.getName();
					xpp.getDepth();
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
			return true;
		}			
	}

	public class BaseFolderType extends WSTypeBase implements IWSSerializable
	{ 
		/**
		 * The element fields shared by all folder types. Each one is written only when it is set,
		 * and Specified flags decide whether the counts are written.
		 */
		public FolderIdType FolderId;		
		public FolderIdType ParentFolderId;		
		public String FolderClass;
		public String DisplayName;
		public int TotalCount; 
		public boolean TotalCountSpecified;
		public int ChildFolderCount; 
		public boolean ChildFolderCountSpecified;
		public ExtendedPropertyType[] ExtendedProperty;		
		public ManagedFolderInformationType ManagedFolderInformation;
		public EffectiveRightsType EffectiveRights;		
		
		public void serializeAttributes(StringBuilder sb)
		{ 
			super.serializeAttributes(sb);		 
		}
		
		public void serializeElements(StringBuilder sb)
		{ 
			// Base elements are written before this class's elements. Deserialize stops at the
			// first name it does not know, so this order is what lets a derived type read its own
			// elements back.
			super.serializeElements(sb);		 
			if (FolderId != null)
				 FolderId.serialize(sb,"FolderId",false); 
			if (ParentFolderId != null)
				 ParentFolderId.serialize(sb,"ParentFolderId",false); 
			if (FolderClass != null)
				sb.append("<FolderClass>").append(FolderClass).append("</FolderClass>");;
			if (DisplayName != null)
				sb.append("<DisplayName>").append(DisplayName).append("</DisplayName>");;
			if (TotalCountSpecified)
				sb.append("<TotalCount>").append(TotalCount).append("</TotalCount>");;
			if (ChildFolderCountSpecified)
				sb.append("<ChildFolderCount>").append(ChildFolderCount).append("</ChildFolderCount>");;
				if (ExtendedProperty != null)
				if (ExtendedProperty != null)
				{ 
					// Only entries whose runtime class is exactly ExtendedPropertyType are
					// written. A subclass entry is left out, and a null entry throws.
					for (int i = 0; i < ExtendedProperty.length; i++)
						if (ExtendedProperty[i].getClass().equals(ExtendedPropertyType.class))
							ExtendedProperty[i].serialize(sb, "ExtendedProperty", false); 
				}
			if (ManagedFolderInformation != null)
				 ManagedFolderInformation.serialize(sb,"ManagedFolderInformation",false); 
			if (EffectiveRights != null)
				 EffectiveRights.serialize(sb,"EffectiveRights",false); 
		}					
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{ 
			try 
			{
				if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
				{
					int nEventType;
					String sCurrTag = xpp.getName();   
					do
					{
						nEventType = xpp.next();
						String TagName = xpp.getName();
						if (nEventType == XmlPullParser.END_TAG && TagName == ParentNodeName)
							return true;					
					}
					while (nEventType != XmlPullParser.START_TAG);				
				} 
			}
			catch (Exception e)
			{
				return false;
			}
			try
			{
				if (bAttributesOnly == true)
				{			 
					if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
						return false;  
				}
				else if (bElementsOnly)
				{
					 if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
							return false;	
				}
				
				if (!bAttributesOnly)
				{  
					// Repeated ExtendedProperty elements are gathered here and turned into an
					// array only after the loop ends.
					ArrayList a_ExtendedProperty = new ArrayList(); 
					// An empty parent sets ExtendedProperty to null, not to an empty array, so
					// callers must test for null.
					if ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
					{
						ExtendedProperty = null;
						return true;
					}
					do
					{				
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
						if (xpp.getName().equals("FolderId"))   
						{
							FolderIdType FolderIdvalue = new FolderIdType(); 
							FolderIdvalue.ParentTag="FolderId";
							FolderIdvalue.deserialize(xpp, xpp.getName());
							FolderId = FolderIdvalue; 
						}
						else if (xpp.getName().equals("ParentFolderId"))   
						{
							FolderIdType ParentFolderIdvalue = new FolderIdType(); 
							ParentFolderIdvalue.ParentTag="ParentFolderId";
							ParentFolderIdvalue.deserialize(xpp, xpp.getName());
							ParentFolderId = ParentFolderIdvalue; 
						}
						else if (xpp.getName().equals("FolderClass")) 
						{
							try
							{
								String valstr = xpp.nextText();
								// getField finds public fields, inherited ones included, so this
								// also works when this is a subclass. Any failure in reading or
								// converting leaves FolderClass as it was.
								FolderClass = (String) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("FolderClass").getType()); 
							} catch (Exception ee) {};
						}
						else if (xpp.getName().equals("DisplayName")) 
						{
							try
							{
								String valstr = xpp.nextText();
								// Same rule as FolderClass: on any failure DisplayName keeps its
								// previous value.
								DisplayName = (String) WebServiceProxyBase.convertObject(valstr, this.getClass().getField("DisplayName").getType()); 
							} catch (Exception ee) {};
						}
						else if (xpp.getName().equals("TotalCount")) 
						{
							try
							{
								String valstr = xpp.nextText();
								TotalCount = Integer.parseInt(valstr); 
							} catch (Exception ee) {};
						}
						else if (xpp.getName().equals("ChildFolderCount")) 
						{
							try
							{
								String valstr = xpp.nextText();
								ChildFolderCount = Integer.parseInt(valstr); 
							} catch (Exception ee) {};
						}
						else if (xpp.getName().equals("ExtendedProperty"))   
						{
							ExtendedPropertyType ExtendedPropertyvalue = new ExtendedPropertyType(); 
							ExtendedPropertyvalue.ParentTag="ExtendedProperty";
							ExtendedPropertyvalue.deserialize(xpp, xpp.getName());
							a_ExtendedProperty.add(ExtendedPropertyvalue);
						}
						else if (xpp.getName().equals("ManagedFolderInformation"))   
						{
							ManagedFolderInformationType ManagedFolderInformationvalue = new ManagedFolderInformationType(); 
							ManagedFolderInformationvalue.ParentTag="ManagedFolderInformation";
							ManagedFolderInformationvalue.deserialize(xpp, xpp.getName());
							ManagedFolderInformation = ManagedFolderInformationvalue; 
						}
						else if (xpp.getName().equals("EffectiveRights"))   
						{
							EffectiveRightsType EffectiveRightsvalue = new EffectiveRightsType(); 
							EffectiveRightsvalue.ParentTag="EffectiveRights";
							EffectiveRightsvalue.deserialize(xpp, xpp.getName());
							EffectiveRights = EffectiveRightsvalue; 
						}
						else
							break;
	
						if (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
							continue;
						int nEventType = xpp.next();
						if (nEventType == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
							break;
					}
					while (true);
					// The same rule applies after the loop: no ExtendedProperty children gives
					// null. Otherwise the array keeps the document order of the elements.
					if (a_ExtendedProperty.size() > 0)
					{
						ExtendedProperty = new ExtendedPropertyType[a_ExtendedProperty.size()];
						for (int i = 0; i < a_ExtendedProperty.size(); i++)
							ExtendedProperty[i] = (ExtendedPropertyType) a_ExtendedProperty.get(i);
					}
					else ExtendedProperty = null;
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
			return true;
		}			
	}

	public class SyncFolderItemsChangesType extends WSTypeBase implements IWSSerializable
	{ 
		/**
		 * Holds SyncFolderItemsCreateOrUpdateType, SyncFolderItemsReadFlagType and
		 * SyncFolderItemsDeleteType objects mixed together, in document order.
		 */
		public Object[] Items;
		
		public void serializeAttributes(StringBuilder sb)
		{ 
			super.serializeAttributes(sb);		 
		}
		
		public void serializeElements(StringBuilder sb)
		{ 
			super.serializeElements(sb);		 
			if (Items != null)
			{
				sb.append("<Items>");
				for (int i = 0; i < Items.length; i++)
				{
					// Each item is wrapped in a tag chosen by its exact runtime class, and items
					// of any other class are left out. A null entry throws. The text inside the
					// tag is the item's toString.
					if (Items[i].getClass().equals(SyncFolderItemsCreateOrUpdateType.class))
						sb.append("<Create>").append(Items[i]).append("</Create>");
					if (Items[i].getClass().equals(SyncFolderItemsReadFlagType.class))
						sb.append("<ReadFlagChange>").append(Items[i]).append("</ReadFlagChange>");
					if (Items[i].getClass().equals(SyncFolderItemsDeleteType.class))
						sb.append("<Delete>").append(Items[i]).append("</Delete>");						
				}
				sb.append("</Items>");
			}
		}					
		public boolean deserialize(XmlPullParser xpp, String ParentNodeName, boolean bAttributesOnly, boolean bElementsOnly)
		{ 
			try 
			{
				if (bAttributesOnly == false && xpp.getName().equals(ParentNodeName))
				{
					int nEventType;
					String sCurrTag = xpp.getName();   
					do
					{
						nEventType = xpp.next();
						String TagName = xpp.getName();
						if (nEventType == XmlPullParser.END_TAG && TagName == ParentNodeName)
							return true;					
					}
					while (nEventType != XmlPullParser.START_TAG);				
				} 
			}
			catch (Exception e)
			{
				return false;
			}
			try
			{
				if (bAttributesOnly == true)
				{			 
					if (!super.deserialize(xpp, ParentNodeName, bAttributesOnly, false))
						return false;  
				}
				else if (bElementsOnly)
				{
					 if (!super.deserialize(xpp, ParentNodeName, false, bElementsOnly))
							return false;	
				}
				
				if (!bAttributesOnly)
				{  
					// Changes of all kinds are collected in document order. If no recognized child
					// is found, Items is left null rather than empty.
					ArrayList a_Items = new ArrayList(); 
					if ((xpp.getEventType() == XmlPullParser.START_TAG && xpp.isEmptyElementTag() && xpp.getName().equals(ParentNodeName)) || (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName)))
					{
						Items = null;
						return true;
					}
					do
					{				
						String sCurrTag = xpp.getName();
						int nDepth = xpp.getDepth();
						// Update and Create both build a SyncFolderItemsCreateOrUpdateType. The
						// two cannot be told apart afterwards, and serializeElements writes either
						// one back as Create.
						if (xpp.getName().equals("Update"))   
						{
							SyncFolderItemsCreateOrUpdateType Itemsvalue = new SyncFolderItemsCreateOrUpdateType(); 
							Itemsvalue.deserialize(xpp, xpp.getName());
							a_Items.add(Itemsvalue);
						}
						else if (xpp.getName().equals("Delete"))   
						{
							SyncFolderItemsDeleteType Itemsvalue = new SyncFolderItemsDeleteType(); 
							Itemsvalue.deserialize(xpp, xpp.getName());
							a_Items.add(Itemsvalue);
						}
						else if (xpp.getName().equals("Create"))   
						{
							SyncFolderItemsCreateOrUpdateType Itemsvalue = new SyncFolderItemsCreateOrUpdateType(); 
							Itemsvalue.deserialize(xpp, xpp.getName());
							a_Items.add(Itemsvalue);
						}
						else if (xpp.getName().equals("ReadFlagChange"))   
						{
							SyncFolderItemsReadFlagType Itemsvalue = new SyncFolderItemsReadFlagType(); 
							Itemsvalue.deserialize(xpp, xpp.getName());
							a_Items.add(Itemsvalue);
						}
						else
							break;
	
						if (xpp.getEventType() == XmlPullParser.START_TAG && (sCurrTag != xpp.getName() || nDepth != xpp.getDepth()))
							continue;
						int nEventType = xpp.next();
						if (nEventType == XmlPullParser.END_TAG && xpp.getName().equals(ParentNodeName))
							break;
					}
					while (true);
					if (a_Items.size() > 0)
					{
						Items = new Object[a_Items.size()];
						for (int i = 0; i < a_Items.size(); i++)
							Items[i] = (Object) a_Items.get(i);
					}
					else Items = null;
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
			return true;
		}			
	}
}
