package nl.quarara.esp.uiobjects;

import java.util.Locale;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.dataobject.HttpDataObject;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.jeelog.Log;

/**
 * Field to select a file and upload it to the server<br>
 * Use {@link nl.quarara.esp.uiobjects.Field#Field(String, String) Field(label,Field.TYPE_FILE)} to
 * create a plain filename field.
 * <ul>
 * <li>On the client-side, it opens a filedialog, after clicking the Field has a Filter button
 * (frame-based).
 * <li>On the server-side it can contain the filename on which you can access the content with:
 * <ul>
 * <li>{@link #getFileName()} or {@link #getValue()}
 * <li>{@link #getFileContent(nl.quarara.esp.dataobject.DataObject)} - select the file with
 * {@link #getFileName()} and read the file
 * </ul>
 * </ul>
 */
public class FileSelectionField extends Field
{

	private static final long serialVersionUID = -3900311071845651847L;

	public FileSelectionField(String label)
	{
		this(label, 40);
	}

	public FileSelectionField(String label, int length)
	{
		super(label, Field.TYPE_FILE);
		setLength(length);
	}
	
	/**
	 * Get the content of th uploded file.
	 * @see nl.quarara.esp.dataobject.HttpDataObject#getMultiPartFormFile(String)
	 * @return byte[] containing the file contents
	 */
	public byte[] getFileContent(DataObject dataObject) throws Exception
	{
		String fileName = getFileName();
		if (fileName == null || fileName.trim().length() ==0)
		{
			return new byte[0];
		}
		try
		{
			byte[] bytes = dataObject.getMultiPartFormFile(fileName);
			if (bytes.length > 0)
			{
				return bytes;
			}
		}
		catch (Exception e)
		{
			if (Log.warn())
			{
				Log.error(e);
			}
		}
		String msg = ESPTranslationContext.getTranslationHelper().translate("tmp-file-not-found", fileName, false);
		throw new UserMessageException(msg);
	}
	
	/**
	 * @return the filename, or null if empty!
	 */
	public String getFileName()
	{
		return getValue();
	}	

	/**
	 * Calls setValue() before returning the locale of this file field.
	 */
	public Locale getLocale()
	{
		setValue();
		return super.getLocale();		
	}	
	
	/**
	 * Throws an Exception with the multipart message of the request, if one is present.
	 */
	public void validateSize(DataObject actionRequestData) throws Exception
	{
		String msg = (String) ((HttpDataObject) actionRequestData).getRequest().getAttribute("MULTIPART_MESSAGE");
		if (msg != null)
		{
			throw new Exception(msg);
		}
	}	
}
