/*
 * Builds the read-only "about" screen for a process. about() clears the screen, adds a header and
 * logo, then assembles rows of the form {group label, field label, value, optional description}
 * from system properties, session attributes and the abstract hooks subclasses implement. It
 * passes these rows, followed by any subclass rows from getExtraInfo(), through addInfo(), which
 * groups neighbouring rows into FieldGroups. It ends with a float bar holding the close action.
 */
package nl.quarara.esp.adapter;

import java.net.URL;
import java.sql.Date;
import java.sql.Time;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.dataobject.HttpDataObject;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.FieldGroup;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.Image;
import nl.quarara.esp.uiobjects.LinkAction;
import nl.quarara.esp.uiobjects.OutputField;
import nl.quarara.esp.uiobjects.ReferenceField;

public abstract class InfoAdapter extends Adapter {
  public static final String MAIN = "about";

  public static final String PAGE = InfoAdapter.class.getName();

  public static final String DESCRIPTION = "esp-process-about";

  public static final String DESCRIPTION_SHORT = "esp-process-about-short";

  public static final String ICON = "processIcons/Gifcon.gif";

  public InfoAdapter(DataObject _dataObject) {
    super(_dataObject);
  }

  public DataObject about(DataObject dataObject) throws Exception {
    clearScreen(true, false);

    dataObject.addUIObject(new Header("esp-header-info", "screen_name", null));
    dataObject.addUIObject(getLogo());

    String[] systemBlock = new String[] { "esp-label-system" };

    // Outside HTTP requests the system row keeps only its group label, so addInfo() skips it and
    // the system group begins at the Java version row.
    if (dataObject instanceof HttpDataObject) {
      systemBlock = new String[] { "esp-label-system",
          "esp-label-application-server", getApplicationServer() };
    }

    // Each row's first entry is the group, the second the field label, the third the value and an
    // optional fourth a description; rows whose value is null are dropped later.
    String[][] infoblock = {
    // appblock
        { "esp-label-application", "esp-label-application",
            getApplicatonName() },
        { "esp-label-application", "esp-label-version",
            getApplicatonVersion() },
        { "esp-label-application", "esp-label-version-date",
            getApplicationVersionDate() },
        // systemblock
        systemBlock,
        { "esp-label-system", "esp-label-java-version",
            getJavaVersion() },
        { "esp-label-system", "esp-label-java-vendor",
            getJavaVendor() },
        { "esp-label-system", "esp-label-os-name", getOSName() },
        { "esp-label-system", "esp-label-os-version",
            getOSVersion() },
        { "esp-label-system", "esp-label-browser-version",
            getBrowserVersion() },
        // userblock
        { "esp-label-user", "esp-label-user", getUserId(),
            getUserDescription() },
        { "esp-label-user", "esp-label-locale", getLocaleAsString() },
        { "esp-label-user", "esp-label-skin", getSkin() } };

    // add base information and information defined in subclass
    addInfo(dataObject, infoblock);
    // Called separately, so subclass rows always form their own groups, even if they reuse a group
    // label from the base block.
    addInfo(dataObject, getExtraInfo());

    FloatBar floatBarExit = new FloatBar();
    Action action = getCloseAction();
    floatBarExit.addAction(action);
    dataObject.addUIObject(floatBarExit);
    return dataObject;
  }

  /**
   * Opens a new FieldGroup whenever the group label differs from the previous kept row, so only
   * consecutive rows share a group. Rows with fewer than three entries or a null value are ignored
   * and do not break a group.
   */
  private void addInfo(DataObject dataObject, String[][] infoblock) {
    if (infoblock == null) {
      return;
    }
    FieldGroup group = null;
    String currentGroupLabel = null;
    for (int i = 0; i < infoblock.length; i++) {
      if (infoblock[i].length >= 3 && infoblock[i][2] != null) {
        String groupLabel = infoblock[i][0];
        String label = infoblock[i][1];
        String value = infoblock[i][2];
        String description = infoblock[i].length < 4 ? null
                : infoblock[i][3];
        if (!equal(groupLabel, currentGroupLabel)) {
          dataObject.addUIObject(group);
          group = new FieldGroup(groupLabel);
          currentGroupLabel = groupLabel;
        }
        // A description that differs from the value turns the row into a read-only reference
        // field. Its length is the value length rounded down to tens plus 10: a 23-character value
        // gives 2 * 10 + 10 = 30, and a 7-character value gives 10.
        if (description != null && !description.equals(value)) {
          ReferenceField frf = new ReferenceField(label);
          frf.setReadonly(true);
          frf.setLength(10 + (value.length()) / 10 * 10);
          frf.setValue(value);
          frf.setDescription(description);
          group.add(frf);
        } else {
          group.add(new OutputField(label, "text", value, "50"));
        }
      }
    }
    // The loop only adds a group when the label changes, so the last open group is added here.
    if (group != null) {
      dataObject.addUIObject(group);
    }
  }

  /**
   * Null-safe comparison: two nulls count as equal, and null never equals a non-null label.
   */
  private static boolean equal(String str1, String str2) {
    if (str1 == null) {
      return str2 == null;
    }
    return str1.equals(str2);
  }

  /**
   * Zero rows by default, so addInfo() adds nothing unless a subclass overrides this.
   */
  protected String[][] getExtraInfo() {
    return new String[0][3];
  }

  protected Image getLogo() {
    Image img = new Image("Vendor");
    img.setSource("IBS_logo.jpg");
    img.setAlignment("center");
    img.addAction(new LinkAction("Vendor", "http://www.vendor.example/"));
    return img;
  }

  protected abstract String getUserDescription();

  protected abstract String getUserId();

  protected abstract String getApplicatonVersion();

  protected abstract String getApplicatonName();

  protected String getApplicationServer() {
    if (dataObject instanceof HttpDataObject) {
      return ((HttpDataObject) dataObject).getContext().getServerInfo();
    } else {
      return "";
    }
  }

  /**
   * Looks up the compiled class file of the runtime subclass through its class loader and reports
   * the connection's last-modified time. The java.sql Date and Time toString formats combine into
   * "yyyy-mm-dd hh:mm:ss" in the default time zone. Any exception propagates out of about().
   */
  protected String getApplicationVersionDate() throws Exception {
    String classToLoad = getClass().getName();
    URL url = getClass().getClassLoader().getResource(
        classToLoad.replace('.', '/') + ".class");

    long lastModified = url.openConnection().getLastModified();
    Date lastModifiedDate = new java.sql.Date(lastModified);
    Time lastModifiedTime = new java.sql.Time(lastModified);
    return lastModifiedDate.toString() + " " + lastModifiedTime.toString();
  }

  protected String getJavaVersion() {
    return System.getProperty("java.version");
  }

  protected String getJavaVendor() {
    return System.getProperty("java.vendor");
  }

  protected String getOSName() {
    return System.getProperty("os.name");
  }

  protected String getOSVersion() {
    return System.getProperty("os.version");
  }

  /**
   * Returns null when the session has no User-Agent attribute, and addInfo() then leaves out the
   * browser row.
   */
  protected String getBrowserVersion() {
    return (String) ESPSessionContext.getSessionAttribute("User-Agent");
  }

  protected String getLocaleAsString() {
    return getLocale().toString();
  }

  private String getSkin() {
    return ESPTranslationContext.getTranslationHelper().translateFirstToUpper(
        (String) ESPSessionContext.getSessionAttribute("esp_skin"));
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  public String getProcessIconUrl() {
    return ICON;
  }

  public String getShortDescription() {
    return DESCRIPTION_SHORT;
  }

  /**
   * Matches the name of the about() method, which builds this adapter's screen.
   */
  public String getDefaultAction() {
    return MAIN;
  }
}
