package nl.quarara.esp.helpers;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip compressing stream for responses sent to clients that accept gzip.
 */
public class ESPGZIPOutputStream extends GZIPOutputStream
{
	public ESPGZIPOutputStream(OutputStream out) throws IOException
	{
		super(out);
	}
}
