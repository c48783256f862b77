package nl.quarara.esp.multipart;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.util.Streams;

/**
 * A file part of a multipart/form-data request; its content is read once, by {@link #writeTo(OutputStream)}.
 */
public class FilePart extends Part
{
  FilePart(FileItemStream item)
  {
    super(item);
  }

  public boolean isFile()
  {
    return true;
  }

  /** @return the name of the file on the client */
  public String getFileName()
  {
    return item.getName();
  }

  /** Writes the content of the file to the stream (left open). @return the number of bytes written */
  public long writeTo(OutputStream out) throws IOException
  {
    try
    {
      return Streams.copy(item.openStream(), out, false);
    }
    catch (IOException e)
    {
      throw MultipartParser.error(e);
    }
  }
}
