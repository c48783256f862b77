/*
 * Copies the web resources packed in the application JARs into the web root and then registers
 * each application those JARs declare. extract finds the JAR that holds ControllerServlet and
 * takes its folder as the lib folder and the folder above WEB-INF as the web root. It passes each
 * JAR to extractResources, which collects application class names and compares the JAR manifest
 * with a stored copy. Only when the manifest is new or has changed does it call
 * extractWebResources. After all JARs are done, initialiseSuite creates and registers the
 * collected applications.
 */
package nl.quarara.esp.servlet;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import nl.quarara.vegas.suite.Application;
import nl.quarara.vegas.suite.Suite;

public class ESPWebResourceExtractor
{
	/************************************************************************
	* extract
	***********************************************************************/
	public static void extract()
	{
		try
		{
			// Find the WEB-INF/lib directory
			String controllerServletName = getControllerServletClass().getName();
			// getResource resolves a plain name against the class's own package, so the package
			// prefix is removed: a.b.ControllerServlet becomes ControllerServlet.class.
			if (controllerServletName.lastIndexOf(".") >= 0)
				controllerServletName = controllerServletName.substring(controllerServletName.lastIndexOf(".") + 1);
			URL url = getControllerServletClass().getResource(controllerServletName + ".class");
			// Decodes escapes such as %20 in the path, using the platform's default file encoding.
			String path = URLDecoder.decode(url.getPath(), System.getProperty("file.encoding"));
			if (path.startsWith("jar:"))
				path = path.substring(4);
			if (path.startsWith("file:"))
				path = path.substring(5);
			// Example: file:/C:/w/WEB-INF/lib/esp.jar!/... becomes /C:/w/..., and on Windows the
			// leading slash is dropped to give C:/w/...
			if (path.startsWith("/") && File.separatorChar == '\\')
				path = path.substring(1);
			if (path.indexOf("!") < 0)
				return;	// ESPWebRuntime is blijkbaar ni in een JAR...
			// The part before "!" is the JAR's own path on disk, for example
			// C:/w/WEB-INF/lib/esp.jar.
			path = path.substring(0, path.indexOf("!"));
			File esp = new File(path);
			if (!esp.exists())
				return;
			File libDirectory = esp.getParentFile();
			File file = esp;
			// If no ancestor is named WEB-INF, getParentFile reaches null, and the
			// NullPointerException is caught below and printed.
			while (!file.getName().equals("WEB-INF"))
				file = file.getParentFile();
			File webrootDirectory = file.getParentFile();

			// A set, so an application class named by several JARs is registered only once.
			HashSet applicationClassNamesSet = new HashSet();
			File[] jarFiles = libDirectory.listFiles(
																					new FileFilter()
																					{
																						public boolean accept(File pathname)
																						{
																							return pathname.getName().endsWith(".jar");
																						}});
			for (int i=0; i<jarFiles.length; i++)
				extractResources(jarFiles[i], webrootDirectory, applicationClassNamesSet);
			// Runs only after every JAR has been scanned, because the set is filled during that
			// scan.
			initialiseSuite(applicationClassNamesSet);
		}
		catch (Exception e)
		{
			// Any failure is only printed and never rethrown, so whatever ran before it, whether
			// extraction or registration, is left as it is.
			e.printStackTrace();
		}
	}

	/************************************************************************
	* initialiseSuite
	***********************************************************************/
	private static void initialiseSuite(HashSet applicationClassNamesSet) throws Exception
	{
		Class[] emptyClassArray = new Class[0];
		Object[] emptyObjectArray = new Object[0];
		Iterator iter = applicationClassNamesSet.iterator();
		while (iter.hasNext())
		{
			String applicationClassName = (String)iter.next();
			// Each class needs a public no-argument constructor and must be an Application. The
			// first failure stops the remaining registrations. The set's iteration order is not
			// defined.
			Class jdaApplicationClass = Class.forName(applicationClassName);
			Constructor jdaApplicationClassConstructor = jdaApplicationClass.getConstructor(emptyClassArray); 
			Application application = (Application)jdaApplicationClassConstructor.newInstance(emptyObjectArray);
			Suite.adInstalledApplication(application);
		}
	}
	
	/************************************************************************
	* extractResources
	***********************************************************************/
	private static void extractResources(File jarFile, File webrootDirectory, HashSet applicationClassNames) throws Exception
	{
		String filename = jarFile.getName();
		if (!filename.endsWith(".jar"))
			return;

		// Example: esp.jar gives esp, so the stored copy is version-info/esp.mf.
		filename = filename.substring(0, filename.lastIndexOf(".jar"));
		ZipFile zipFile = new ZipFile(jarFile);
		ZipEntry maninfestZipFileEntry = zipFile.getEntry("META-INF/MANIFEST.MF");
		if (maninfestZipFileEntry == null)
			return;
		Manifest manifestFromJar = new Manifest(zipFile.getInputStream(maninfestZipFileEntry));
		Attributes mainAttributesFromJar = manifestFromJar.getMainAttributes();
		String jdaVersion = mainAttributesFromJar.getValue("JDA_Version");
		String jdaApplicationClassName = mainAttributesFromJar.getValue("JDA_Application_Class");
		// JARs where both JDA_Version and JDA_Application_Class are missing or blank are skipped
		// entirely.
		if ((jdaVersion == null || jdaVersion.trim().length() == 0) && (jdaApplicationClassName == null || jdaApplicationClassName.trim().length() == 0))
			return;
		if (jdaApplicationClassName != null && jdaApplicationClassName.trim().length() != 0)
			applicationClassNames.add(jdaApplicationClassName);

		File manifestFile = new File(webrootDirectory + "/version-info/" + filename + ".mf");
		if (!manifestFile.exists())
		{
			manifestFile.getParentFile().mkdirs();
			manifestFile.createNewFile();
		}
		else
		{
			Manifest manifestFromFile = new Manifest(new FileInputStream(manifestFile));	
			// Manifest.equals compares the main attributes and the per-entry attributes, so an
			// unchanged JAR causes no extraction.
			if (manifestFromFile.equals(manifestFromJar))
				return;
		}

		// Manifest changed or new: extract the resources and store the manifest
		extractWebResources(jarFile, webrootDirectory);
		// The manifest is stored only after extraction succeeds. If extraction throws, the stored
		// copy stays stale and the next run tries again.
		FileOutputStream manifestFileOutputStream = new FileOutputStream(manifestFile);
		manifestFromJar.write(manifestFileOutputStream);
		manifestFileOutputStream.flush();
		manifestFileOutputStream.close();
	}

	/************************************************************************
	* extractWebResources
	***********************************************************************/
	private static void extractWebResources(File jar, File webroot) throws Exception
	{
		// The two buffers are reused for every entry: one for the JAR bytes and one for the bytes
		// on disk.
		ByteBuffer byteBuffer1 = new ByteBuffer();
		ByteBuffer byteBuffer2 = new ByteBuffer();
		
		ZipInputStream in = new ZipInputStream(new FileInputStream(jar));
		java.util.zip.ZipEntry ze;
	 	while((ze = in.getNextEntry()) != null)
	 	{
	 		String name = ze.getName();
	 		if (ze.isDirectory())
	 			continue;
	 		// Only entries under images/, skins/ or ui/ are copied, and each keeps its relative
	 		// path below the web root.
	 		if ((!name.startsWith("images/")) && (!name.startsWith("skins/")) && (!name.startsWith("ui/")))
	 			continue;
	 			
	 		byteBuffer1.reset();
	 		byteBuffer2.reset();
	 		
	 		File file = new File(webroot + "/" + name);
	 		if (!file.exists())
	 		{
	 			file.getParentFile().mkdirs();
	 			file.createNewFile();
	 			// ZipInputStream reads stop at the end of the current entry, so only this entry's
	 			// bytes are read.
	 			byteBuffer1.read(in);
	 			FileOutputStream out = new FileOutputStream(file);
	 			byteBuffer1.write(out);
	 			out.flush();
	 			out.close();
	 			continue;
	 		}
	 		byteBuffer1.read(in);
	 		FileInputStream fileInputStream = new FileInputStream(file);
	 		byteBuffer2.read(fileInputStream);
	 		fileInputStream.close();
	 		// Compares byte by byte, so an identical file is not rewritten and its timestamp is
	 		// kept.
	 		if (byteBuffer1.equals(byteBuffer2))
	 			continue;
	 			
	 		// Replace file
	 		FileOutputStream out = new FileOutputStream(file);
	 		byteBuffer1.write(out);
	 		out.flush();
	 		out.close();
	 	}
	 	in.close();
	}

	/************************************************************************
	* controllerServletClass
	***********************************************************************/
	static Class controllerServletClass = null;

	static Class getControllerServletClass()
	{
		// Loads the class on first use and caches it in the static field.
		if (controllerServletClass == null)
			controllerServletClass = loadClass("nl.quarara.esp.servlet.ControllerServlet");
		return controllerServletClass;
	}

	/************************************************************************
	* ByteBuffer
	***********************************************************************/
	static class ByteBuffer
	{
		/**
		 * Only the first offset bytes are valid. The array grows but never shrinks.
		 */
		byte[] bytes = new byte[8192];
		int offset = 0;
		
		public void reset()
		{
			offset = 0;
		}
		
		public byte[] getBytes()
		{
			byte[] newBytes = new byte[offset];
			for (int i=0; i<newBytes.length; i++)
				newBytes[i] = bytes[i];
			return newBytes;
		}
		
		public void read(InputStream inputStream) throws Exception
		{
			offset = 0;
			int v;
			while ((v = inputStream.read(bytes, offset, bytes.length - offset)) > 0)
			{
				offset += v;
				// The array doubles when full, for example from 8192 to 16384 bytes. This keeps
				// the length passed to read above zero.
				if (offset >= bytes.length)
				{
					byte[] newBytes = new byte[bytes.length * 2];
					for (int i=0; i<bytes.length; i++)
						newBytes[i] = bytes[i];
					bytes = newBytes;
				}
			}
		}
		
		/**
		 * This overloads equals rather than overriding it. It compares only the valid length and
		 * the valid bytes.
		 */
		public boolean equals(ByteBuffer byteBuffer)
		{
			if (offset != byteBuffer.offset)
				return false;
			for (int i=0; i<offset; i++)
			{
				if (bytes[i] != byteBuffer.bytes[i])
					return false;
			}
			return true;
		}
		
		public void write(OutputStream outputStream) throws Exception
		{
			outputStream.write(bytes, 0, offset);
			outputStream.flush();
		}
	}

	/************************************************************************
	* loadClass
	***********************************************************************/
	static Class loadClass(String className)
	{
		try	{ return Class.forName(className); }
		catch(ClassNotFoundException ex) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex); }
	}	
}
