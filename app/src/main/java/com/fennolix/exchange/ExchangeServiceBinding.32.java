package com.fennolix.exchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The item classes below are inner, not static, so they can only be created through an enclosing
 * ExchangeServiceBinding instance.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase
{
	
    public enum PhysicalAddressIndexType 
	{
	    None,
	    Business,
	    Home,
	    Other  
	} 
	
    public enum ContactSourceType 
	{
	    ActiveDirectory,
	    Store  
	} 
	
	    //Mapping values for a contact's FileAs key.

    public enum FileAsMappingType 
	{
	    None,
	    LastCommaFirst,
	    FirstSpaceLast,
	    Company,
	    LastCommaFirstCompany,
	    CompanyLastFirst,
	    LastFirst,
	    LastFirstCompany,
	    CompanyLastCommaFirst,
	    LastFirstSuffix,
	    LastSpaceFirstCompany,
	    CompanyLastSpaceFirst,
	    LastSpaceFirst  
	} 
	
    public enum ResponseTypeType 
	{
	    Unknown,
	    Organizer,
	    Tentative,
	    Accept,
	    Decline,
	    NoResponseReceived  
	} 
	
    public enum CalendarItemTypeType 
	{
	    Single,
	    Occurrence,
	    Exception,
	    RecurringMaster  
	} 
	
    public enum LegacyFreeBusyType 
	{
	    Free,
	    Tentative,
	    Busy,
	    OOF,
	    NoData  
	} 
	
    //Contact item class describes a contact.
public class ContactItemType extends ItemType  implements IWSSerializable
    {
		// Properties
		public String AssistantName;
		public java.util.Date  Birthday;
		public String BusinessHomePage;
		public EmailAddressDictionaryEntryType[] EmailAddresses;
		public PhysicalAddressDictionaryEntryType[] PhysicalAddresses;   //List of Contacts Physical Addresses.
		public CompleteNameType CompleteName;
		public String CompanyName;
		public PhoneNumberDictionaryEntryType[] PhoneNumbers;
		public String Department;
		public String DisplayName;
		public String FileAs;
		public FileAsMappingType FileAsMapping;
		public String Generation;
		public String GivenName;
		public ImAddressDictionaryEntryType[] ImAddresses;   //List of Contacts IM addresses.
		public String Initials;
		public String JobTitle;
		public String Manager;
		public String MiddleName;
		public String Mileage;
		public String Nickname;
		public String OfficeLocation;
		public PhysicalAddressIndexType PostalAddressIndex;
		public String Profession;
		public String SpouseName;
		public String Surname;
		public java.util.Date WeddingAnniversary;
		public String[] Companies;
		public ContactSourceType ContactSource;
		public String[] Children;

        /**
         * Reads a contact element named ParentNodeName. With bAttributesOnly set, only the base
         * class runs, the parser is not moved, and the result is true unless the base class fails.
         * Otherwise the contact-specific child elements are read into the fields below.
         */
        @Override
        public boolean deserialize(XmlPullParser xpp, String ParentNodeName,boolean bAttributesOnly, boolean bElementsOnly)
        {
        	boolean bRet = false;
		try { 
			try
			{
				// The parser is only advanced when it sits on the parent's own start tag.
				// Otherwise it is assumed to be positioned inside the element already.
				if((bAttributesOnly==false)&&(xpp.getName().equals(ParentNodeName)))
				{
					String tagName=xpp.getName();
				    String TagName = null;
				    int tagType;
				    
				    // Steps past text and whitespace to the first child start tag. If the parent
				    // closes first, the early return skips the array assignments at the end, so
				    // the list fields keep their previous contents, unlike a normal pass, which
				    // resets them.
				    do
				    {
						tagType=xpp.next();				
						TagName = xpp.getName();
						// the element closed before any child started
						if(tagType==XmlPullParser.END_TAG && TagName==ParentNodeName)
							return true;
				    }
				    while(tagType!=XmlPullParser.START_TAG);
					
			    } 
			}
			catch (Exception e)
			{
				// A failure while finding the first child returns false before any field has been
				// changed.
				return bRet;
			}
			// The parser has already been moved onto the first child here. In elements-only mode
			// the base class therefore reads from that child, and the contact loop starts wherever
			// the base class leaves the parser. With both flags false, the base class is not
			// called at all.
			if(bAttributesOnly==true)
			{
				if(super.deserialize(xpp,ParentNodeName,bAttributesOnly,false)==false)
				    return false;
			}
			else
			    if((bElementsOnly==true)&&(super.deserialize(xpp,ParentNodeName,false,bElementsOnly)==false))
	 	            return false;


			if(bAttributesOnly==false)
			{ 
				ArrayList EmailAddressesarray= new ArrayList();
	            ArrayList PhysicalAddressesarray= new ArrayList();
	            ArrayList PhoneNumbersarray= new ArrayList();
				ArrayList Childrenarray= new ArrayList();
				ArrayList Companiesarray= new ArrayList();
				ArrayList ImAddressesarray= new ArrayList();
								
				// The loop is skipped when the parser is on a self-closing parent tag or on the
				// parent's end tag, meaning no children are left to read. All lists then stay
				// empty and every list field becomes null.
				if((xpp.getEventType()!=XmlPullParser.START_TAG||(xpp.isEmptyElementTag()==false||(xpp.getName().equals(ParentNodeName)==false)))
					&&(xpp.getEventType()!=XmlPullParser.END_TAG||xpp.getName().equals(ParentNodeName)==false))
				do
				{
					// Records where this pass started, so the check after the chain can tell
					// whether a handler has already moved the parser onto another element.
					String sCurrTag=xpp.getName();
					int nDepth=xpp.getDepth();

					// nextText returns the element's text and leaves the parser on its end tag. An
					// empty element yields an empty string, and an element with child elements
					// throws. Any failure, including a failed conversion, is swallowed, so the
					// field keeps its previous value.
					if(xpp.getName().equals("FileAs"))
					{
					    try
					    {    
							String valstr=xpp.nextText();
                            FileAs=(String)convertObject(valstr,this.getClass().getField("FileAs").getType());
				        }
					    catch (Exception e1) 
						{
						}//do nothing by default
					}
					else if(xpp.getName().equals("FileAsMapping"))
					{
					    try
		                {    
				            String valstr=xpp.nextText();
                            FileAsMapping=(FileAsMappingType)convertObject(valstr,this.getClass().getField("FileAsMapping").getType());
		                }
					    catch (Exception e1) 
						{
						}//do nothing by default
					}
					else if(xpp.getName().equals("DisplayName"))
					{
					    try
		                {    
				            String valstr=xpp.nextText();
                            DisplayName=(String)convertObject(valstr,this.getClass().getField("DisplayName").getType());
		                }
					    catch (Exception e1) 
						{
						}//do nothing by default
					}
					else if(xpp.getName().equals("GivenName"))
					{
					    try
		                {    
				            String valstr=xpp.nextText();
                            GivenName=(String)convertObject(valstr,this.getClass().getField("GivenName").getType());
		                }
					    catch (Exception e1) 
						{
						}//do nothing by default
					}
					else if(xpp.getName().equals("Initials"))
					{
					    try
		                {    
				            String valstr=xpp.nextText();
                            Initials=(String)convertObject(valstr,this.getClass().getField("Initials").getType());
		                }
					    catch (Exception e1) 
						{
						}//do nothing by default
					}
					else if(xpp.getName().equals("MiddleName"))
					{
					    try
		                {    
				            String valstr=xpp.nextText();
                            MiddleName=(String)convertObject(valstr,this.getClass().getField("MiddleName").getType());
		                }
					    catch (Exception e1) 
						{
						}//do nothing by default
					}
					else if(xpp.getName().equals("Nickname"))
					{
					    try
		                {    
				            String valstr=xpp.nextText();
                            Nickname=(String)convertObject(valstr,this.getClass().getField("Nickname").getType());
		                }
					    catch (Exception e1) 
						{
						}//do nothing by default
					}
					else if(xpp.getName().equals("CompleteName"))
					{
						// The result of the nested deserialize is not checked. CompleteName is
						// replaced with the new object even if reading it fails part way.
						CompleteNameType CompleteNamevalue=new CompleteNameType();
						CompleteNamevalue.ParentTag="CompleteName";
						CompleteNamevalue.deserialize(xpp,xpp.getName());
						CompleteName=CompleteNamevalue;
					}
					else if(xpp.getName().equals("CompanyName"))
					{
					    try
		                {    
				            String valstr=xpp.nextText();
                            CompanyName=(String)convertObject(valstr,this.getClass().getField("CompanyName").getType());
		                }
					    catch (Exception e1) 
						{
						}//do nothing by default
					}
					else
					{
						// The container walk keeps only Entry start tags that are direct children
						// and steps over other events. Any end tag other than the container's own
						// stops the walk early, so each entry's deserialize must consume its
						// element completely. The final next() leaves the parser on whatever
						// follows the container, which the remaining tests in this same pass may
						// then handle.
						if(xpp.getName().equals("EmailAddresses"))
						{
						    //dictionary - iterate through entries
							String tName=xpp.getName();
							xpp.next();
							while(((xpp.getName().equals(tName)))==false)
							{
								if(xpp.getEventType()==XmlPullParser.END_TAG)
									break;

								if((xpp.getEventType()==XmlPullParser.START_TAG)&&(xpp.getName().equals("Entry")))
							    {
			                        EmailAddressDictionaryEntryType EmailAddressesvalue=new EmailAddressDictionaryEntryType();
								    EmailAddressesvalue.ParentTag="Entry";
								    EmailAddressesvalue.deserialize(xpp,xpp.getName());
								    EmailAddressesarray.add(EmailAddressesvalue);
								}
								xpp.next();
							}
							xpp.next();
						}
						// This test is not chained to the container test above it, so it also sees
						// whatever element follows the container's end tag. Because it comes first
						// in the chain, any bare Entry at the start of a pass is filed as an email
						// address. The later Entry tests only catch an Entry that directly follows
						// their own container.
						if(xpp.getName().equals("Entry"))
						{														     	
						    EmailAddressDictionaryEntryType EmailAddressesvalue=new EmailAddressDictionaryEntryType();
							EmailAddressesvalue.ParentTag="Entry";
							EmailAddressesvalue.deserialize(xpp, xpp.getName());
							EmailAddressesarray.add(EmailAddressesvalue);
						}
						else
					    {
							if(xpp.getName().equals("PhysicalAddresses"))
							{
							    //dictionary - iterate through entries
								String tName=xpp.getName();
								xpp.next();
								while(((xpp.getName().equals(tName)))==false)
							    {
									if(xpp.getEventType()==XmlPullParser.END_TAG)
									    break;
									if((xpp.getEventType()==XmlPullParser.START_TAG)&&(xpp.getName().equals("Entry")))
									{
							            PhysicalAddressDictionaryEntryType PhysicalAddressesvalue=new PhysicalAddressDictionaryEntryType();
								        PhysicalAddressesvalue.ParentTag="Entry";
								        PhysicalAddressesvalue.deserialize(xpp,xpp.getName());
								        PhysicalAddressesarray.add(PhysicalAddressesvalue);
									}
									xpp.next();
								}
							    xpp.next();
							}
							if(xpp.getName().equals("Entry"))
						    {														     	
						        PhysicalAddressDictionaryEntryType PhysicalAddressesvalue=new PhysicalAddressDictionaryEntryType();
							    PhysicalAddressesvalue.ParentTag="Entry";
							    PhysicalAddressesvalue.deserialize(xpp, xpp.getName());
							    PhysicalAddressesarray.add(PhysicalAddressesvalue);
							}else									
							{
								if(xpp.getName().equals("PhoneNumbers"))
								{
								    //dictionary - iterate through entries
									String tName=xpp.getName();
									xpp.next();
									while(((xpp.getName().equals(tName)))==false)
							        {
										if(xpp.getEventType()==XmlPullParser.END_TAG)
										    break;

										if((xpp.getEventType()==XmlPullParser.START_TAG)&&(xpp.getName().equals("Entry")))
									    {
			                                PhoneNumberDictionaryEntryType  PhoneNumbersvalue=new PhoneNumberDictionaryEntryType();
				                            PhoneNumbersvalue.ParentTag="Entry";
				                            PhoneNumbersvalue.deserialize(xpp,xpp.getName());
				                            PhoneNumbersarray.add(PhoneNumbersvalue);
							    		}										

										xpp.next();
									}
								    xpp.next();
								}
								if(xpp.getName().equals("Entry"))
						        {														     	
						            PhoneNumberDictionaryEntryType  PhoneNumbersvalue=new PhoneNumberDictionaryEntryType();
				                    PhoneNumbersvalue.ParentTag="Entry";
				                    PhoneNumbersvalue.deserialize(xpp, xpp.getName());
				                    PhoneNumbersarray.add(PhoneNumbersvalue);
							    }                                																					 				
								else if(xpp.getName().equals("AssistantName"))
								{
				                    try
		                            {    
				                        String valstr=xpp.nextText();
                                        AssistantName=(String)convertObject(valstr,this.getClass().getField("AssistantName").getType());
		                            }
					                catch (Exception e1) 
						            {
						            }//do nothing by default
								}
								else if(xpp.getName().equals("Birthday"))
								{
				                    try
		                            {    
				                        String valstr=xpp.nextText();
                                        Birthday=(java.util.Date)convertObject(valstr,this.getClass().getField("Birthday").getType());
		                            }
					                catch (Exception e1) 
						            {
						            }//do nothing by default
								}
								else if(xpp.getName().equals("BusinessHomePage"))
								{
				                    try
		                            {    
				                        String valstr=xpp.nextText();
                                        BusinessHomePage=(String)convertObject(valstr,this.getClass().getField("BusinessHomePage").getType());
		                            }
					                catch (Exception e1) 
						            {
						            }//do nothing by default
								}
								else
								{
									if(xpp.getName().equals("Children"))
									{
							            //Array - iterate through its values- all of the same type
										String tName=xpp.getName();
									    xpp.next();
									    while(((xpp.getName().equals(tName)))==false)
							            {
										    if(xpp.getEventType()==XmlPullParser.END_TAG)
											    break;
								
			                                // Only String children are collected. Any other start
			                                // tag inside the array is stepped over without reading
			                                // its content.
			                                if(xpp.getName().equals("String"))
				                            {
				                                try
		                                        {    
				                                    String valstr=xpp.nextText();
				                                    Childrenarray.add((String)convertObject(valstr,this.getClass().getField("Children").getType()));
		                                        }
					                            catch (Exception e1) 
						                        {
						                        }//do nothing by default
				                            }
										    xpp.next();
									    }
									    xpp.next();
									}
									if(xpp.getName().equals("String"))
				                    {
				                        try
		                                {    
				                            String valstr=xpp.nextText();
				                            Childrenarray.add((String)convertObject(valstr,this.getClass().getField("Children").getType()));
		                                }
					                    catch (Exception e1) 
						                {
						                }//do nothing by default
				                    }
									else
							        {
										if(xpp.getName().equals("Companies"))
							            {
								            //Array - iterate through its values- all of the same type
									        String tName=xpp.getName();
									        xpp.next();
									        while(((xpp.getName().equals(tName)))==false)
							                {
								                if(xpp.getEventType()==XmlPullParser.END_TAG)
										            break;
			                                    if(xpp.getName().equals("String"))
				                                {
				                                    try
		                                            {    
				                                        String valstr=xpp.nextText();
				                                        Companiesarray.add((String)convertObject(valstr,this.getClass().getField("Companies").getType()));
		                                            }
					                                catch (Exception e1) 
						                            {
						                            }//do nothing by default
				                                }
									            xpp.next();
								            }
								            xpp.next(); 
										}
										if(xpp.getName().equals("String"))
				                        {
				                            try
		                                    {    
				                                String valstr=xpp.nextText();
				                                Companiesarray.add((String)convertObject(valstr,this.getClass().getField("Companies").getType()));
		                                    }
					                        catch (Exception e1) 
						                    {
						                    }//do nothing by default
				                        }
										else
								        {
											if(xpp.getName().equals("ContactSource"))
								        	{
					                            try
		                                        {    
				                                    String valstr=xpp.nextText();
                                                    ContactSource=(ContactSourceType)convertObject(valstr,this.getClass().getField("ContactSource").getType());
		                                        }
					                            catch (Exception e1) 
						                        {
						                        }//do nothing by default
											}
											else if(xpp.getName().equals("Department"))
								        	{
					                            try
		                                        {    
				                                    String valstr=xpp.nextText();
                                                    Department=(String)convertObject(valstr,this.getClass().getField("Department").getType());
		                                        }
					                            catch (Exception e1) 
						                        {
						                        }//do nothing by default
											}
											else if(xpp.getName().equals("Generation"))
								        	{
					                            try
		                                        {    
				                                    String valstr=xpp.nextText();
                                                    Generation=(String)convertObject(valstr,this.getClass().getField("Generation").getType());
		                                        }
					                            catch (Exception e1) 
						                        {
						                        }//do nothing by default
											}
											else
										    {
												if(xpp.getName().equals("ImAddresses"))
												{
													//dictionary - iterate through entries
													String tName=xpp.getName();
													xpp.next();
													while(((xpp.getName().equals(tName)))==false)
							                        {
														if(xpp.getEventType()==XmlPullParser.END_TAG)
															break;
	                                                    if((xpp.getEventType()==XmlPullParser.START_TAG)&&(xpp.getName().equals("Entry")))
													    {
			                                                ImAddressDictionaryEntryType ImAddressesvalue=new ImAddressDictionaryEntryType();
													        ImAddressesvalue.ParentTag="Entry";
													        ImAddressesvalue.deserialize(xpp,xpp.getName());
													        ImAddressesarray.add(ImAddressesvalue);
														}
														xpp.next();
													}
													xpp.next();
												}
												if(xpp.getName().equals("Entry"))
							                    {														     	
							                        ImAddressDictionaryEntryType ImAddressesvalue=new ImAddressDictionaryEntryType();
										            ImAddressesvalue.ParentTag="Entry";
										            ImAddressesvalue.deserialize(xpp, xpp.getName());
										            ImAddressesarray.add(ImAddressesvalue);
							                    }
												else if(xpp.getName().equals("JobTitle"))
								                {
					                                try
		                                            {    
				                                        String valstr=xpp.nextText();
                                                        JobTitle=(String)convertObject(valstr,this.getClass().getField("JobTitle").getType());
		                                            }
					                                catch (Exception e1) 
						                            {
						                            }//do nothing by default
								                }
								                else if(xpp.getName().equals("Manager"))
								                {
					                                try
		                                            {    
				                                        String valstr=xpp.nextText();
                                                        Manager=(String)convertObject(valstr,this.getClass().getField("Manager").getType());
		                                            }
					                                catch (Exception e1) 
						                            {
						                            }//do nothing by default
								                }
									            else if(xpp.getName().equals("Mileage"))
								                {
					                                try
		                                            {    
				                                        String valstr=xpp.nextText();
                                                        Mileage=(String)convertObject(valstr,this.getClass().getField("Mileage").getType());
		                                            }
					                                catch (Exception e1) 
						                            {
						                            }//do nothing by default
								                }
									            else if(xpp.getName().equals("OfficeLocation"))
								                {
					                                try
		                                            {    
				                                        String valstr=xpp.nextText();
                                                        OfficeLocation=(String)convertObject(valstr,this.getClass().getField("OfficeLocation").getType());
		                                            }
					                                catch (Exception e1) 
						                            {
						                            }//do nothing by default
								                }
									            else if(xpp.getName().equals("PostalAddressIndex"))
								                {
					                                try
		                                            {    
				                                        String valstr=xpp.nextText();
                                                        PostalAddressIndex=(PhysicalAddressIndexType)convertObject(valstr,this.getClass().getField("PostalAddressIndex").getType());
		                                            }
					                                catch (Exception e1) 
						                            {
						                            }//do nothing by default
								                }
									            else if(xpp.getName().equals("Profession"))
								                {
					                                try
		                                            {    
				                                        String valstr=xpp.nextText();
                                                        Profession=(String)convertObject(valstr,this.getClass().getField("Profession").getType());
		                                            }
					                                catch (Exception e1) 
						                            {
						                            }//do nothing by default
								                }
									            else if(xpp.getName().equals("SpouseName"))
								                {
					                                try
		                                            {    
				                                        String valstr=xpp.nextText();
                                                        SpouseName=(String)convertObject(valstr,this.getClass().getField("SpouseName").getType());
		                                            }
					                                catch (Exception e1) 
						                            {
						                            }//do nothing by default
								                }
									            else if(xpp.getName().equals("Surname"))
								                {
					                                try
		                                            {    
				                                        String valstr=xpp.nextText();
                                                        Surname=(String)convertObject(valstr,this.getClass().getField("Surname").getType());
		                                            }
					                                catch (Exception e1) 
						                            {
						                            }//do nothing by default
								                }
									            else if(xpp.getName().equals("WeddingAnniversary"))
								                {
					                                try
		                                            {    
				                                        String valstr=xpp.nextText();
                                                        WeddingAnniversary=(java.util.Date)convertObject(valstr,this.getClass().getField("WeddingAnniversary").getType());
		                                            }
					                                catch (Exception e1) 
						                            {
						                            }//do nothing by default
								                }
								                else
								                    break;
									        }
								        }
									}
								}
							}
						}
					}

					// already positioned on another element: handle it without advancing
					if(xpp.getEventType()==XmlPullParser.START_TAG&&(sCurrTag != xpp.getName()||nDepth!=xpp.getDepth()))
						continue;

					// After a scalar handler the parser is on that element's end tag, so one
					// next() reaches the following sibling. Only the parent's end tag ends the
					// loop; a child's end tag just starts another pass.
					if (xpp.next() == xpp.END_TAG && xpp.getName().equals(ParentNodeName))
						break;
				}
				while (true);

                // An empty list becomes null, not an empty array, so readers of these fields must
                // check for null. The list fields are reassigned on every pass that reaches here,
                // so re-reading a contact drops earlier entries. Scalar fields absent from the
                // input keep their old values.
                if(EmailAddressesarray.size()>0)
			    {
				    EmailAddresses=new EmailAddressDictionaryEntryType[EmailAddressesarray.size()];
				    for(int i=0;i<EmailAddressesarray.size();i++)
				    {
					    EmailAddresses[i]=(EmailAddressDictionaryEntryType )EmailAddressesarray.get(i);
				    }
			    }
                else
					EmailAddresses=null;
				
				if(PhysicalAddressesarray.size()>0)
			    {
				    PhysicalAddresses=new PhysicalAddressDictionaryEntryType[PhysicalAddressesarray.size()];
				    for(int i=0;i<PhysicalAddressesarray.size();i++)
				    {
					    PhysicalAddresses[i]=(PhysicalAddressDictionaryEntryType)PhysicalAddressesarray.get(i);
				    }
			    }
                else
					PhysicalAddresses=null;

				if(PhoneNumbersarray.size()>0)
			    {
				    PhoneNumbers=new PhoneNumberDictionaryEntryType[PhoneNumbersarray.size()];
				    for(int i=0;i<PhoneNumbersarray.size();i++)
				    {
					    PhoneNumbers[i]=(PhoneNumberDictionaryEntryType)PhoneNumbersarray.get(i);
				    }
			    }
                else
					PhoneNumbers=null;
         
				if(Childrenarray.size()>0)
			    {
				    Children=new String[Childrenarray.size()];
				    for(int i=0;i<Childrenarray.size();i++)
				    {
					    Children[i]=(String)Childrenarray.get(i);
				    }
			    }
                else
					Children=null;
         
				if(Companiesarray.size()>0)
			    {
				    Companies=new String[Companiesarray.size()];
				    for(int i=0;i<Companiesarray.size();i++)
				    {
					    Companies[i]=(String)Companiesarray.get(i);
				    }
			    }
                else
					Companies=null;

				if(ImAddressesarray.size()>0)
			    {
				    ImAddresses=new ImAddressDictionaryEntryType[ImAddressesarray.size()];
				    for(int i=0;i<ImAddressesarray.size();i++)
				    {
					    ImAddresses[i]=(ImAddressDictionaryEntryType)ImAddressesarray.get(i);
				    }
			    }
                else
					ImAddresses=null;
							
				// True even when the loop stopped early at an unrecognised element.
				bRet = true;
			}
			else
				bRet = true;

		} catch (XmlPullParserException e) 
		{
		}
		catch (IOException e) 
		{
		}
		// Stays false only when a parser or I/O error occurs after the first child was found.
		// Fields set before the error keep their new values.
		return bRet;
        }
    }
	
    //Calendar item class describes calendar item in a mailbox.
public class CalendarItemType extends ItemType  implements IWSSerializable
    {
		/**
		 * Most value fields here are paired with a ...Specified flag. A boolean, int or Date can't
		 * tell unset from false, 0 or a real time, so the flag has to be kept in step with its
		 * value. This class declares fields only and inherits its reading and writing from
		 * ItemType.
		 */
		public CalendarItemTypeType CalendarItemType1;
		public boolean CalendarItemType1Specified;
	    public ResponseTypeType MyResponseType;
	    public boolean MyResponseTypeSpecified;
	    public LegacyFreeBusyType LegacyFreeBusyStatus;
	    public boolean LegacyFreeBusyStatusSpecified;
	    public String Location;
	    public Date End;
	    public boolean EndSpecified;
	    public boolean IsAllDayEvent;
	    public boolean IsAllDayEventSpecified;
	    public boolean IsMeeting;
	    public boolean IsMeetingSpecified;
	    public boolean IsCancelled;
	    public boolean IsCancelledSpecified;
	    public boolean IsRecurring;
	    public boolean IsRecurringSpecified;
	    public boolean MeetingRequestWasSent;
	    public boolean MeetingRequestWasSentSpecified;
	    public boolean IsResponseRequested;
	    public boolean IsResponseRequestedSpecified;
	    public String Duration;
	    public Date AppointmentReplyTime;
	    public boolean AppointmentReplyTimeSpecified;
	    public int AppointmentSequenceNumber;
	    public boolean AppointmentSequenceNumberSpecified;
	    public int AppointmentState;
	    public boolean AppointmentStateSpecified;
	    public boolean AllowNewTimeProposal;
	    public boolean AllowNewTimeProposalSpecified;
	    public boolean IsOnlineMeeting;
	    public boolean IsOnlineMeetingSpecified;
	    public String NetShowUrl;
	    public int ConferenceType;
	    public boolean ConferenceTypeSpecified;
	    public int AdjacentMeetingCount;
	    public boolean AdjacentMeetingCountSpecified;
	    public NonEmptyArrayOfAllItemsType AdjacentMeetings;
	    public int ConflictingMeetingCount;
	    public boolean ConflictingMeetingCountSpecified;
	    public NonEmptyArrayOfAllItemsType ConflictingMeetings;
	    public Date DateTimeStamp;
	    public boolean DateTimeStampSpecified;
	    public DeletedOccurrenceInfoType[] DeletedOccurrences;
	    public OccurrenceInfoType LastOccurrence;
	    public OccurrenceInfoType FirstOccurrence;
	    public OccurrenceInfoType[] ModifiedOccurrences;
	    public TimeZoneType MeetingTimeZone;
	    public String MeetingWorkspaceUrl;
    }

}
