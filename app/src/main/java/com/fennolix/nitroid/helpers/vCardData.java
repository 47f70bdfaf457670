/*
 * Converts between vCard content lines and a Contact object, in both directions. getContact reads
 * the content lines held in the inherited mContents list through getCommand and getCommands, and
 * copies each property it knows into a Contact field. Repeated properties (phones, emails, IM
 * addresses, addresses) go to private helpers that fill numbered slots in the order the lines
 * arrive. The static getSerializedCard goes the other way and writes a version 2.1 card with CRLF
 * line endings, using serializeAddress to turn multi-line address text into the
 * semicolon-separated ADR form. The two directions share no state.
 */
package com.fennolix.nitroid.helpers;

import com.fennolix.data.appobjects.Contact;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class vCardData extends BaseContentFile
{

   /**
    * Stores the given list reference as the card's content, so later changes to that list are seen
    * by getContact.
    */
   public vCardData(ArrayList<ContentLine> cnt){
      mContents = cnt;
   }

   /**
    * Builds a new Contact on every call; any property with no matching line leaves that field at
    * the Contact's default.
    */
   public Contact getContact(){
      Contact cnt = new Contact();
      ContentLine cmd;

      cmd = getCommand("FN");
      if(cmd != null)
      {
         // FN fills both FullName and FileAs, and getSerializedCard writes FN back from FileAs.
         cnt.FullName = cmd.getValue();
         cnt.FileAs = cmd.getValue();
      }

      cmd = getCommand("N");
      if(cmd != null)
      {
         // N components are read by position as family, given, middle, prefix, suffix, and the
         // prefix at index 3 is skipped; for "Smith;John;Q;Dr.;Jr." this gives LastName Smith,
         // FirstName John, MI Q, Suffix Jr. Empty components leave their field untouched.
         ArrayList<String> names = cmd.getValues();
         if(names != null)
         {
            if(names.size() >0 && !StoopidHelpers.isNullOrEmpty(names.get(0)))
               cnt.LastName = names.get(0);
            if(names.size() >1 && !StoopidHelpers.isNullOrEmpty(names.get(1)))
               cnt.FirstName = names.get(1);
            if(names.size() >2 && !StoopidHelpers.isNullOrEmpty(names.get(2)))
               cnt.MI = names.get(2);
            if(names.size() >4 && !StoopidHelpers.isNullOrEmpty(names.get(4)))
               cnt.Suffix = names.get(4);
         }
      }

      cmd = getCommand("NICKNAME");
      if(cmd != null)
      {
         ArrayList<String> names = cmd.getValues();
         if(names != null && names.size() > 0 && !StoopidHelpers.isNullOrEmpty(names.get(0)))
            cnt.NickName = names.get(0);
      }

      cmd = getCommand("TITLE");
      if(cmd != null)
      {
         ArrayList<String> names = cmd.getValues();
         if(names != null && names.size() > 0 && !StoopidHelpers.isNullOrEmpty(names.get(0)))
            cnt.Title = names.get(0);
      }

      cmd = getCommand("NOTE");
      if(cmd != null)
      {
         // The note is decoded from quoted-printable only when that encoding parameter is present,
         // and CRLF pairs are then reduced to LF.
         String strNote = cmd.getCombinedStringValue();
         if(cmd.isParamsFound("ENCODING=QUOTED-PRINTABLE", null)) {
            strNote = StoopidHelpers.decodeQP(strNote);
         }
         if(strNote != null)
            cnt.Note = strNote.replace("\r\n", "\n");
      }

      // X-MS-TEL lines go through the same phone mapping after the TEL lines, so they can
      // overwrite single-slot fields already set from TEL.
      ArrayList<ContentLine> cmds = getCommands("TEL");
      parsePhones(cmds, cnt);
      cmds = getCommands("X-MS-TEL");
      parsePhones(cmds, cnt);
      cmds = getCommands("EMAIL");
      parseEmails(cmds, cnt);
      cmds = getCommands("X-MS-IMADDRESS");
      parseIMs(cmds, cnt);
      cmds = getCommands("ADR");
      parseAddresses(cmds, cnt);

      cmd = getCommand("ORG");
      if(cmd != null)
      {
         ArrayList<String> names = cmd.getValues();
         if(names != null)
         {
            if(names.size() >0 && !StoopidHelpers.isNullOrEmpty(names.get(0)))
               cnt.Organization = names.get(0);
            if(names.size() >1 && !StoopidHelpers.isNullOrEmpty(names.get(1)))
               cnt.Department = names.get(1);
         }
      }

      cmd = getCommand("PHOTO");
      if(cmd != null)
      {
         String ph = cmd.getValue();
         // The photo value is trimmed before Base64 decoding.
         cnt.Photo = Base64.decode(ph.trim());
      }

      cmd = getCommand("URL");
      if(cmd != null)
         cnt.WebPage = cmd.getValue();

      cmd = getCommand("X-MS-MANAGER");
      if(cmd != null)
         cnt.ManagerName = cmd.getValue();

      // Birthday and anniversary share this yyyyMMdd pattern, so "19800415" parses to 15 April
      // 1980 in the default time zone; a parse exception is swallowed and the field stays unset.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      cmd = getCommand("BDAY");
      if(cmd != null)
      {
         try {
            cnt.Birthday = sdf.parse(cmd.getValue());
         }catch(Exception err) {

         }
      }

      cmd = getCommand("X-MS-ANNIVERSARY");
      if(cmd != null) {
         try {
            cnt.WeddingAnniversary = sdf.parse(cmd.getValue());
         }catch(Exception err) {

         }
      }

      cmd = getCommand("X-MS-SPOUSE");
      if(cmd != null)
         cnt.SpouseName = cmd.getValue();

      cmd = getCommand("X-MS-ASSISTANT");
      if(cmd != null)
         cnt.AssistantName = cmd.getValue();

      cmd = getCommand("X-MS-LOCATION");
      if(cmd != null)
         cnt.OfficeLocation = cmd.getValue();

      return cnt;
   }

   /**
    * The order of the tests decides the field, because each line takes only the first branch that
    * matches. The fax tests come before the plain WORK and HOME tests, and lines that match no
    * branch are dropped.
    */
   private void parsePhones(ArrayList<ContentLine> cmds, Contact cnt){
      ContentLine cmd;

      for(int i=0; cmds != null && i< cmds.size(); i++)
      {
         cmd = cmds.get(i);
         if(cmd.isParamsFound("WORK", "FAX"))
            cnt.WFax = cmd.getValue();
         else if(cmd.isParamsFound("HOME", "FAX"))
            cnt.HFax = cmd.getValue();
         else if(cmd.isParamsFound("OTHER", "FAX"))
            cnt.OFax = cmd.getValue();
         else if(cmd.isParamsFound("FAX", null))
            cnt.OFax = cmd.getValue();
         else if(cmd.isParamsFound("WORK", null))
         {
            // The first WORK number fills WPhone and any later one goes to WPhone2, so a third
            // WORK line overwrites the second.
            if(StoopidHelpers.isNullOrEmpty(cnt.WPhone))
               cnt.WPhone = cmd.getValue();
            else
               cnt.WPhone2 = cmd.getValue();
         }
         else if(cmd.isParamsFound("HOME", null))
         {
            if(StoopidHelpers.isNullOrEmpty(cnt.HPhone))
               cnt.HPhone = cmd.getValue();
            else
               cnt.HPhone2 = cmd.getValue();
         }
         else if(cmd.isParamsFound("CELL", null))
            cnt.MPhone = cmd.getValue();
         else if(cmd.isParamsFound("CAR", null))
            cnt.CarPhone = cmd.getValue();
         else if(cmd.isParamsFound("PAGER", null))
            cnt.Pager = cmd.getValue();
         else if(cmd.isParamsFound("ASSISTANT", null))
            cnt.AssistPhone = cmd.getValue();
         else if(cmd.isParamsFound("COMPANY", null))
            cnt.CompanyMainPhone = cmd.getValue();
         else if(cmd.isParamsFound("RADIO", null))
            cnt.RadioPhone = cmd.getValue();
         else if(cmd.isParamsFound("VOICE", null))
         {
            // A line tagged only VOICE is treated as a home number and shares the HPhone and
            // HPhone2 slots with HOME lines.
            if(StoopidHelpers.isNullOrEmpty(cnt.HPhone))
               cnt.HPhone = cmd.getValue();
            else
               cnt.HPhone2 = cmd.getValue();
         }
      }
   }

   /**
    * Lines tagged TLX are skipped and only INTERNET lines are kept. They fill Email1, Email2 and
    * Email3 in order, and any address after the third is dropped.
    */
   private void parseEmails(ArrayList<ContentLine> cmds, Contact cnt){
      ContentLine cmd;

      for(int i=0; cmds != null && i< cmds.size(); i++)
      {
         cmd = cmds.get(i);
         if(cmd.isParamsFound("TLX", null))
            continue;
         if(cmd.isParamsFound("INTERNET", null))
         {
            if(StoopidHelpers.isNullOrEmpty(cnt.Email1))
               cnt.Email1 = cmd.getValue();
            else if(StoopidHelpers.isNullOrEmpty(cnt.Email2))
               cnt.Email2 = cmd.getValue();
            else if(StoopidHelpers.isNullOrEmpty(cnt.Email3))
               cnt.Email3 = cmd.getValue();
         }
      }
   }

   /**
    * Every line is taken with no parameter test. Values fill IM1 to IM3 in order and extra lines
    * are dropped; a slot holding an empty value still counts as free.
    */
   private void parseIMs(ArrayList<ContentLine> cmds, Contact cnt){
      ContentLine cmd;

      for(int i=0; cmds != null && i< cmds.size(); i++)
      {
         cmd = cmds.get(i);
         if(StoopidHelpers.isNullOrEmpty(cnt.IM1))
            cnt.IM1 = cmd.getValue();
         else if(StoopidHelpers.isNullOrEmpty(cnt.IM2))
            cnt.IM2 = cmd.getValue();
         else if(StoopidHelpers.isNullOrEmpty(cnt.IM3))
            cnt.IM3 = cmd.getValue();
      }
   }

   /**
    * Each address is decoded from quoted-printable when flagged and its CRLFs are reduced to LF.
    * It then goes to the work, home or postal field, where a later line of the same kind
    * overwrites an earlier one; lines with none of these tags are ignored.
    */
   private void parseAddresses(ArrayList<ContentLine> cmds, Contact cnt){
      ContentLine cmd;

      for(int i=0; cmds != null && i< cmds.size(); i++)
      {
         cmd = cmds.get(i);
         String strAddr = cmd.getCombinedStringValue();

         if(cmd.isParamsFound("ENCODING=QUOTED-PRINTABLE", null)) {
            strAddr = StoopidHelpers.decodeQP(strAddr);
         }

         if(cmd.isParamsFound("WORK", null))
            cnt.WAddress = strAddr.replace("\r\n", "\n");
         else if(cmd.isParamsFound("HOME", null))
            cnt.HAddress = strAddr.replace("\r\n", "\n");
         else if(cmd.isParamsFound("POSTAL", null))
            cnt.OAddress = strAddr.replace("\r\n", "\n");
      }
   }

   /**
    * N, FN, NICKNAME, ORG and TITLE are always written, with empty values when the fields are
    * null. All other properties appear only when their field is non-empty.
    */
   public static String getSerializedCard(Contact mContact){
      StringBuilder sb = new StringBuilder();
      sb.append("BEGIN:VCARD\r\n");
      sb.append("VERSION:2.1\r\n");
      // The fourth N component is always left empty, matching the prefix position that getContact
      // skips.
      sb.append(String.format("N:%s;%s;%s;;%s\r\n",
         mContact.LastName != null ? mContact.LastName : "",
         mContact.FirstName != null ? mContact.FirstName : "",
         mContact.MI != null ? mContact.MI : "",
         mContact.Suffix != null ? mContact.Suffix :""));
      sb.append(String.format("FN:%s\r\n",mContact.FileAs != null ? mContact.FileAs : ""));
      sb.append(String.format("NICKNAME:%s\r\n", mContact.NickName != null ? mContact.NickName : ""));
      sb.append(String.format("ORG:%s;%s\r\n",
         mContact.Organization != null ? mContact.Organization : "",
         mContact.Department != null ? mContact.Department : ""));
      sb.append(String.format("TITLE:%s\r\n", mContact.Title != null ? mContact.Title : ""));

      if(!StoopidHelpers.isNullOrEmpty(mContact.Note))
         sb.append("NOTE;ENCODING=QUOTED-PRINTABLE:\r\n " + StoopidHelpers.makeQuotedPrintable(mContact.Note).replace("\r\n", "\r\n ") + "\r\n");

      if(!StoopidHelpers.isNullOrEmpty(mContact.WPhone))
         sb.append("TEL;WORK;VOICE:" + mContact.WPhone + "\r\n");
      if(!StoopidHelpers.isNullOrEmpty(mContact.WPhone2))
         sb.append("TEL;WORK;VOICE:" + mContact.WPhone2 + "\r\n");
      if(!StoopidHelpers.isNullOrEmpty(mContact.WFax))
         sb.append("TEL;WORK;FAX:" + mContact.WFax + "\r\n");
      if(!StoopidHelpers.isNullOrEmpty(mContact.HPhone))
         sb.append("TEL;HOME;VOICE:" + mContact.HPhone + "\r\n");
      if(!StoopidHelpers.isNullOrEmpty(mContact.HPhone2))
         sb.append("TEL;HOME;VOICE:" + mContact.HPhone2 + "\r\n");
      if(!StoopidHelpers.isNullOrEmpty(mContact.HFax))
         sb.append("TEL;HOME;FAX:" + mContact.HFax + "\r\n");
      if(!StoopidHelpers.isNullOrEmpty(mContact.OFax))
         sb.append("TEL;OTHER;FAX:" + mContact.OFax + "\r\n");
      if(!StoopidHelpers.isNullOrEmpty(mContact.MPhone))
         sb.append("TEL;CELL;VOICE:" + mContact.MPhone + "\r\n");
      if(!StoopidHelpers.isNullOrEmpty(mContact.CarPhone))
         sb.append("TEL;CAR;VOICE:" + mContact.CarPhone + "\r\n");

      // Radio, company and assistant numbers are written as X-MS-TEL. On reading, parsePhones
      // tests RADIO, COMPANY and ASSISTANT before VOICE, so they map back to the same fields.
      if(!StoopidHelpers.isNullOrEmpty(mContact.RadioPhone))
         sb.append("X-MS-TEL;VOICE;RADIO:" + mContact.RadioPhone + "\r\n");
      if(!StoopidHelpers.isNullOrEmpty(mContact.CompanyMainPhone))
         sb.append("X-MS-TEL;VOICE;COMPANY:" + mContact.CompanyMainPhone + "\r\n");
      if(!StoopidHelpers.isNullOrEmpty(mContact.AssistPhone))
         sb.append("X-MS-TEL;VOICE;ASSISTANT:" + mContact.AssistPhone + "\r\n");

      if(!StoopidHelpers.isNullOrEmpty(mContact.Pager))
         sb.append("TEL;PAGER;VOICE:" + mContact.Pager + "\r\n");

      if(!StoopidHelpers.isNullOrEmpty(mContact.HAddress))
         sb.append("ADR;HOME:" + serializeAddress(mContact.HAddress)  + "\r\n");

      if(!StoopidHelpers.isNullOrEmpty(mContact.WAddress))
         sb.append("ADR;WORK:" + serializeAddress(mContact.WAddress)  + "\r\n");

      if(!StoopidHelpers.isNullOrEmpty(mContact.OAddress))
         sb.append("ADR;POSTAL:" + serializeAddress(mContact.OAddress)  + "\r\n");

      // getContact reads URL by name alone, so the WORK parameter is not needed to read the web
      // page back.
      if(!StoopidHelpers.isNullOrEmpty(mContact.WebPage))
         sb.append("URL;WORK:" + mContact.WebPage + "\r\n");

      if(!StoopidHelpers.isNullOrEmpty(mContact.Email1))
         sb.append("EMAIL;INTERNET:" + mContact.Email1 + "\r\n");
      if(!StoopidHelpers.isNullOrEmpty(mContact.Email2))
         sb.append("EMAIL;INTERNET:" + mContact.Email2 + "\r\n");
      if(!StoopidHelpers.isNullOrEmpty(mContact.Email3))
         sb.append("EMAIL;INTERNET:" + mContact.Email3 + "\r\n");

      if(!StoopidHelpers.isNullOrEmpty(mContact.IM1))
         sb.append("X-MS-IMADDRESS:" + mContact.IM1 + "\r\n");
      if(!StoopidHelpers.isNullOrEmpty(mContact.IM2))
         sb.append("X-MS-IMADDRESS:" + mContact.IM2 + "\r\n");
      if(!StoopidHelpers.isNullOrEmpty(mContact.IM3))
         sb.append("X-MS-IMADDRESS:" + mContact.IM3 + "\r\n");


      if(!StoopidHelpers.isNullOrEmpty(mContact.SpouseName))
         sb.append("X-MS-SPOUSE:" + mContact.SpouseName + "\r\n");
      if(!StoopidHelpers.isNullOrEmpty(mContact.AssistantName))
         sb.append("X-MS-ASSISTANT:" + mContact.AssistantName + "\r\n");
      if(!StoopidHelpers.isNullOrEmpty(mContact.ManagerName))
         sb.append("X-MS-MANAGER:" + mContact.ManagerName + "\r\n");
      if(!StoopidHelpers.isNullOrEmpty(mContact.OfficeLocation))
         sb.append("X-MS-LOCATION:" + mContact.OfficeLocation + "\r\n");

      // Uses the same yyyyMMdd pattern that getContact parses, e.g. 15 April 1980 becomes
      // "19800415".
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      // A null birthday or anniversary is left out of the card entirely.
      if(mContact.Birthday != null)
         sb.append("BDAY:" + sdf.format(mContact.Birthday) + "\r\n");
      if(mContact.WeddingAnniversary != null)
         sb.append("X-MS-ANNIVERSARY:" + sdf.format(mContact.WeddingAnniversary) + "\r\n");

      // The photo is always labelled JPEG, and its Base64 lines are folded with a leading space.
      // The value is followed by a blank line before END.
      if(mContact.Photo != null)
         sb.append("PHOTO;TYPE=JPEG;ENCODING=BASE64:\r\n " +
               Base64.encode(mContact.Photo, true).replace("\r\n", "\r\n ") + "\r\n\r\n");

      sb.append("END:VCARD\r\n");

      return sb.toString();
   }

   /**
    * Each line of the address becomes one ADR component after two leading empty components. "1
    * Main St\nSpringfield" becomes ";;1 Main St;Springfield;".
    */
   private static String serializeAddress(String hAddress) {
      String [] s = hAddress.split("\n");
      // split never returns null, but an address made only of newlines splits into zero pieces and
      // is returned as given.
      if(s == null || s.length == 0)
         return hAddress;

      String res = ";;";
      for(int i=0; i< s.length; i++)
      {
         String value = s[i];
         value = value.replace("\r\n", "\n");
         value = value.replace("\n", "\\n");
         res += (value + ";");
      }

      return res;
   }
}
