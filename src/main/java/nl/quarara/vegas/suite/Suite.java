/*
 * Static registry of installed applications that keeps a list plus a lazily built array cache,
 * which each registration clears.
 */
package nl.quarara.vegas.suite;

import java.util.ArrayList;

public class Suite {

  /**
   * Keeps registration order and keeps duplicates.
   */
  static final ArrayList installedApplicationList = new ArrayList();
  static       Application[] installedApplications;


  public static Application[] getInstalledApplications() {
		// Rebuilt on demand. With nothing registered it yields a zero-length array, not null.
		if (installedApplications == null) {
      installedApplications  = (Application[]) installedApplicationList.toArray(new Application[installedApplicationList.size()]);
    }
    return installedApplications;
  }





  public static void adInstalledApplication(Application application) {
    if (application == null) return;
    installedApplicationList.add(application);
    // Arrays already handed out are left as they were, and the next read builds a new array.
    installedApplications =  null;
  }

}
