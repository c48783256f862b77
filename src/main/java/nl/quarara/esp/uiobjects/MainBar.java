/*
 * A bar rendered as "main-bar" that holds ToggleAction buttons, one of which is shown as selected.
 * activateAction sets the selection, and updateField reads parameters posted by the client to copy
 * each button's reported left position and width onto the matching ToggleAction before the
 * inherited field update runs.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class MainBar extends UIObject
{
    private static final long serialVersionUID = 2640726799494277053L;

    protected static final String tag = "main-bar";
    
    public String getTag()
    {
        return tag;
    }

    public void addAction(ToggleAction action)
    {
        super.addUIObject(action);
    }
    
    /**
     * Selection is by reference: the given action is selected and every other ToggleAction child
     * is deselected, so passing null or an action that is not a child clears them all.
     */
    public void activateAction(ToggleAction action)
    {
        ArrayList uiObjects = getUIObjects();
        for (int i=0; i<uiObjects.size(); i++)
        {
            if (uiObjects.get(i) instanceof ToggleAction)
            {
                ToggleAction toggleAction = (ToggleAction)uiObjects.get(i);
                toggleAction.setSelected(action==toggleAction);
            }
        }
    }
    
    protected void updateField(Map parameterMap) throws Exception
    {
        Iterator iterator = parameterMap.keySet().iterator();
        while (iterator.hasNext())
        {
            String paramName = (String)iterator.next();
            // Parameter names are "mainBarButton" followed by a button id; substring(13) strips
            // that 13-character prefix to compare with each ToggleAction id.
            if (paramName.startsWith("mainBarButton"))
            {
                ToggleAction activeButton = null;
                String[] parm = (String[])parameterMap.get(paramName);
                // only the first value of the parameter is used
                int i = 0;
                if (i < parm.length)
                {
                    ArrayList actions = getUIObjects (ToggleAction.class, false);
                    for	(int j = 0; j < actions.size(); j++)
                    {
                        if	(paramName.substring(13).equals (((ToggleAction) actions.get (j)).getId()))
                        {
                            activeButton = (ToggleAction) actions.get (j);
                            break;
                        }
                    }
                    if	(activeButton != null)
                    {
                        // The value must carry both "_left" and "_width" markers; for
                        // "b_left120_width80", left becomes "120" (after the 5-character "_left",
                        // up to "_width") and width becomes "80" (after the 6-character "_width").
                        activeButton.setLeft(parm[i].substring(parm[i].indexOf("_left")+5,parm[i].indexOf("_width")));
                        activeButton.setWidth(parm[i].substring(parm[i].indexOf("_width")+6));
                    }
                }
            }
        }
		// Runs after the button geometry is applied, so the inherited parameter handling still
		// takes place.
		super.updateField(parameterMap);
    }
}
