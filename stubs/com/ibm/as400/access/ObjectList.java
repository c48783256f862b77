/*
 * Stand-in for IBM's jt400 com.ibm.as400.access.ObjectList, with only the members ESP calls.
 */
package com.ibm.as400.access;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * The objects of a library on the stand-in IBM i (AS400), which holds one message
 * queue (*MSGQ) in QUSRSYS per user profile.
 */
public class ObjectList {

  private AS400 system;
  private String library;
  private String name;
  private String type;

  public ObjectList(AS400 system, String library, String name, String type) {
    this.system = system;
    this.library = library;
    this.name = name;
    this.type = type;
  }

  /** @return the ObjectDescriptions of the matching objects, by name */
  public Enumeration getObjects() throws Exception {
    Vector objects = new Vector();
    if ("QUSRSYS".equals(library) && "*MSGQ".equals(type))
      for (Iterator users = system.getUsers().keySet().iterator(); users.hasNext(); ) {
        String user = (String) users.next();
        if ("*ALL".equals(name) || user.equals(name))
          objects.add(new ObjectDescription(system, library, user, "MSGQ"));
      }
    return objects.elements();
  }
}
