/*
 * Lists the message queues in library QUSRSYS on an AS400 and offers them as name/description
 * pairs in a reference field. The description is the ObjectDescription value read with key 203.
 * The connection is read from the data object's session attribute. The list is loaded once into a
 * static field shared by all instances, and stays there until resetUserCollection clears it. Every
 * change of value triggers validate, which looks up only the typed queue.
 */
package nl.quarara.esp.adapter;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ObjectDescription;
import com.ibm.as400.access.ObjectList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.uiobjects.CollectionReferenceField;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.util.NameValuePair;

/**
 * <p>
 * Get a list of users from the AS400 (the message queues in QUSRSYS)
 * and present them with the reference field.
 */
public class AS400UserReferenceField extends CollectionReferenceField {

	private static final long serialVersionUID = 5253288179712857272L;

  /** Session attribute key of the AS400 connection */
  public static final String AS400 = "AS400";
  
	private AS400 as400;

	private static final String[] LABELS = {"name", "esp-label-description"};

	/**
	 * Shared by every instance; null means not loaded yet.
	 */
	private static Collection users;

	public AS400UserReferenceField(DataObject dataObject) throws Exception {
		super("user", null, NameValuePair.class);
		as400 = getAS400Connection(dataObject);
		setValueField("name");
		setDescriptionLength(50);
		setDescriptionField("value");
		setTableFields(NameValuePair.NAMES);
		setTableHeaderLabels(LABELS);
		setTableHeaderSizes(new short[] {100, 300});
		setName("UserReferenceField");
		setSearchFields(NameValuePair.NAMES);
		setSearchFieldLabels(LABELS);
		setType("upper");
		setLength(12);
		setMaxLength(10);
		addOnChangeListener(new MyListener());
	}

	public static void resetUserCollection() {
		users = null;
	}

	/**
	 * A cached list wins even when other arguments are passed.
	 */
	public static Collection getUserCollection(DataObject dataObject, AS400 as400) throws Exception {
		if (users != null) {
			return users;
		}
		Collection list = new ArrayList();
		Enumeration as400users = getAS400Users(dataObject, as400);
		while (as400users.hasMoreElements()) {
			ObjectDescription description = (ObjectDescription) as400users.nextElement();
			list.add(new NameValuePair(description.getName(), (String)description.getValue(203)));
		}
		users = list;
		return users;
	}


	public static Enumeration getAS400Users(DataObject dataObject, AS400 as400) throws Exception {
		if (as400 == null) {
			// dataObject must be non-null whenever as400 is null, or this lookup fails.
			as400 = getAS400Connection(dataObject);
		}
		ObjectList objectList = new ObjectList(as400, "QUSRSYS", "*ALL", "*MSGQ");
		return objectList.getObjects();
	}

	public Collection getCollection() throws Exception {
		Collection cl = super.getCollection();
		if (cl != null) {
			return cl;
		}
		// No data object is passed here, so the lookup relies on the connection taken in the
		// constructor.
		cl = getUserCollection(null, as400);
		setNewCollection(cl);
		return cl;
	}

	protected static AS400 getAS400Connection(DataObject dataObject) throws Exception {
		return (AS400) dataObject.getSessionAttribute(AS400);
	}
	 
	public void validate() throws Exception {
		super.validate();
		// A blank value skips the AS400 lookup and is invalid only when the field is mandatory.
		if (getValue().trim().length() == 0) {
			setDescription("");
			if (isMandatory()) {
				setInvalidTag();
			} else {
				removeInvalidTag();
			}
			return;
		}
		
		try {
			ObjectDescription describtion = new ObjectDescription(as400, "QUSRSYS", getValue().trim(), "MSGQ");
			setDescription((String)describtion.getValue(203));
			removeInvalidTag();
		}
		catch(Exception ex) {
			// unable to read description of user
			setDescription("");
			setInvalidTag();
		}
	}

	private class MyListener implements EventListener {
		
		private static final long serialVersionUID = 1L;

		public void event(UIObject object, String actionName) throws Exception {
			// Keeps the description in step with every new value.
			AS400UserReferenceField.this.validate();
		}
	
	}
}
