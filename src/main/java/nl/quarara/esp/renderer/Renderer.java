/*
 * Abstract base for screen renderers. It holds the Screen and Configuration and reads help
 * settings from the screen's first HelpContext child. It supplies static helpers that search
 * UIObject children and descendants and load class-path JavaScript for a renderer class hierarchy.
 * It also keeps static pools of reusable FastStack and BufferImpl scratch objects. Subclasses
 * implement render(Screen, PrintWriter) and updateScreen, and render(Screen) captures that output
 * as a String.
 */
package nl.quarara.esp.renderer;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Stack;

import nl.quarara.esp.dataobject.HttpDataObject;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.uiobjects.HelpContext;
import nl.quarara.esp.uiobjects.Screen;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.jeelog.Log;

/**
 * Controls the rendering of a Page. Subclasses of this class can generate different Markup and Render style to corresponding methods on the Widgets
 * 
 */
public abstract class Renderer {

  /**
   * Pool of reusable BufferImpl instances shared by every Renderer. getBufferImpl pops from it,
   * and returnBuffer pushes back until it holds five.
   */
  private static Stack buffers = new Stack();
  /**
   * Pool of reusable FastStack instances, filled and drained by returnFastStack and getFastStack
   * in the same way as the buffer pool.
   */
  private static Stack fastStacks = new Stack();
 
  private Screen screen;
  private Configuration config;
 
  /**
   * Set to true only by setScreen, when it finds a HelpContext whose help process is not null.
   * Once true it is never reset, and the four strings keep their last values if a later screen has
   * no usable HelpContext.
   */
  private boolean helpContext = false;
  private String helpAppName = "";
  private String helpLocale = "";
  private String helpProcess = "";
  private String helpPrefix = "";

  /**
   * Replaces the five HTML-special characters with entities in one pass and copies all other
   * characters unchanged. For example a<"b" becomes a&lt;&quot;b&quot;. A null value returns null.
   */
  protected static String escapeHtml( String value )
  {
    if ( value == null )
      return null;
    StringBuilder sb = new StringBuilder( value.length() );
    for ( int i = 0; i < value.length(); i++ )
    {
      char c = value.charAt( i );
      switch ( c )
      {
        case '&': sb.append( "&amp;" ); break;
        case '<': sb.append( "&lt;" ); break;
        case '>': sb.append( "&gt;" ); break;
        case '"': sb.append( "&quot;" ); break;
        case '\'': sb.append( "&#39;" ); break;
        default: sb.append( c );
      }
    }
    return sb.toString();
  }

  /**
   * The constructor runs the help scan in setScreen. A null screen is accepted here because the
   * identity check sees the initial null field and skips the scan.
   */
  public Renderer(Configuration config, Screen screen) {
    this.config = config;
    setScreen(screen);
  }

  /**
   * The scan runs only when a different Screen object is passed, since the check compares
   * identity. Passing the same screen again does nothing, and passing null while a screen is set
   * calls getUIObjects on null.
   */
  public void setScreen(Screen screen) {
    if (this.screen != screen) {
      this.screen = screen;

      ArrayList list = screen.getUIObjects();

      //This is a populated list which should normally contain a HelpContext UIOBject
      for (int i = 0; i < list.size(); i++) {
        // Only the first HelpContext counts. If its help process is null, the loop stops without
        // checking later entries, and the help fields stay as they were.
        if (list.get(i) instanceof HelpContext) {
          HelpContext context = (HelpContext) list.get(i);
          if (context.isHelpProcessNull()) {
            break;
          }
          helpAppName = context.getApplicationName();
          helpLocale = context.getHelpLocaleString();
          helpProcess = context.getHelpProcess();
          helpPrefix = context.getPrefix();

          helpContext = true;
          break;
        }
      }
    }
  }
  
  public abstract void updateScreen(HttpDataObject ddo) throws Exception;

  /**
   * Renders the screen to the given writer.
   * @param screen the screen to render
   * @param out the writer the output is written to
   */
  public abstract void render(Screen screen, PrintWriter out);

  /**
   * Renders into a StringWriter through the abstract overload and returns the collected text.
   */
  public String render(Screen screen) {
    StringWriter buffer = new StringWriter();
    render(screen, new PrintWriter(buffer));
    return buffer.toString();
  }

  /**
   * Returns the value of an attribute whose key is "attributename"
   * @param o the UIObject whose data container is read
   * @param attributeName the attribute to look up
   * @param or the value returned when the attribute is absent
   * @return the attribute value, or the default
   */
  protected static final String getAttributeValue(UIObject o, String attributeName, String or) {
    // Delegates to the data container, which returns or when the attribute is absent.
    return o.getDataContainer().getAttributeValue(attributeName, or);
  }

  /**
   * Reads the text of a named child element of the data container, using or as the fallback.
   */
  protected static final String getElementValue(UIObject o, String elementName, String or) {
    return o.getDataContainer().getChildElementValue(elementName, or);
  }

  /**
   * Empties the list in place and returns the same list, so a call can clear it and pass it on in
   * one expression.
   */
  protected static final ArrayList clear(ArrayList a) {
    a.clear();
    return a;
  }
  
  /**
   * Get the first UIObject with given tag from the specified UIObject
   * 
   * @param o
   *            The UIObject to search the first child with spefied tag
   * @param tag
   *            The tag to find in UIObject o
   * @return UIObject the first UIObject in o with specified tag, or null if not found
   */
  protected static final UIObject getFirstChildWithTag(final UIObject o, final String tag) {
    // Checks only direct children, in list order. A null parent or one with no children gives
    // null, and tag must not be null because tag.equals is called on it.
    if (o != null && o.hasUIObjects()) {
      ArrayList a = o.getUIObjects();

      for (int i = 0; i < a.size(); i++) {
        if (tag.equals(((UIObject) a.get(i)).getTag())) {
          return (UIObject) a.get(i);
        }
      }
      return null;
    }
    else {
      return null;
    }
  }

  /**
   * Searches the parents in array order, and the first parent that has a matching direct child
   * decides the result.
   */
  protected static final UIObject getFirstChildWithTagAndType(final UIObject[] parents, final String tag, final String type) {
    for (int i = 0; i < parents.length; i++) {
      final UIObject o = getFirstChildWithTagAndType(parents[i], tag, type);
      if (o != null) {
        return o;
      }
    }
    return null;
  }

  protected static final UIObject getFirstChildWithTagAndType(final UIObject o, final String tag, final String type) {
    if (o != null && o.hasUIObjects()) {
      ArrayList a = o.getUIObjects();

      for (int i = 0; i < a.size(); i++) {
        if (tag.equals(((UIObject) a.get(i)).getTag()) && type.equals(((UIObject) a.get(i)).getType())) {
          return (UIObject) a.get(i);
        }
      }
      return null;
    }
    else {
      return null;
    }
  }

  protected static final UIObject getFirstChildWithTagAndAtributeValue(final UIObject o, final String tag, final String attributeName, final String attributeValue) {
    if (o != null && o.hasUIObjects()) {
      ArrayList a = o.getUIObjects();

      for (int i = 0; i < a.size(); i++) {
        // A missing attribute reads as "", so an attributeValue of "" also matches children that
        // lack the attribute. A null attributeValue never matches.
        if (tag.equals(((UIObject) a.get(i)).getTag()) && ((UIObject) a.get(i)).getDataContainer().getAttributeValue(attributeName, "").equals(attributeValue)) {
          return (UIObject) a.get(i);
        }
      }
      return null;
    }
    else {
      return null;
    }
  }

  /**
   * Searches level by level: pass 0 checks direct children, pass 1 grandchildren, and so on up to
   * level. A match closest to o therefore wins over a deeper one that comes earlier depth-first.
   * For example, level 2 makes up to three passes, and each pass walks the upper levels again.
   */
  protected static final UIObject getFirstDescendantWithTag(UIObject o, String tag, int level) {
    for (int x = 0; x <= level; x++) {
      UIObject uio = getFirsDescendantWithTagOnLevel(o, tag, x);
      if (uio != null) {
        return uio;
      }
    }
    return null;
  }

  protected static final UIObject getFirstDescendantWithTagAndType(UIObject o, String tag, String type, int level) {
    for (int x = 0; x <= level; x++) {
      UIObject uio = getFirsDescendantWithTagAndTypeOnLevel(o, tag, type, x);
      if (uio != null) {
        return uio;
      }
    }
    return null;
  }

  /**
   * At level 0 this asks o itself through UIObject.getFirstChildWithTag. At higher levels it
   * recurses into each child with level minus one, in child order. A negative level returns null.
   */
  private static final UIObject getFirsDescendantWithTagOnLevel(UIObject o, String tag, int level) {
    if (o != null && o.hasUIObjects()) {
      if (level == 0) {
        return o.getFirstChildWithTag(tag);
      }
      else {
        ArrayList a = o.getUIObjects();
        if (level > 0) {
          int l = level - 1;
          for (int i = 0; i < a.size(); i++) {
            UIObject uio = getFirsDescendantWithTagOnLevel((UIObject) a.get(i), tag, l);
            if (uio != null) {
              return uio;
            }
          }
        }
        return null;
      }
    }
    else {
      return null;
    }
  }

  /**
   * Same walk as the tag-only variant, except that level 0 uses the static
   * getFirstChildWithTagAndType above, so both tag and type must match.
   */
  private static final UIObject getFirsDescendantWithTagAndTypeOnLevel(UIObject o, String tag, String type, int level) {
    if (o != null && o.hasUIObjects()) {
      if (level == 0) {
        return getFirstChildWithTagAndType(o, tag, type);
      }
      else {
        ArrayList a = o.getUIObjects();
        if (level > 0) {
          int l = level - 1;
          for (int i = 0; i < a.size(); i++) {
            UIObject uio = getFirsDescendantWithTagAndTypeOnLevel((UIObject) a.get(i), tag, type, l);
            if (uio != null) {
              return uio;
            }
          }
        }
        return null;
      }
    }
    else {
      return null;
    }
  }

  /**
   * Null-aware membership test: a null object matches a null slot, and otherwise equals is called
   * on object against each slot.
   */
  protected static final boolean arrayContains(Object[] array, Object object) {
    for (int i = 0; i < array.length; i++) {
      if (object == null) {
        if (array[i] == null) {
          return true;
        }
      }
      else if (object.equals(array[i])) {
        return true;
      }
    }
    return false;
  }

	/**
	 * This method will return the JavaScript records found that belong to the
	 * concrete class or any superclass of that concrete class. If the classes
	 * don't implement it there will be nothing returned as an empty String
	 */
	public static String getMatchingJavaScript(final Class clazz) {

		// The resource name comes from the class name, so a.b.HtmlRenderer loads
		// a/b/HtmlRenderer.js through that class's loader. A missing resource contributes "".
		String script = "";

			try {
				String file = clazz.getName().replace('.', '/') + ".js";
				InputStream is = clazz.getClassLoader().getResourceAsStream(file);
				if (is == null) {
					script = "";
				} else {
					StringWriter sw = new StringWriter();
					int c;
					// read returns one byte at a time, and each byte is written as one char with
					// the same numeric value.
					while ((c = is.read()) != -1) {
						sw.write(c);
					}

					script = sw.toString();
					is.close();
					sw.close();
					
					Log.info("Loaded " + file);
				}
			} catch (Exception e) {
				// The exception is printed and loading goes on with the superclass. script keeps
				// "" unless the read had already finished.
				e.printStackTrace();
			}

		// Keep appending the superclass scripts until the superclass is Renderer itself
		if (clazz.getSuperclass() != Renderer.class) {
			script += getMatchingJavaScript(clazz.getSuperclass());
		}
		return script;
	}
  
  protected final String getHelpAppName() {
    return helpAppName;
  }

  protected final String getHelpLocale() {
    return helpLocale;
  }

  protected final String getHelpProcess() {
    return helpProcess;
  }

  protected final String getHelpPrefix() {
    return helpPrefix;
  }

  protected final boolean helpContext() {
    return helpContext;
  }

  protected final String getStyleSheet() {
    return config.getCssPath();
  }

  protected final String getJavaScriptFile() {
    return config.getJavaScriptFilePath();
  }
  
  protected final Configuration getConfiguration() {
    return config;
  }

  protected final String getImageBase() {
    return config.getImageBase();
  }
  
  protected final Screen getScreen() {
    return screen;
  }

  protected void renderException(UIObject o, Buffer buffer, Throwable e) {
    // Writes a red header naming the failing object's class, then the stack trace in a blue code
    // block.
    buffer.append("<div style=\"color:white;background-color:red;\">Error rendering ");
    buffer.append(o.getClass().getName());
    buffer.append(": </div>");

    buffer.append("<div style=\"color:white;background-color:blue;\"><code>");

    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    String stackTrace = sw.toString();
    buffer.append(stackTrace);
    
    int b, e2;
    b = 0;
    e2 = 0;
    // b is the start of the current line and e2 the newline that ends it. Each line found is
    // emitted after a <br/>, and b moves one past that newline.
    while (b >= 0 && b < stackTrace.length()) {
        e2 = stackTrace.indexOf('\n', b);
        if (e2 >= 0) {
            buffer.append("<br/>");
            buffer.append(stackTrace.substring(b, e2));
        }
        b = e2+1;
    }
    
    buffer.append("</code></div>");
  }

  /**
   * Jagged grid of Object rows allocated on demand. Cells never written read as null, and the grid
   * tracks the highest row and column ever written.
   */
  protected static final class DynamicTwoDimensionalArray {
    Object[] rows = new Object[6];
    int highestColumn = 0;
    int highestRow = 0;

    public final void add(int row, int column, Object o) {
      // Rows grow to row*2 slots. For example, writing row 10 into 6 slots gives 20, and columns
      // in a row grow the same way. Negative indexes throw.
      if (rows.length <= row) {
        rows = increase(rows, row*2);
      }
      if (rows[row] == null) {
        rows[row] = new Object[6];
      }
      if (((Object[])rows[row]).length <= column) {
        rows[row] = increase((Object[]) rows[row], column*2);
      }
      ((Object[])rows[row])[column] = o;

      if (column > highestColumn) {
        highestColumn = column;
      }
      if (row > highestRow) {
        highestRow = row;
      }
    }

    /**
     * Returns null, without throwing, for any row or column beyond what has been allocated.
     */
    public final Object get(int row, int column) {
      if (rows.length <= row) {
        return null;
      }
      else if (rows[row] == null) {
        return null;
      }
      else if (((Object[])rows[row]).length <= column) {
        return null;
      }
      else {
        return ((Object[])rows[row])[column];
      }
    }
    /**
     * Both maxima cover all rows and start at 0, so an empty grid and one holding only cell (0,0)
     * report the same values.
     */
    protected final int getHighestColumnNumber() {
      return highestColumn;
    }
    protected final int getHighestRowNumber() {
      return highestRow;
    }


    /**
     * Callers pass a length greater than array.length, because the index is at least the current
     * length and that length is at least 6.
     */
    private final Object[] increase(Object[] array, int length) {
      Object[] temp = new Object[length];
      for (int i = 0; i < array.length; i++) {
        temp[i] = array[i];
      }
      return temp;
    }
  }

  /**
   * Unsynchronized LIFO backed by an array that grows in steps of 16. pop and peek return null
   * when empty, so an empty stack and a pushed null look alike.
   */
  protected static final class FastStack {
    Object[] array = new Object[16];
    private int count = 0;
    protected final void push(Object o) {
      if (count == array.length) {
        Object[] temp = new Object[count+16];
        for (int i = 0; i < array.length; i++) {
          temp[i] = array[i];
        }
        array = temp;
      }
      array[count] = o;
      count++;
    }

    protected final int size() {
      return count;
    }

    protected final Object pop() {
      return count > 0 ? array[--count] : null;
    }

    protected final Object peek() {
      return count > 0 ? array[count-1] : null;
    }

    /**
     * Indexes from the bottom: 0 is the first element pushed. An index out of range gives null.
     */
    protected final Object peek(int i) {
      return i >= 0 && i < count ? array[i] : null;
    }
    /**
     * Nulls the used slots so a pooled stack keeps no objects reachable, then resets the count.
     */
    private final void clear() {
      for (int i = 0; i < count; i++) {
        array[i] = null;
      }
      count = 0;
    }
  }
  
  /**
   * Reuses a pooled stack when one is available and otherwise creates a new one.
   */
  protected static final synchronized FastStack getFastStack() {
    if (fastStacks.isEmpty()) {
      return new FastStack();
    }
    else {
      return (FastStack) fastStacks.pop();
   }
  }

  

  /**
   * Clears the stack and pools it only while the pool holds fewer than five, and nulls are
   * ignored. The caller must not use fs after returning it.
   */
  protected static final void returnFastStack(FastStack fs) {
    if (fastStacks.size() < 5 && fs != null) {
      fs.clear();
      fastStacks.push(fs);
    }
  }
  
  /**
   * Reuses a pooled buffer when one is available and otherwise creates a new one.
   */
  protected static final synchronized BufferImpl getBufferImpl() {
    if (buffers.isEmpty()) {
      return new BufferImpl();
    }
    else {
      return (BufferImpl) buffers.pop();
   }
  }

  /**
   * Same rule as returnFastStack: the buffer is cleared and kept only while fewer than five are
   * pooled.
   */
  protected static final void returnBuffer(BufferImpl fs) {
    if (buffers.size() < 5 && fs != null) {
      fs.clear();
      buffers.push(fs);
    }
  }
  
  /**
   * Minimal append interface, which renderException writes to.
   */
  public static interface Buffer {
    public void append(String s);
    public void append(int i);
  }

  
  /**
   * Growable char buffer that starts with 32768 chars and can print straight to a PrintWriter
   * without building a String.
   */
  protected static final class BufferImpl implements Buffer {
    private char value[];
    private int count;
    
    public BufferImpl() {
      value = new char[32768];
      count = 0;
    }
    
    public final void appendln() {
      this.append("\n");
    }
    
    public final void appendln(String str) {
      this.append(str);
      this.append("\n");
    }
    
    public final void append(int i) {
      this.append(String.valueOf(i));
    }
    
    public final void append(String str) {
      // Null and empty strings are ignored, so append(null) adds nothing, unlike StringBuilder,
      // which adds "null".
      if ((str == null) || (str.length() == 0)) {
        return;
      }
      int len = str.length();
      int newcount = count + len;
      if (newcount > value.length)
          expandCapacity(newcount);
      str.getChars(0, len, value, count);
      count = newcount;
    }

    public String toString() {
      return new String(value, 0, count);
    }    

    /**
     * An index past the end is clamped to count, which gives "".
     */
    public String substring(int index) {
      int c = (index < count) ? index : count;
      return new String(value, c, count - c);
    }    

    public void print(PrintWriter out) {
      out.write(this.value, 0, count);
    }
    
    private final void expandCapacity(int minimumCapacity) {
      // Capacity grows to (length+1)*2, for example 32768 becomes 65538. If that is still too
      // small, the needed size is used, and an int overflow clamps to Integer.MAX_VALUE.
      int newCapacity = (value.length + 1) * 2;
      if (newCapacity < 0) {
        newCapacity = Integer.MAX_VALUE;
     }
     else if (minimumCapacity > newCapacity) {
        newCapacity = minimumCapacity;
     }
     
     char newValue[] = new char[newCapacity];
     System.arraycopy(value, 0, newValue, 0, count);
     value = newValue;
   }
    
    /**
     * Only resets count, and the old characters stay until overwritten.
     */
    private final void clear() {
      count = 0;
    }
    
    public final int size() {
      return this.count;
    }
    
    /**
     * Sets count directly, so a caller can save size() and pass it back later to drop text
     * appended since then.
     */
    public final void setSize(int i) {
      this.count = i;
    }
  }
  
  /**
   * Turns each '\n' or '\r' into <br/>, so "a\r\nb" becomes "a<br/><br/>b". Null returns null, and
   * a string with no line ends is returned unchanged.
   */
  protected String replaceLineEndsWithBreaks(String message) {
    String result = null;   
    int last = 0;
    
    if (message == null) {
      return message;
    } 
    
    int length = message.length();
    for (int i = 0; i < length; i++) {
      char c = message.charAt(i);
      if ((c == '\n') || (c == '\r')) {
        if (result == null) {
          result = message.substring(last, i);
        }
        else {
          result = result + message.substring(last, i);
        }
        result = result + "<br/>";
        last = i + 1;
      }
    }
    
    // Appends any text after the last line end. A trailing newline leaves nothing to add.
    if (result != null && last < length) {
      result = result + message.substring(last);
    }
    
    return result != null ? result : message;
  }
  
  /**
   * Empty hook that receives the data object, and subclasses may override it.
   */
  public void ready(HttpDataObject ddo) {};
  
  /**
   * Reloads the full page by rendering the screen. Subclasses can override this to restore data
   * from the dataobject / session back to the screen before rendering.
   */
  public void reloadPage(Screen screen, PrintWriter pw) {
    // The default reload just renders the screen again unchanged.
    render(screen, pw);
  }
	
}
