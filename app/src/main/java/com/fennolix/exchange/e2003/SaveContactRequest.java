/*
 * Serializes a Contact into a WebDAV PROPPATCH body that sets its properties on the server as a
 * person item. getRequestBody builds the name block itself, then asks one helper per group for the
 * address, phone, e-mail, company, personal and note fragments. It joins them in a fixed order
 * inside a single set/prop element. Helpers return an empty string for absent values, so those
 * properties are left out of the update. The headers carry only Depth 0.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.AccountParameters;
import com.fennolix.data.appobjects.Contact;
import com.fennolix.nitroid.helpers.ExchangeDateFormats;
import com.fennolix.nitroid.helpers.StoopidHelpers;

import java.util.Hashtable;

public class SaveContactRequest extends WebDavRequest
{
	protected static final String OPERATION = "PROPPATCH";
	protected String rootPath=null;
	protected String mUserID=null;
	protected Contact mContact=null;

	public String getRequestOperation()
     {
           return OPERATION;
     }


     /**
      * The contact is stored by reference, and its fields are read only when getRequestBody runs,
      * so changes made in between are included in the body.
      */
     public SaveContactRequest(Contact ct,String userID)
     {
    	 mContact=ct;
    	 mUserID=userID;
         rootPath = "/" + AccountParameters.OWAFolderName + "/" + mUserID;
     }

     public String getRequestBody()
     {

          StringBuilder sb = new StringBuilder();

          String strXMLNSInfo = "";
          strXMLNSInfo += "xmlns:g=\"DAV:\" ";
          strXMLNSInfo += "xmlns:c=\"urn:schemas:contacts:\" ";
          strXMLNSInfo += "xmlns:e=\"http://schemas.microsoft.com/exchange/\" ";
          strXMLNSInfo += "xmlns:mapi=\"http://schemas.microsoft.com/mapi/\" ";
          strXMLNSInfo += "xmlns:x=\"xml:\" ";
          strXMLNSInfo += "xmlns:cal=\"urn:schemas:calendar:\" ";
          strXMLNSInfo += "xmlns:mail=\"urn:schemas:httpmail:\" ";

          // full collects a fallback display name of the form "Last, First M" from the non-null
          // parts; it is used only when FullName is null.
          String strNameInfo = "";
          String full="";
          if (mContact.LastName != null)
          {
               // Each name part is written only when non-null, so an empty string still goes out
               // as an empty element.
               strNameInfo += "<c:sn>" + StoopidHelpers.EncodeXML(mContact.LastName) + "</c:sn>";
               // Raw, unencoded values go into full, and the whole string is encoded once further
               // down.
               full +=mContact.LastName;
          }
          if (mContact.FirstName != null)
          {
               strNameInfo += "<c:givenName>" + StoopidHelpers.EncodeXML(mContact.FirstName) + "</c:givenName>";
               // Separators are added only when something comes before them: LastName "Doe",
               // FirstName "Jane" and MI "Q" give "Doe, Jane Q", and with no LastName the result
               // is "Jane Q".
               if (full.length()!=0) full += ", ";
               full += mContact.FirstName;
          }

          if (mContact.MI != null)
          {
               strNameInfo += "<c:middlename>" + StoopidHelpers.EncodeXML(mContact.MI) + "</c:middlename>";
               if (full.length()!=0) full += " ";
               full += mContact.MI;
          }

          // One name value feeds three properties (common name, file-as name and item subject), so
          // they always agree. If all four name parts are null, all three are written empty.
          if (mContact.FullName != null)
          {
               String encodedFullName = StoopidHelpers.EncodeXML(mContact.FullName);
               strNameInfo += "<c:cn>" + encodedFullName + "</c:cn>";
               strNameInfo += "<c:fileas>" + encodedFullName + "</c:fileas>";
               strNameInfo += "<mail:subject>" + encodedFullName + "</mail:subject>";
          }
          else
          {
               // The fallback is encoded here only, after all parts are joined, so each part is
               // escaped exactly once.
               String encodedFull = StoopidHelpers.EncodeXML(full);
               strNameInfo += "<c:cn>" + encodedFull + "</c:cn>";
               strNameInfo += "<c:fileas>" + encodedFull + "</c:fileas>";
               strNameInfo += "<mail:subject>" + encodedFull + "</mail:subject>";
          }


          // Addresses are XML-encoded before they are split into lines, which is why the address
          // helpers append line values without encoding them again.
          String strBusinessAddrInfo = getAddressInfo(StoopidHelpers.EncodeXML(mContact.WAddress));
          String strHomeAddrInfo = getHomeAddressInfo(StoopidHelpers.EncodeXML(mContact.HAddress));
          String strOtherAddrInfo = getOtherAddressInfo(StoopidHelpers.EncodeXML(mContact.OAddress));
          String strPhoneInfo = getPhoneInfo(mContact);
          String strEmailInfo = getEmailInfo(mContact);
          String strOrganizationalInfo = getCompanyInfo(mContact);
          String strPersonalInfo = getPersonalInfo(mContact);
          String strTextDescription=getNote(mContact);

          String sRequest = "";
          sRequest += "<?xml version=\"1.0\"?>";
          sRequest += "<g:propertyupdate " + strXMLNSInfo + ">";
          sRequest += "<g:set>";
          sRequest += "<g:prop>";
          // The content class and message class are always written, so every save marks the item
          // as a contact even when no other field is set.
          sRequest += "<g:contentclass>urn:content-classes:person</g:contentclass>";
          sRequest += "<e:outlookmessageclass>IPM.Contact</e:outlookmessageclass>";
          sRequest += strNameInfo;
          sRequest += strBusinessAddrInfo;
          sRequest += strHomeAddrInfo;
          sRequest += strOtherAddrInfo;
          sRequest += strPhoneInfo;
          sRequest += strEmailInfo;
          sRequest += strOrganizationalInfo;
          sRequest += strPersonalInfo;
          sRequest += strTextDescription;
          sRequest += "</g:prop>";
          sRequest += "</g:set>";
          sRequest += "</g:propertyupdate>";


          return sRequest;
     }

     private String getNote(Contact contact) {
		String pi="";

         // A null or empty note sends no textdescription element at all, unlike most other fields,
         // which are checked only for null.
         if (contact.Note!=null && contact.Note.length()>0)
         {
      	   pi+="<mail:textdescription>"+StoopidHelpers.EncodeXML(contact.Note)+"</mail:textdescription>";

         }

     	return pi;
	}


	/**
	 * Dates at exactly 0 or 1 ms after the epoch count as unset and are skipped, as are nulls.
	 */
	private String getPersonalInfo(Contact contact)
     {

          String pi = "";
          if (contact.SpouseName != null)
          {
               pi += "<c:spousecn>" + StoopidHelpers.EncodeXML(contact.SpouseName) + "</c:spousecn>";
          }
          // Dates before the epoch have negative times and are kept, so a birthday in 1965 is
          // still sent.
          if (contact.WeddingAnniversary != null && (contact.WeddingAnniversary.getTime()>1 || contact.WeddingAnniversary.getTime()<0))
          {
               pi += "<c:weddinganniversary>" +  ExchangeDateFormats.convertToExchangeDate(contact.WeddingAnniversary) + "</c:weddinganniversary>";
          }

          if (contact.Birthday != null && (contact.Birthday.getTime()>1 || contact.Birthday.getTime()<0))
          {
               pi += "<c:bday>" +  ExchangeDateFormats.convertToExchangeDate(contact.Birthday) + "</c:bday>";
          }

          return pi;



     }

     /**
      * Organization and title are checked separately, so either one can be written without the
      * other.
      */
     private String getCompanyInfo(Contact contact)
     {

          String co = "";
          if (contact.Organization != null)
          {
               co += "<c:o>" + StoopidHelpers.EncodeXML(contact.Organization) + "</c:o>";
          }
          if (contact.Title != null)
          {
               co += "<c:title>" + StoopidHelpers.EncodeXML(contact.Title) + "</c:title>";
          }

          return co;

     }

     private String getEmailInfo(Contact contact)
     {

          String eml = "";
          // Each address keeps its own slot: a null Email1 with a set Email2 writes only email2
          // and does not move it up.
          if (contact.Email1 != null)
          {
               eml += "<c:email1>" + StoopidHelpers.EncodeXML(contact.Email1) + "</c:email1>";
          }
          if (contact.Email2 != null)
          {
               eml += "<c:email2>" + StoopidHelpers.EncodeXML(contact.Email2) + "</c:email2>";
          }
          if (contact.Email3 != null)
          {
               eml += "<c:email3>" + StoopidHelpers.EncodeXML(contact.Email3) + "</c:email3>";
          }
          return eml;
     }

     private String getPhoneInfo(Contact contact)
     {

          String ph = "";
          // Each number is checked only for null, so an empty string is sent as an empty element.
          if (contact.HPhone != null)
          {
               ph += "<c:homePhone>" + StoopidHelpers.EncodeXML(contact.HPhone) + "</c:homePhone>";
          }
          if (contact.HFax != null)
          {
               ph += "<c:homefax>" + StoopidHelpers.EncodeXML(contact.HFax) + "</c:homefax>";
          }
          if (contact.MPhone != null)
          {
               ph += "<c:mobile>" + StoopidHelpers.EncodeXML(contact.MPhone) + "</c:mobile>";
          }
          if (contact.OFax != null)
          {
               ph += "<c:otherfax>" + StoopidHelpers.EncodeXML(contact.OFax) + "</c:otherfax>";
          }
          if (contact.WPhone != null)
          {
               ph += "<c:telephoneNumber>" + StoopidHelpers.EncodeXML(contact.WPhone) + "</c:telephoneNumber>";
          }
          if (contact.WFax != null)
          {
               ph += "<c:facsimiletelephonenumber>" + StoopidHelpers.EncodeXML(contact.WFax) + "</c:facsimiletelephonenumber>";
          }

          return ph;

     }

     private String getAddressInfo(String address)
     {

          String addr = "";

          if (address == null)
          {
               return addr;
          }


          String[] splat = address.split("\n");
          // Empty lines are skipped but keep their position, so "Main St\n\nIL" writes c:street
          // and c:st but no c:l. Trailing newlines add no entries because String.split drops
          // trailing empty strings.
          if (splat.length > 0 && splat[0].length() > 0)
          {
               addr += "<c:street>" + splat[0] + "</c:street>";
          }
          if (splat.length > 1 && splat[1].length() > 0)
          {
               addr += "<c:l>" + splat[1] + "</c:l>";
          }
          if (splat.length > 2 && splat[2].length() > 0)
          {
               addr += "<c:st>" + splat[2] + "</c:st>";
          }
          if (splat.length > 3 && splat[3].length() > 0)
          {
               addr += "<c:postalcode>" + splat[3] + "</c:postalcode>";
          }
          if (splat.length > 4 && splat[4].length() > 0)
          {
               addr += "<c:co>" + splat[4] + "</c:co>";
          }

          return addr;

     }

     /**
      * Uses the same positional mapping as getAddressInfo but writes to the home properties.
      */
     private String getHomeAddressInfo(String address)
     {

          String addr = "";

          if (address == null)
          {
               return addr;
          }
          String[] splat = address.split("\n");
          if (splat.length > 0 && splat[0].length() > 0)
          {
               addr += "<c:homestreet>" + splat[0] + "</c:homestreet>";
          }
          if (splat.length > 1 && splat[1].length() > 0)
          {
               addr += "<c:homeCity>" + splat[1] + "</c:homeCity>";
          }
          if (splat.length > 2 && splat[2].length() > 0)
          {
               addr += "<c:homeState>" + splat[2] + "</c:homeState>";
          }
          if (splat.length > 3 && splat[3].length() > 0)
          {
               addr += "<c:homePostalCode>" + splat[3] + "</c:homePostalCode>";
          }
          if (splat.length > 4 && splat[4].length() > 0)
          {
               addr += "<c:homeCountry>" + splat[4] + "</c:homeCountry>";
          }


          return addr;

     }

     /**
      * Uses the same positional split, except that the fourth line goes to otherpostofficebox
      * rather than to a postal code property.
      */
     private String getOtherAddressInfo(String address)
     {

          String addr = "";

          if (address == null)
          {
               return addr;
          }
          String[] splat = address.split("\n");
          if (splat.length > 0 && splat[0].length() > 0)
          {
               addr += "<c:otherstreet>" + splat[0] + "</c:otherstreet>";
          }
          if (splat.length > 1 && splat[1].length() > 0)
          {
               addr += "<c:othercity>" + splat[1] + "</c:othercity>";
          }
          if (splat.length > 2 && splat[2].length() > 0)
          {
               addr += "<c:otherstate>" + splat[2] + "</c:otherstate>";
          }
          if (splat.length > 3 && splat[3].length() > 0)
          {
               addr += "<c:otherpostofficebox>" + splat[3] + "</c:otherpostofficebox>";
          }
          if (splat.length > 4 && splat[4].length() > 0)
          {
               addr += "<c:othercountry>" + splat[4] + "</c:othercountry>";
          }

          return addr;

     }

	/**
	 * Depth 0 limits the PROPPATCH to the addressed item itself.
	 */
	public Hashtable<String, String> getRequestHeaders()
    {

   	Hashtable<String,String> hdrs = new Hashtable<String, String>();
   	hdrs.put("Depth", "0");

   	return hdrs;
    }
}
