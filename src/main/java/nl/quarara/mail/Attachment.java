/*
 * A named, typed byte content for a mail, given directly or read from a file.
 */
package nl.quarara.mail;

import java.io.File;
import java.nio.file.Files;

/**
 * A file sent with a mail: its name, content type and content.
 */
public class Attachment
{
	String name;
	String contentType;
	byte[] content;

	public Attachment(String name, String contentType, byte[] content)
	{
		this.name = name;
		this.contentType = contentType;
		this.content = content;
	}

	public Attachment(String name, String contentType, File file) throws Exception
	{
		// Reads the whole file into memory at construction; a later change to the file does not
		// affect the attachment.
		this(name, contentType, Files.readAllBytes(file.toPath()));
	}

	public String getName()
	{
		return name;
	}

	public String getContentType()
	{
		return contentType;
	}

	public byte[] getContent()
	{
		// Returns the stored array itself, not a copy.
		return content;
	}
}
