/*
 * Builds one Configuration per pair of config name and web app path and caches it in a static map.
 * Names ending in ".class" are loaded by reflection through a (ServletContext, String, String)
 * constructor; any other name is passed to a Configuration as its file. The synchronized method
 * makes lookup and creation atomic.
 */
package nl.quarara.esp.servlet;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import nl.quarara.jeelog.Log;

public class ConfigFactory
{	private static HashMap configs = new HashMap();
	
	public static synchronized Configuration getConfiguration(String configFile, ServletConfig sc, String webAppPath){
		// The key uses the raw argument before defaulting and trimming, so " a.xml" and "a.xml"
		// get separate entries.
		String key = configFile + webAppPath;
		if (!configs.containsKey(key)){
			if (configFile == null || configFile.trim().equals("")){
				configFile = ESP.DEFAULT_CONFIG_FILE;
			}else{
				configFile = configFile.trim();
			}
			Object config = null;
			if (configFile.endsWith(".class")){
				try {
					// Drops only the final extension: "com.x.MyConfig.class" loads
					// "com.x.MyConfig".
					Class configurationClass = ConfigFactory.class.getClassLoader().loadClass(configFile.substring(0, configFile.lastIndexOf('.')));
					Constructor constructor = configurationClass.getConstructor(new Class[]{ServletContext.class, String.class, String.class});
					// The last argument is null because a class-based configuration has no file
					// name.
					config = constructor.newInstance(new Object[]{sc.getServletContext(), webAppPath, null});
					if(!(config instanceof Configuration)){
						Log.error("Configuration class " + configFile + " is not a instance of " + Configuration.class.getName() + "!");
						config = null;
					}
				} catch (Exception e) {
					Log.error(e);
					Log.error("Problem occured instantiating configuration class " + configFile + "! See previous messages");
				}
			}else{
				config = new Configuration(sc.getServletContext(), webAppPath, configFile);
			}
			if(config == null){
				Log.error("Could not load Configuration class!");
				// A failure is not cached, so the next call with the same key tries again.
				return null;
			}
			((Configuration) config).setId(configFile);
			Log.debug("Configuration class loaded. Using configuration file: " + configFile);
			configs.put(key, config);
		}
		return (Configuration) configs.get(key);		
	}
}
