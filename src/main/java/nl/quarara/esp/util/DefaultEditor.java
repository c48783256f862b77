/*
 * Builds the create, update and details screens of an object editor. It either fills a predefined
 * UIObject screen or rebuilds one shared FieldGroup from a list of field keys. Input components
 * are made lazily, once, from the ObjectMeta if there is one, else from createInputComponent per
 * default key. They are then kept in a map and reused for every screen. The public get…Screen
 * methods call getScreen first and only afterwards record the screen type and current object.
 * Because of that order, the next call can tell whether it asks for the same screen and object,
 * and if so only refresh values instead of rebuilding.
 */
package nl.quarara.esp.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nl.quarara.esp.uiobjects.CheckBox;
import nl.quarara.esp.uiobjects.ComboBox;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.FieldGroup;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.ODBQueryReferenceField;
import nl.quarara.esp.uiobjects.Tab;
import nl.quarara.esp.uiobjects.TabbedPanel;
import nl.quarara.esp.uiobjects.TextArea;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.vegas.meta.AttributeMeta;
import nl.quarara.vegas.meta.ObjectMeta;

public class DefaultEditor
	extends AbstractEditorImplementation {

    private static final long serialVersionUID = 4329553494268214054L;
    /**
     * screenType starts at 0, which matches none of these constants, so the first getScreen call
     * always takes the full build path.
     */
    private static final int UPDATE_SCREEN = 1;
	private static final int CREATE_SCREEN = 2;
	private static final int DETAILS_SCREEN = 3;
	private int screenType = 0;

	private String[] detailsFieldKeys;
	private String[] updateFieldKeys;
	private String[] createFieldKeys;
	/**
	 * Package-private and filled lazily by getDefaultFieldKeys or getInputComponentMap when still
	 * null.
	 */
	String[] defaultFieldKeys;

	private UIObject defaultScreen;
	private UIObject detailsScreen;
	private UIObject updateScreen;
	private UIObject createScreen;

	Map inputComponentMap;
	/**
	 * One FieldGroup instance serves as the built screen for every type; getScreen clears and
	 * refills it, so callers holding a previously returned screen see it change.
	 */
	private FieldGroup fieldGroup = new FieldGroup("", 200, 0);

	public DefaultEditor(Class clss) {
		super(clss);
		fieldGroup.forceBorder(true);
	}

	/**
	 * HashMap here is the nested DefaultEditor.HashMap, so the derived default keys follow the
	 * map's insertion order; a null map gives null default keys, which getDefaultFieldKeys later
	 * replaces with createDefaultFieldKeys().
	 */
	public DefaultEditor(Class clss, HashMap inputComponentsMap) {
		this(
			clss,
			inputComponentsMap,
			inputComponentsMap == null ? null : (String[]) inputComponentsMap.keySet().toArray(new String[inputComponentsMap.size()]));
	}

	public DefaultEditor(Class clss, Map inputComponentsMap, String[] defaultFields) {
		this(clss);
		defaultFieldKeys = defaultFields;
		inputComponentMap = inputComponentsMap;
	}

	public DefaultEditor(ObjectMeta meta) throws Exception {
		super(meta);
		fieldGroup.forceBorder(true);
	}

	public DefaultEditor(ObjectMeta meta, String[] defaultFields) throws Exception {
		this(meta);
		defaultFieldKeys = defaultFields;
	}

	/**
	 * The screen is obtained before screenType and currentObject change, so getScreen compares
	 * against the previous call; a create screen always records a null current object, so two
	 * create calls in a row reuse the screen.
	 */
	public final UIObject getCreateScreen() throws Exception {
		UIObject screen = getScreenForCreate();
		screenType = CREATE_SCREEN;
		currentObject = null;
		return screen;
	}

	public final UIObject getUpdateScreen(Object object) throws Exception {
		UIObject screen = getScreenForUpdate(object);
		screenType = UPDATE_SCREEN;
		currentObject = object;
		return screen;
	}

	public final UIObject getDetailsScreen(Object object) throws Exception {
		UIObject screen = getScreenForDetails(object);
		screenType = DETAILS_SCREEN;
		currentObject = object;
		return screen;
	}

	protected UIObject getScreenForCreate() throws Exception {
		return getScreen(CREATE_SCREEN);
	}

	protected UIObject getScreenForUpdate(Object object) throws Exception {
		return getScreen(UPDATE_SCREEN, object);
	}

	protected UIObject getScreenForDetails(Object object) throws Exception {
		return getScreen(DETAILS_SCREEN, object);
	}

	protected void addInputComponent(FieldGroup fieldGroup, String key) throws Exception {
		addInputComponent(fieldGroup, key, null);
	}

	/**
	 * The read-only flag is set on the shared component before it is added, and it stays set for
	 * later screens until enableInputComponents overwrites it.
	 */
	protected void addInputComponent(FieldGroup fieldGroup, String key, boolean readOnly) throws Exception {
		getInputComponent(key).setReadonly(readOnly);
		addInputComponent(fieldGroup, key, null);
	}
	
	protected void addInputComponent(FieldGroup fieldGroup, String key, boolean readOnly, Object object) throws Exception {
		getInputComponent(key).setReadonly(readOnly);
		addInputComponent(fieldGroup, key, object);
	}

	/**
	 * A non-null object refreshes the component from that object, while null initializes it.
	 * Components of a type other than the four checked below are still refreshed but never added
	 * to the group.
	 */
	protected void addInputComponent(FieldGroup fieldGroup, String key, Object object) throws Exception {

		InputComponent ic = getInputComponent(key);

		if (object != null)
			updateInputComponent(key, object);
		else
			initializeInputComponent(key);

		if (ic instanceof Field)
			fieldGroup.add((Field) ic);
		else if (ic instanceof CheckBox)
			fieldGroup.add((CheckBox) ic);
		else if (ic instanceof ComboBox)
			fieldGroup.add((ComboBox) ic);
		else if (ic instanceof TextArea)
			fieldGroup.add((TextArea) ic);
	}

	public void setCreateFieldKeys(String[] fieldKeys) {
		this.createFieldKeys = fieldKeys;
	}

	public void setDefaultFieldKeys(String[] fieldKeys) {
		this.defaultFieldKeys = fieldKeys;
	}

	public void setDetailsFieldKeys(String[] fieldKeys) {
		this.detailsFieldKeys = fieldKeys;
	}

	public void setUpdateFieldKeys(String[] fieldKeys) {
		this.updateFieldKeys = fieldKeys;
	}

	public void setCreateScreen(UIObject screen) {
		this.createScreen = screen;
	}

	public void setDefaultScreen(UIObject screen) {
		this.defaultScreen = screen;
	}

	public void setDetailsScreen(UIObject screen) {
		this.detailsScreen = screen;
	}

	public void setUpdateScreen(UIObject screen) {
		this.updateScreen = screen;
	}

	public void setCurrentObject(Object object) {
		this.currentObject = object;
	}

	public Object getCurrentObject() {
		return currentObject;
	}

	/**
	 * Makes the first "tab" child the active tab of every tabbed panel found by getUIObjects, and
	 * of ui itself if it is a TabbedPanel; panels without tabs are left as they are.
	 */
	private void resetTabbedPanels(UIObject ui) {

		ArrayList panels = ui.getUIObjects("tabbed-panel", true);
		if(ui instanceof TabbedPanel)
			panels.add(ui);
		for (int i = 0; i < panels.size(); i++) {
			TabbedPanel panel = (TabbedPanel) panels.get(i);
			ArrayList tabs = panel.getUIObjects("tab", false);
			if (tabs.size() > 0)
				panel.setActiveTab((Tab) tabs.get(0));
		}
	}

	private UIObject getScreen(int type) throws Exception {
		return getScreen(type, null);
	}

	/**
	 * Chooses between a quick refresh and a full rebuild, then sets the editor mode for the
	 * requested type on both paths.
	 */
	private UIObject getScreen(int type, Object object) throws Exception {

		UIObject predefinedScreen = getPreDefinedScreen(type);
 
		UIObject screen;
		// The reuse test needs both the same type and an equal object, with null equal to null.
		// Example: two update calls for equal objects refresh values only, and
		// enableInputComponents is skipped, so read-only flags stay as set before.
		if (screenType == type && equals(object, currentObject)) {
			// No need to rebuild the screen, only initialize the ioc
			screen =
				predefinedScreen != null ? predefinedScreen : fieldGroup;
			// With no predefined screen, the existing fieldGroup is reused unchanged in structure;
			// only its values are refreshed.
			if (object != null)
				updateScreen(object, screen);
			else
				initializeScreen(screen);
		} else {

			// Enable or disable UI components
			enableInputComponents(type, object);
 
			if (predefinedScreen != null) {

				// Using predefined screen
				if (object != null)
					updateScreen(object, predefinedScreen);
				else
					initializeScreen(predefinedScreen);

				// Each rebuild of a predefined screen shows the first tab of every tabbed panel
				// again.
				resetTabbedPanels(predefinedScreen);
				screen = predefinedScreen;
			} else {

				// Building the screen from scratch
				fieldGroup.removeAllChildUIObjects();
				// Building from scratch clears the group's children first, so fields from a
				// previous screen type do not remain.
				String[] fields = getFieldKeys(type);
				for (int i = 0; i < fields.length; i++)
					addInputComponent(fieldGroup, fields[i], object);
				screen = fieldGroup;
			}
		}

		// Runs after the screen is chosen on both paths, so the mode always matches the last
		// requested type.
		if (type == DETAILS_SCREEN)
			setInDetailsMode();
		if (type == UPDATE_SCREEN)
			setInUpdateMode();
		if (type == CREATE_SCREEN)
			setInCreateMode();

		return screen;
	}

	/**
	 * A type-specific screen wins; otherwise defaultScreen is returned, and when that is null too
	 * getScreen builds the fieldGroup.
	 */
	private UIObject getPreDefinedScreen(int type) {

		if (type == CREATE_SCREEN && createScreen != null)
			return createScreen;
		else if (type == DETAILS_SCREEN && detailsScreen != null)
			return detailsScreen;
		else if (type == UPDATE_SCREEN && updateScreen != null)
			return updateScreen;

		return defaultScreen;
	}

	/**
	 * Type-specific keys win; otherwise the default keys are used, which may be created on demand.
	 */
	private String[] getFieldKeys(int type) {

		if (type == CREATE_SCREEN && createFieldKeys != null)
			return createFieldKeys;

		else if (type == DETAILS_SCREEN && detailsFieldKeys != null)
			return detailsFieldKeys;

		else if (type == UPDATE_SCREEN && updateFieldKeys != null)
			return updateFieldKeys;
		
		return getDefaultFieldKeys();
	}

	/**
	 * Computes the default keys once via createDefaultFieldKeys and caches them in
	 * defaultFieldKeys.
	 */
	public String[] getDefaultFieldKeys() {

		if (defaultFieldKeys == null)
			defaultFieldKeys = createDefaultFieldKeys();
		return defaultFieldKeys;
	}

	/**
	 * Getting the map first forces its lazy creation, so the component put here is not lost when
	 * the map would otherwise be built later.
	 */
	public void setInputComponent(String key, InputComponent component) throws Exception {
		getInputComponentMap().put(key, component);
	}

	/**
	 * Only the listed attributes get components; the map is keyed by AttributeMeta.getName(), and
	 * attributes whose getNewInputComponent is null are left out.
	 */
	HashMap createInputComponents(ObjectMeta meta, String[] keys) throws Exception {
		HashMap map = new HashMap();
		for (int i = 0; i < keys.length; i++) {
			AttributeMeta am = meta.getAttribute(keys[i]);
			InputComponent ic = getNewInputComponent(am);
			if (ic != null)
				map.put(am.getName(), ic);
		}
		setKeysMandatory(meta, map);
		return map;
	}

	/**
	 * Covers every attribute of the meta in getAttributes order; the nested HashMap keeps that
	 * order for the keys.
	 */
	HashMap createInputComponents(ObjectMeta meta) throws Exception {
		HashMap map = new HashMap();
		AttributeMeta ams[] = meta.getAttributes();
		for (int i = 0; i < ams.length; i++) {
			InputComponent ic = getNewInputComponent(ams[i]);
			if (ic != null)
				map.put(ams[i].getName(), ic);
		}
		setKeysMandatory(meta, map);
		return map;
	}

	/**
	 * Created once: with meta and no default keys, all attributes are used and the keys are taken
	 * from the map. With meta and default keys, only those keys are used. Without meta, components
	 * come from createInputComponentMap.
	 */
	protected Map getInputComponentMap() throws Exception {
		if (inputComponentMap == null) {

			ObjectMeta meta = getMeta();
			if (meta != null)
				if (defaultFieldKeys == null) {
					inputComponentMap = createInputComponents(meta);
					// Because the nested HashMap keeps insertion order, the default keys follow
					// attribute order and omit attributes that got no component.
					defaultFieldKeys = (String[]) inputComponentMap.keySet().toArray(new String[inputComponentMap.size()]);
				} else
					inputComponentMap = createInputComponents(meta, defaultFieldKeys);
			else
				inputComponentMap = createInputComponentMap();
		}
		return inputComponentMap;
	}

	final Map createInputComponentMap() {
		Map components = new HashMap();
		String[] keys = getDefaultFieldKeys();
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			InputComponent ic = createInputComponent(key);
			if (ic != null)
				components.put(key, ic);
		}
		return components;
	}

	/**
	 * Null-safe equality used by the reuse test: null matches only null, otherwise
	 * first.equals(second) decides.
	 */
	private static boolean equals(Object first, Object second) {
		if (first == null)
			return second == null;
		else
			return first.equals(second);
	}

	private void enableInputComponents(int type, Object object) throws Exception {
		Map inputComponents = getInputComponentMap();
		Iterator it = inputComponents.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			InputComponent ic = (InputComponent) inputComponents.get(key);
			// Details screens are always read-only, update screens make read-only only the keys
			// for which getSetter finds nothing for clss, and create screens leave every component
			// editable.
			ic.setReadonly(type == DETAILS_SCREEN || (type == UPDATE_SCREEN && getSetter(key, clss) == null));
			// Query reference fields receive the edited object as filter, which is null on a
			// create screen.
			if (ic instanceof ODBQueryReferenceField)
				((ODBQueryReferenceField) ic).setFilterObject(object);
		}
	}

	/**
	 * HashMap whose key set keeps the insertion order of the keys.
	 */
	public static class HashMap extends java.util.HashMap {

        /**
         * Re-putting an existing key keeps its original position because kl only grows for new
         * keys, and remove drops the key from both kl and the map.
         */
        private static final long serialVersionUID = 1093173497130745707L;
        private ArrayList kl = new ArrayList();
		/**
		 * keySet() returns this fixed view, which reads kl directly, so it reflects later puts and
		 * removes.
		 */
		private Set st = new SetImpl(kl);

		public Object put(Object key, Object value) {
			if (!containsKey(key))
				kl.add(key);
			return super.put(key, value);
		}

		public Object remove(Object key) {
			kl.remove(key);
			return super.remove(key);
		}

		public Set keySet() {
			return st;
		}
	}

	private static class SetImpl extends AbstractSet implements Serializable {

        private static final long serialVersionUID = -8775977044256766555L;
        /**
         * The list is shared with the owning map; size and iteration come straight from it, and
         * contains falls back to AbstractSet's linear scan.
         */
        ArrayList l;

		public SetImpl(ArrayList list) {
			l = list;
		}
		public int size() {
			return l.size();
		}
		public Iterator iterator() {
			return l.iterator();
		}

	}

}
