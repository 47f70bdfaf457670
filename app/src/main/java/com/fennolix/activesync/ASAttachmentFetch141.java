/*
 * Holds an attachment path together with an integer flags value as request parameters.
 */
package com.fennolix.activesync;

public class ASAttachmentFetch141 extends ASRequestParameters
{
	public String path=null;
	public int IRMFlags=0; 
	
	public ASAttachmentFetch141(String attachmentPath,int irmFlags)
	{
		path=attachmentPath;
		IRMFlags=irmFlags;
	}
}
