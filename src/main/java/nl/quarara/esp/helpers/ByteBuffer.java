package nl.quarara.esp.helpers;

import java.io.Serializable;

/**
 * One uploaded file: its name and its content.
 */
public class ByteBuffer implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String name;

	public byte[] data;
}
