package nl.quarara.esp.multipart;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Reads the parts of a multipart/form-data request one by one, with commons-fileupload's streaming API.
 * A request that is not multipart has no parts.
 */
public class MultipartParser
{
  private FileItemIterator items;
  private final String encoding;

  public MultipartParser(HttpServletRequest request, int maxSize) throws IOException
  {
    encoding = request.getCharacterEncoding() != null ? request.getCharacterEncoding() : "UTF-8";
    if (!ServletFileUpload.isMultipartContent(request))
      return;
    ServletFileUpload upload = new ServletFileUpload();
    upload.setSizeMax(maxSize);
    upload.setHeaderEncoding(encoding);
    try
    {
      items = upload.getItemIterator(request);
    }
    catch (FileUploadException e)
    {
      throw error(e);
    }
  }

  /** @return the next part, or null when there are no more */
  public Part readNextPart() throws IOException
  {
    try
    {
      if (items == null || !items.hasNext())
        return null;
      FileItemStream item = items.next();
      return item.isFormField() ? new ParamPart(item, encoding) : new FilePart(item);
    }
    catch (Exception e)
    {
      throw error(e);
    }
  }

  /** An IOException for the failure; one whose message starts "Posted content length of" when the request is too big. */
  static IOException error(Exception e)
  {
    Throwable cause = e instanceof FileUploadBase.FileUploadIOException ? e.getCause() : e;
    if (cause instanceof FileUploadBase.SizeLimitExceededException)
    {
      FileUploadBase.SizeLimitExceededException size = (FileUploadBase.SizeLimitExceededException) cause;
      return new IOException("Posted content length of " + size.getActualSize() + " exceeds limit of " + size.getPermittedSize());
    }
    return e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
  }
}
