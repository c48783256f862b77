/*
 * Builds a screen where a user uploads a zip archive and applies it as an update to the
 * application's document root. Pressing ok reads the uploaded bytes into a ZipContents map keyed
 * by entry name. Then update writes a timestamped backup zip of the whole root, leaving out the
 * backup folder and any .metadata folder. After that it overwrites or creates each file entry
 * under the root, in whatever order the map yields keys. The root path is normalised once in the
 * constructor and shared by backup and replace.
 */
package nl.quarara.esp.adapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.FieldGroup;
import nl.quarara.esp.uiobjects.FileSelectionField;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.Label;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.UserMessageException;

public class UpdateAdapter extends Adapter {
//*** Attributes

	/**
	 * @serial
	 */
	protected static final long serialVersionUID = 1L;
	protected Panel             mainPanel;
	/**
	 * Document base with backslashes turned into slashes and a trailing slash guaranteed, so entry
	 * names can be appended directly; C:\app becomes C:/app/.
	 */
	protected String root;

	public UpdateAdapter( DataObject r_Core ) throws Exception {
		super( r_Core );

		root = r_Core.getDocBase();
		root = root.replace('\\', '/');
		if ( ! root.endsWith("/")) root = root + "/";

		mainPanel = new Panel();
		mainPanel.addUIObject(createScreenNameHeader());
		mainPanel.addUIObject(createSubScreenNameHeader());
		mainPanel.addUIObject(createMainText());

		FieldGroup group = new FieldGroup("updatefile",0,800);
		// Declared final so the anonymous ok action can read the chosen file when it runs later.
		final FileSelectionField selectionField = new FileSelectionField(null, 65);
		selectionField.setMandatory(true);
		selectionField.setReadonly();
		group.add(selectionField);
		mainPanel.addUIObject(group);

		FloatBar buttonBar = new FloatBar();
		Action ok = new Action("ok") {
			private static final long serialVersionUID = 1L;
			// Throws a user message rather than returning false when the file name or content is
			// empty, so nothing is backed up or written in that case.
			public boolean execute( DataObject r_Core )
					throws Exception {
				String fname = selectionField.getFileName();
				if ( (fname != null) && ( fname.length() != 0) ) {
					byte[] fcontent = selectionField.getFileContent(r_Core);
					if ( (fcontent != null) && ( fcontent.length != 0) ) {
						ZipContents contents = getZipContents(fcontent);
						update(contents, r_Core);
						return true;
					} else {
						throw new UserMessageException("msg-no-data-uploaded");
					}
				} else {
					throw new UserMessageException("msg-no-file-selected");
				}
			}
		};
		buttonBar.addAction(ok.setDefault(true).setValidationEnabled(true));
		buttonBar.addAction(getCloseAction());
		mainPanel.addUIObject(buttonBar);

	}

	public DataObject main(DataObject r_Core) throws Exception {
		clearScreen( true, false );
		r_Core.addUIObject(mainPanel);
		return r_Core;
	}

	protected Header createScreenNameHeader()  { return new Header("header-udate-application", "screen_name"); }
	protected Header createSubScreenNameHeader()  { return null; }
	protected UIObject createMainText()  { return new Label("udate-application-text"); }


	protected void update(ZipContents r_zipContents, DataObject r_Core) throws Exception {
		System.out.println(r_zipContents.getManifest());
		// The backup runs before any file is replaced, and every space, colon and dot of the
		// timestamp becomes a dash to keep the name usable as a file name. Because root already
		// ends in a slash, the path holds a double slash. zip catches its own exceptions, so a
		// failed backup does not stop the update.
		zip(root, root + "/applicaton_version_backups/" + new Timestamp(new Date().getTime()).toString().replace(' ', '-').replace(':','-').replace('.','-') + ".zip","applicaton_version_backups" );

		// Files absent from the archive are left in place; only entries present in it are written.
		Iterator iter = r_zipContents.keySet().iterator();
		while (iter.hasNext()) {
			replace( r_zipContents.getZipContent((String) iter.next()), r_Core);
		}
	}

	protected void replace(ZipContent content, DataObject r_Core) throws Exception {
		if (content.isDirectory()) {
			return;
		} else {
			File file = new File(root + content.getName());
			// Rejects entry names that resolve outside root after canonicalisation, such as ../x.
			// The appended separator stops a sibling folder like root-old from passing the prefix
			// test.
			if (!file.getCanonicalPath().startsWith(new File(root).getCanonicalPath() + File.separator)) {
				throw new IOException("Entry outside application root: " + content.getName());
			}
			
			// An existing file is deleted and recreated; for a new file the missing parent folders
			// are created first.
			if (file.exists()) {
				file.delete();
			} else {
				// create directory when not existing
				File dir = file.getParentFile();
				if (!dir.exists()) dir.mkdirs();
			}

			file.createNewFile();
			try {
				FileOutputStream fos = new FileOutputStream(file);
				DataOutputStream out = new DataOutputStream(fos);
				out.write(content.getBytes());
				out.close();
			} catch (IOException e) { e.printStackTrace(); throw e; }
		}

	}

	protected ZipContents getZipContents(byte[] fcontent) throws Exception {
		ZipContents returnvalue = new ZipContents();

		ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(fcontent));
		ZipEntry entry;
		// Each entry is read fully before moving on, because ZipInputStream only exposes the
		// current entry's data. With duplicate names, the last entry wins in the map.
		while ( (entry = zis.getNextEntry()) != null) {
			ZipContent zipContent = new ZipContent();
			zipContent.setName(entry.getName());
			zipContent.setDirectory(entry.isDirectory());

			if (!entry.isDirectory()) {
				// Extract file content
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;
				while ((len = zis.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.flush();
				zipContent.setBytes(out.toByteArray());
			}
			returnvalue.put(entry.getName(), zipContent);
		}

		return returnvalue;
	}

	protected void zip(String strSource, String strTarget, String skipDirectory) {
		// Dropping a trailing separator makes substring(strSource.length()+1) in zipFiles cut
		// exactly past the separator after the source folder.
		if ((strSource.endsWith("/")) || (strSource.endsWith("\\"))) {
			strSource = strSource.substring(0, strSource.length() - 1);
		}
		ZipOutputStream cpZipOutputStream = null;
		try {
			File cpFile = new File(strSource);
			// A source that is neither file nor folder returns before any stream is opened, so no
			// backup file is made.
			if (cpFile.isFile() || cpFile.isDirectory()) {

				File targetDirectory = new File(strTarget).getParentFile();
				if (!targetDirectory.exists()) targetDirectory.mkdirs();

				FileOutputStream fos = new FileOutputStream(strTarget);
				cpZipOutputStream = new ZipOutputStream(fos);
				zipFiles( strSource, strTarget, skipDirectory, cpFile, cpZipOutputStream);
			} else {
				return;
			}
			// close stream
			cpZipOutputStream.finish();
			cpZipOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the tree recursively and skips folders named .metadata or skipDirectory at any depth,
	 * ignoring case. Each file becomes an entry named by its path relative to strSource: source
	 * /app and file /app/web/a.jsp give web/a.jsp, using the platform separator.
	 */
	protected void zipFiles(String strSource, String strTarget, String skipDirectory, File cpFile, ZipOutputStream cpZipOutputStream) {
		if (cpFile.isDirectory()) {
			if (cpFile.getName().equalsIgnoreCase(".metadata"))
				return;
			if (cpFile.getName().equalsIgnoreCase(skipDirectory)) return;

			File[] fList = cpFile.listFiles();
			for (int i = 0; i < fList.length; i++) {
				zipFiles( strSource, strTarget, skipDirectory, fList[i], cpZipOutputStream);
			}
		} else {
			try {
				// Keeps the archive being written from being added to itself when it lies inside
				// the walked tree.
				if (cpFile.getAbsolutePath().equalsIgnoreCase(strTarget)) {
					return;
				}
				String strAbsPath = cpFile.getPath();
				String strZipEntryName = strAbsPath.substring(strSource.length()+1, strAbsPath.length());				
				
				// Hook the filename to the fileinputstream
				FileInputStream in = new FileInputStream(cpFile);
				// and put it to an pipe for zipping
				ZipEntry cpZipEntry = new ZipEntry(strZipEntryName);
				cpZipOutputStream.putNextEntry(cpZipEntry);
				// byte buffer
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					cpZipOutputStream.write(buf, 0, len);
				}

				// close actual zipentry and file
				in.close();
				cpZipOutputStream.closeEntry();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public static class ZipContents extends HashMap {
		private static final long serialVersionUID = 1L;
		public ZipContent getZipContent(String key) {
			return (ZipContent) super.get(key);
		}
		/**
		 * Returns null when the archive has no META-INF/MANIFEST.MF entry.
		 */
		public byte[] getManifest() {
			ZipContent zipContent = getZipContent("META-INF/MANIFEST.MF");
			if (zipContent != null) {
				return zipContent.getBytes();
			}
			return null;
		}
		private java.util.Properties manifestProperties;

		/**
		 * Parsed once and cached. Properties accepts a colon as separator, so manifest lines like
		 * Main-Class: x resolve. A missing manifest or read error leaves an empty set, so lookups
		 * return null.
		 */
		public String getManifestProperty(String property) {
			if (manifestProperties == null) {
				Properties properties = new java.util.Properties();
				byte[] manifest = getManifest();
				if (manifest!=null) {
					try { properties.load(new ByteArrayInputStream(manifest)); } catch (IOException e) {}
				}
				manifestProperties = properties;
			}
			return manifestProperties.getProperty(property);
		}
	}

	/**
	 * One archive entry; bytes stay null for directory entries.
	 */
	public static class ZipContent {
		private boolean isDirectory;
		private byte[] bytes;
		private String name;

		public byte[] getBytes() { return bytes; }
		public boolean isDirectory() { return isDirectory; }
		public String getName() { return name; }

		public void setBytes(byte[] bytes) { this.bytes = bytes; }
		public void setDirectory(boolean isDirectory) { this.isDirectory = isDirectory; }
		public void setName(String name) { this.name = name; }
	}
}
