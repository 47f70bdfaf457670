/*
 * Builds a WebDAV SEARCH request whose body wraps an SQL-like query. The constructor fixes the
 * selected fields, the folders to scan, an optional WHERE clause and the replication settings. The
 * public Depth, TraversalMode and Range fields can still be changed afterwards, because they are
 * read only when headers and body are built. With replication on, a watermark is embedded before
 * the query; without paths, the query scans the account's root folder.
 */
package com.fennolix.exchange.e2003;

import com.fennolix.data.appobjects.AccountParameters;

import java.util.ArrayList;
import java.util.Hashtable;

public class SearchRequest extends WebDavRequest
{
	
	 protected static final String OPERATION = "SEARCH";


     ArrayList<String> mPaths=null;
     ArrayList<String> mFields=null;
     boolean bIsReplication=false;
     String sOriginalWatermark="";
     String mUserID="";
     String mWhereClause=null;

     protected String rootPath=null;

     /**
      * Depth and Range become headers only when non-null, so setting Depth to null drops that
      * header.
      */
     public String Depth="1";
     public static final String TRAVERSAL_DEEP="DEEP";
     public static final String TRAVERSAL_SHALLOW="SHALLOW";
     public static final String TRAVERSAL_HIERARCHY="HIERARCHICAL";
     public String TraversalMode=TRAVERSAL_SHALLOW;

     public String Range=null;

     public String getRequestOperation()
     {
           return OPERATION;
     }
     
     public SearchRequest(ArrayList<String> sp, ArrayList<String> fields,String where, boolean bRepl, String sWatermark,String UserID)
     {
         if (sWatermark == null)
         {
             sOriginalWatermark = "";
         }
         else
         {
             sOriginalWatermark = sWatermark;
         }
         bIsReplication = bRepl;
         if (sp != null)
         {
             // Paths are copied into a new list, so later changes to the caller's list don't
             // affect the query, whereas fields are kept by reference.
             mPaths = new ArrayList<String>();
             mPaths.addAll(sp);
         }
         
         mUserID = UserID;
         rootPath = "/" + AccountParameters.OWAFolderName + "/" + mUserID;
         mFields = fields;
         mWhereClause = where;
     }
     
     public Hashtable<String, String> getRequestHeaders()
     {

    	Hashtable<String,String> hdrs = new Hashtable<String, String>();
    	if (Depth!=null)
    		hdrs.put("Depth", Depth);
    	
    	if (Range!=null)
    		hdrs.put("Range", Range);
    	
    	return hdrs;
     }
     
     public String getRequestBody()
     {

          StringBuilder sb=new StringBuilder();

          String sRequest="";
          sRequest+="<?xml version=\"1.0\"?>";
          sRequest+="<D:searchrequest xmlns:D = \"DAV:\" xmlns:R=\"http://schemas.microsoft.com/repl/\" " +
                    "xmlns:M=\"urn:schemas:httpmail:\" xmlns:MAPI=\"http://schemas.microsoft.com/mapi/proptag/\">";
          // Replication searches embed the stored watermark inside a collblob element ahead of the
          // query.
          if (bIsReplication == true)
          {
              sRequest += "<R:repl>";
              if (sOriginalWatermark == null && sOriginalWatermark.length() <= 0)
              {
                  sRequest += "<R:collblob/>";
              }
              else
              {
                  sRequest += "<R:collblob>" + sOriginalWatermark + "</R:collblob>";
              }

              sRequest += "</R:repl>";
          }
          // Each field is wrapped in double quotes and joined with ", ", so fields a and b give
          // "a", "b".
          sRequest+="<D:sql>SELECT "+getFieldList();
          if (mPaths!=null)
          {
               sRequest+=" FROM SCOPE (";
               // Each path becomes a quoted traversal clause, joined by commas: two paths in
               // SHALLOW mode give SCOPE ('SHALLOW TRAVERSAL OF "/a"','SHALLOW TRAVERSAL OF
               // "/b"').
               for (int i=0;i<mPaths.size();i++)
               {
                    String pth=mPaths.get(i);
                    sRequest+="'" + TraversalMode + " TRAVERSAL OF \"" + pth + "\"'";
                    if (i<mPaths.size()-1)
                    {
                         sRequest+=",";
                    }
               }
               sRequest+=")";
               
          }
          else
          {
        	  //no paths were specified, so the default folder is searched
        	  sRequest+=" FROM \""+rootPath+"/\" ";
          }

          // The WHERE clause is inserted verbatim, so the caller must supply it already in query
          // syntax.
          sRequest +=((mWhereClause!=null)?" WHERE "+mWhereClause:"")+"</D:sql></D:searchrequest>";
          
          return sRequest;
     	}

     /**
      * With null or empty fields the list is empty, so the query reads SELECT followed directly by
      * FROM.
      */
     private String getFieldList()
     {
          String sflds = "";
          if (mFields != null)
          {
              for (int i = 0; i < mFields.size(); i++)
              {
                  String fld = mFields.get(i);
                  sflds += "\"" + fld + "\"";
                  if (i < mFields.size() - 1)
                  {
                      sflds += ", ";
                  }
              }
          }
          return sflds;
     	}
}
