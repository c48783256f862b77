/*
 * Builds and caches the create, details and update screens for one object type; each is a
 * VariableScreen that asks this editor for its input components and key-label pairs. These come
 * from the ObjectMeta when there is one, otherwise from getter/setter pairs found by reflection on
 * the class. All three screens draw from one component cache. Each screen getter sets
 * currentObject and the editor's mode before filling the screen.
 */
package nl.quarara.esp.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.VariableScreen;
import nl.quarara.vegas.meta.AttributeMeta;
import nl.quarara.vegas.meta.FieldMeta;
import nl.quarara.vegas.meta.ObjectMeta;
import nl.quarara.vegas.meta.ObjectRelationMeta;

public class CommonEditor extends AbstractEditorImplementation implements Editor {
	private static final long serialVersionUID = 1L;
	
	private UIObject detailsScreen;
	private UIObject updateScreen;
	private UIObject createScreen;

	private String defaultLayout = "";
	/**
	 * Built on first request and then reused, so later calls never rescan the meta or class.
	 */
	private HashMap keyLabelPairs;
	/**
	 * Only Boolean.TRUE makes new screens editable; null and FALSE leave the screen's own default.
	 */
	private Boolean editable;
	
	String name;
	/**
	 * Key-to-InputComponent cache shared by every screen this editor builds, so a key yields the
	 * same component whichever screen asks.
	 */
	HashMap inputComponents = new HashMap();
	
	public CommonEditor(final String name, final Class clss) throws Exception {
		super(clss);
		this.name = name;
	}
	
	public CommonEditor(final String name, final ObjectMeta meta) throws Exception {
		super(meta);
		this.name = name;
	}

	public CommonEditor(final String name, final ObjectMeta meta, final String defaultLayout) throws Exception {
		super(meta);
		this.name = name;
		this.defaultLayout = defaultLayout;
	}

	protected Map getInputComponentMap() throws Exception {
		return inputComponents;
	}
	
	public UIObject getCreateScreen() throws Exception {
		if (createScreen == null) {
			createScreen = createScreen(name, defaultLayout);
		}
		// Cleared so no object from an earlier details or update call stays current while
		// creating.
		currentObject = null;
		setInCreateMode();
		initializeScreen(createScreen);
		return createScreen;
	}
	
	public UIObject getDetailsScreen(final Object object) throws Exception {
		if (detailsScreen == null) {
			detailsScreen = createScreen(name, defaultLayout);
		}
		currentObject = object;
		setInDetailsMode();
		updateUIObject(object, detailsScreen);		
		return detailsScreen;
	}
	
	public UIObject getUpdateScreen(final Object object) throws Exception {
		if (updateScreen == null) {
			updateScreen = createScreen(name, defaultLayout);
		}
		currentObject = object;
		setInUpdateMode();
		updateUIObject(object, updateScreen);		
		return updateScreen;
	}

	public UIObject createScreen(final String keyName, final String defaultLayout) throws Exception {
		VariableScreen variableScreen = new VariableScreen(keyName, defaultLayout) {
			private static final long serialVersionUID = 1L;
			// Counts initialize calls: the first only moves it from 0 to 1, the second (1 to 2)
			// runs super.initialize, and any later call returns at once.
			int initializeInvocation;
			public UIObject createUIObject(final String key) throws Exception {
				return CommonEditor.this.getUIObject(key);
			}

			public void deleteUIObject(final String objectName) throws Exception {
				CommonEditor.this.removeUIObject(objectName);
			}
			
			public Map getUIObjectKeyLabelPairs() throws Exception {
				return CommonEditor.this.getKeyLabelPairs();
			}
			
			// Only the second invocation actually initializes the screen
			public void initialize() throws Exception {
				if (initializeInvocation > 1) {
					return;
				}
				if (initializeInvocation++ == 1) {
				  super.initialize();
				}
			}
		};
		if (Boolean.TRUE.equals(editable)) {
			variableScreen.setEditable(true);
		}
		// This is the first initialize call, so it only moves the counter to 1; real
		// initialization waits for the next call.
		variableScreen.initialize();
		return variableScreen;
	}
	
	public UIObject getUIObject(final String key) throws Exception {
		// Returns the cached component if there is one; with neither meta nor class it returns
		// null and caches nothing.
		UIObject uiObject = (UIObject) inputComponents.get(key);
		if (uiObject == null) {
			InputComponent inputComponent = null;
			ObjectMeta meta = getMeta();
			if (meta != null) {
				final AttributeMeta attributeMeta = meta.getAttribute(key);
				inputComponent = getNewInputComponent(attributeMeta);
				String[] keyNames = meta.getKeyNames();
				// An attribute listed among the meta's key names is marked mandatory.
				for (int i = 0; i < keyNames.length; i++) {
					if (keyNames[i].equals(key)) {
						inputComponent.setMandatory(true);
					}
				}
			} else if (clss != null) {
				inputComponent = createInputComponent(key);
			}
			if (inputComponent != null) {
				inputComponents.put(key, inputComponent);
				uiObject = inputComponent;
				uiObject.setName(key);
			}
		}
		return uiObject;
	}
	
	public void removeUIObject(final String key) {
		// The next getUIObject for this key then builds a fresh component.
		inputComponents.remove(key);
	}

	public Map getKeyLabelPairs() {
		if (keyLabelPairs == null) {
			keyLabelPairs = new HashMap();
			ObjectMeta meta = getMeta();
			if (meta != null) {
				AttributeMeta[] attributes = meta.getAttributes();
				for (int i = 0; i < attributes.length; i++) {
					// Only field and object-relation attributes get a label, mapped from attribute
					// name to its text key.
					if ((attributes[i] instanceof FieldMeta) ||
					    (attributes[i] instanceof ObjectRelationMeta)) {
						keyLabelPairs.put(attributes[i].getName(), attributes[i].getTextKey());
					}
				}
			} else if (clss != null) {
				Method[] methods = clss.getMethods();
				for (int i = 0; i < methods.length; i++) {
					if (IntrospectionHelper.isGetter(methods[i]) || IntrospectionHelper.isIsser(methods[i])) {
						// Strips the prefix and lowercases the next letter: getFirstName gives
						// firstName, isActive gives active.
						String key = (IntrospectionHelper.isGetter(methods[i])) 
								? methods[i].getName().substring(3, 4).toLowerCase() + methods[i].getName().substring(4)
								: methods[i].getName().substring(2, 3).toLowerCase() + methods[i].getName().substring(3);
						Method setter = getSetter(key, clss);
						// Listed only when a setter exists whose parameter type equals the
						// getter's return type exactly; the key doubles as its label.
						if (setter != null && setter.getParameterTypes()[0] == methods[i].getReturnType()) {
							keyLabelPairs.put(key, key);
						}
					}
				}
			}
		}
		return keyLabelPairs;
	}
	
	public void setEditable(final Boolean editable) {
		this.editable = editable;
	}
}
