package nl.quarara.esp.multipart;

import org.apache.commons.fileupload.FileItemStream;

/**
 * A part of a multipart/form-data request: a parameter ({@link ParamPart}) or a file ({@link FilePart}).
 */
public abstract class Part
{
  final FileItemStream item;

  Part(FileItemStream item)
  {
    this.item = item;
  }

  /** @return the name of the form field */
  public String getName()
  {
    return item.getFieldName();
  }

  public boolean isParam()
  {
    return false;
  }

  public boolean isFile()
  {
    return false;
  }
}
