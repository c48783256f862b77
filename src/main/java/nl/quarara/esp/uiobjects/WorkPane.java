package nl.quarara.esp.uiobjects;

import java.util.Map;

import nl.quarara.esp.layout.ESPGridLayout;

/**
 * Central location on the HTML page holding the working content of a screen.
 * It also keeps the scroll and focus state of the content area.
 * 
 */
public class WorkPane extends UIObject {

    private static final long serialVersionUID = 7427341062695443901L;

    private static final String tag = UIObjectTags.WORK_PANE;
    
    private static final String wpStateKeys[] = {"scrollTop","scrollLeft","focus"};
    private static final String espStateKeys[] = {"content-area_scrollTop","content-area_scrollLeft","esp_focus"}; 

    public String getTag() {
        return UIObjectTags.WORK_PANE;
    }

    // Expose the addUIObject and removeAllChildUIObjects methods publicly.
    public void addUIObject(UIObject obj) {
        super.addUIObject(obj);
    }

    public void removeAllChildUIObjects() {
        super.removeAllChildUIObjects();
    }


    /**
     * Extend updateFields for setting scroll and focus parameters.
     */
    public void updateFields(Map fieldMap) throws Exception {
        super.updateFields(fieldMap);
        for (int i=0;i<wpStateKeys.length;i++){
            String[] value = (String[]) fieldMap.get(espStateKeys[i]);
            if (value != null && value[0] != null && value[0].trim().length() > 0) {
                super.setChildElement(wpStateKeys[i], value[0]);
            }
        }
    }
    
    /**
     * Reset the state of the work page
     */
    public void resetState() {
        for (int i=0;i<wpStateKeys.length;i++){
            super.setChildElement(wpStateKeys[i], "");
        }
    }
    
    /////////////////////////////////////////////////////////////
    // overload UIObject with correct parameter type           //
    // default implementations in UIObject for backward capati //
    // bility                                                  //
    /////////////////////////////////////////////////////////////
    public void add(Panel value) {
        super.addUIObject(value);
    }

    public void add(Table value) {
        super.addUIObject(value);
    }

    public void add(FloatBar value) {
        super.addUIObject(value);
    }

    public void add(GridLayoutPanel value) {
        super.addUIObject(value);
    }

    public void add(ESPGridLayout value) {
        super.addUIObject(value);
    }

    public void add(FieldGroup value) {
        super.addUIObject(value);
    }

    public void add(Field value) {
        super.addUIObject(value);
    }

    public void add(CheckBox value) {
        super.addUIObject(value);
    }

    public void add(RadioGroup value) {
        super.addUIObject(value);
    }

    public void add(TogglePanel value) {
        super.addUIObject(value);
    }

    public void add(TabbedPanel value) {
        super.addUIObject(value);
    }

    public void add(LoginScreen value) {
        super.addUIObject(value);
    }

    public void add(TextArea value) {
        super.addUIObject(value);
    }

}
