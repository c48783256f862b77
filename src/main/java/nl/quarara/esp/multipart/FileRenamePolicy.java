package nl.quarara.esp.multipart;

import java.io.File;

/**
 *  A <code>FileRenamePolicy</code> lets you control what
 *  renaming scheme is used when a file upload collides with an
 *  existing file.
 */
public interface FileRenamePolicy {
/**
 *  Does everything necessary to make sure the supplied file
 *  reference can be written to safely -- that is, not overwriting
 *  an existing file.  
 *
 *  @return a <code>File</code> guaranteed not to already exist.
 */
public File rename(File f);
}
