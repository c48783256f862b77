/*
 * Stand-in for IBM's jt400 com.ibm.as400.access.ObjectDescription, with only the members ESP calls.
 */
package com.ibm.as400.access;

/**
 * An object on the stand-in IBM i (AS400), i.e. the message queue of a user
 * profile in QUSRSYS; of its attributes it knows the text description (203).
 */
public class ObjectDescription {

  private AS400 system;
  private String library;
  private String name;
  private String type;

  public ObjectDescription(AS400 system, String library, String name, String type) {
    this.system = system;
    this.library = library;
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  /** @return the value of the attribute; throws when the object does not exist */
  public Object getValue(int attribute) throws Exception {
    Object text = "QUSRSYS".equals(library) && "MSGQ".equals(type) ? system.getUsers().get(name) : null;
    if (text == null)
      throw new Exception("Object " + library + "/" + name + " type *" + type + " does not exist.");
    if (attribute != 203)
      throw new UnsupportedOperationException("The stand-in IBM i knows only the text description (203).");
    return text;
  }
}
