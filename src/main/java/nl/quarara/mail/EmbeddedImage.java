/*
 * Extends Attachment with a cid string, which either constructor sets from the given bytes or file
 * and which its setter can change later.
 */
package nl.quarara.mail;

import java.io.File;

public class EmbeddedImage extends Attachment
{
    String cid;
	public EmbeddedImage(String cid,String name, String contentType, byte[] content)
	{
		super(name,contentType,content);
		this.cid=cid;
	}
	public EmbeddedImage(String cid,String name, String contentType, File file) throws Exception
	{
		super(name,contentType,file);
		this.cid=cid;
	}
	public String getCid()
	{
		return cid;
	}
	public void setCid(String cid)
	{
		this.cid = cid;
	}
}
