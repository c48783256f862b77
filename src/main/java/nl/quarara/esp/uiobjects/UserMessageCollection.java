package nl.quarara.esp.uiobjects;

import java.util.ArrayList;

/**
 * <code>UserMessageCollection</code> is thrown to contain a list of Java throwable
 * objects on the server that must be returned to the client. All throwables stored 
 * in this object are shown to the user by client with a user interface element. 
 * So if this element is thrown the user will see a list of messages as a result 
 * of performing an action.
 * 
 * An element in ArrayList throwables can be either:
 * java.lang.Throwable, nl.quarara.esp.uiobjects.ThrowableCollection.
 *
 */
public class UserMessageCollection extends Exception implements ThrowableUserMessage, ThrowableCollection {

    private static final long serialVersionUID = -6074376990694189699L;

    /**
     * Shared zero-length result for a collection that has no list yet; it holds no elements, so
     * one instance serves every caller.
     */
    private static final Throwable[] dummy = new Throwable[0];
	
    private ArrayList throwables;

    /**
	 * Construct UserMessageCollection with the specified message and a list of Throwable objects.
     * 
	 * @param message the message string displayed to the user.
     * @param throwables list of Throwable or ThrowableCollection objects to be displayed to the
     * user on client.
	 */
    public UserMessageCollection(String message, ArrayList throwables) {
        super(message);
        // A null list leaves the field null; the list is then created on the first add.
        if (throwables == null) {
            return;
        }
        // The caller's list itself is stored, not a copy, so later changes the caller makes to
        // that list show up here.
        this.throwables = getValidatedList(throwables);
    }

    public Throwable[] getThrowables() {
        if (throwables != null) {
            // A new array is built on each call, so changing the returned array never alters the
            // stored list.
            return (Throwable[]) throwables.toArray(new Throwable[throwables.size()]);
        }
        return dummy;
    }
    
    public void addThrowable(Throwable t) {
        // A nested collection is flattened: its throwables are added one by one, never the
        // collection object itself. A null argument is ignored.
        if ((t instanceof ThrowableCollection)) {
            Throwable[] newThrowables = ((ThrowableCollection)t).getThrowables();
            for (int i = 0; i < newThrowables.length; i++) {
                getList().add(newThrowables[i]);
            }
        } else if (t != null) {
            getList().add(t);
        }
    }

    public void addThrowables(ArrayList t) {
        if (t == null || t.size() == 0) {
            return;
        }
        // The whole list is checked before anything is added, so an invalid item leaves this
        // collection unchanged.
        getList().addAll(getValidatedList(t));
    }
    
    private ArrayList getList() {
        if (throwables == null) {
            throwables = new ArrayList();
        }
        return throwables;
    }

    private ArrayList getValidatedList(ArrayList list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof Throwable) {
                continue;
            }
            if (list.get(i) instanceof ThrowableCollection) {
                continue;
            }
            // The first element of any other type rejects the entire list.
            throw new IllegalArgumentException(
                "ArrayList contains item of type '" + list.get(i).getClass().getName()
                + "' that is neither an instance of Throwable nor ThrowableCollection");
        }
        return list; 
    }


}
