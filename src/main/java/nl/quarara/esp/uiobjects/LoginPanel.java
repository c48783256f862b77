/*
 * A container rendered as "login-panel" that assembles a login form from headers, a logo, fields,
 * combo boxes, check boxes, field groups, actions, a float bar and a message. Most add methods
 * simply append children, while setHeader and setMessage replace the previous instance instead.
 * Size and background are stored as attributes, and isModified reports changes only from the panel
 * itself or its input children.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;

public class LoginPanel extends UIObject 
{
  private static final long serialVersionUID = -4592979069940220849L;

  protected static final String tag = "login-panel";

  private Message message;
  
  public LoginPanel()
  {
  }

  /**
   * Updates the label of an existing child Header named "header" in place, or adds a new one with
   * that name when none exists, so repeated calls keep a single such header.
   */
  public void setHeader(String labelCode)
  {
    Header header = (Header)getUIOBjectByName(Header.class,"header");
    
    if (header!=null)
    {
      header.setLabel(labelCode);
    }
    else
    {
      this.addUIObject(new Header(labelCode,null,"header"));
    }
  }

  public void setHeader(Header header)
  {
    // Drops every direct Header child first, so this setter leaves only the given header;
    // addHeader below appends without removing.
    this.removeUIObjects(Header.class, false);
    this.addUIObject(header);
  }
  
  public void addHeader(Header header)
  {
    this.addUIObject(header);
  }
  
  public void setLogo(Image image)
  {
    this.setUIObject(image, true, false);
  }

  public void addField(Field field)
  {
    this.addUIObject(field);
  }

  public void addComboBox(ComboBox box)
  {
    this.addUIObject(box);
  }

  public void addCheckBox(CheckBox box)
  {
    this.addUIObject(box);
  }

  public void addFieldGroup(FieldGroup fieldGroup)
  {
    this.addUIObject(fieldGroup);
  }

  public void setWatermark(String wm)
  {
    setAttribute("watermark",wm);
  }

  public void setMessage(String label)
  {
    // The field remembers the last message added so it can be removed before its replacement;
    // without that, repeated calls would stack messages.
    if (message != null)
            removeUIObject(message, false);
    this.message = new Message(label);
    this.addUIObject(message);
  }

  public void addAction(Action action)
  {
    this.addUIObject(action);
  }
  
  public void addFloatBar(FloatBar bar)
  {
    this.addUIObject(bar);
  }
  
  public String getTag()
  {
    return tag;
  }
  
  public void setWidth(int width)
  {
    // Stored as a CSS pixel length, e.g. 320 becomes "320px".
    setAttribute("width", width+"px");
  }
  
  public void setHeight(int height)
  {
    setAttribute("height", height+"px");
  }

  public void setBackgroundImage(String backgroundImage)
  {
    setAttribute("background-image", backgroundImage);
  }
  
  public void setBackgroundColor(String color)
  {
    setAttribute("background-color", color);
  }

  /**
   * True when the panel itself is modified or any direct child Field, ComboBox or CheckBox is;
   * modified headers, actions or other children are ignored.
   */
  public boolean isModified()
  {
    if(super.isModified())
      return true;
    
    ArrayList uiObjects = getUIObjects();
    if(uiObjects != null) {
      for (int i=0; i<uiObjects.size(); i++) {
        UIObject o = (UIObject)uiObjects.get(i);
          
        if(o.isModified() 
            && (o instanceof Field
                || o instanceof ComboBox
                || o instanceof CheckBox) ) {
          return true;
        }
      }
    }
    return false;
  }
  
}
