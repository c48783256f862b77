/*
 * Stand-in for IBM's jt400 com.ibm.as400.access.AS400 (a connection to an IBM i, which cannot be had here), with
 * only the members ESP calls.
 */
package com.ibm.as400.access;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The stand-in system's user profiles (PROFILE=text description) come from the file named by -Das400.users, by
 * default users.properties beside this class (src/main/resources); each profile has its message queue in QUSRSYS.
 */
public class AS400 implements Serializable {

  private static final long serialVersionUID = 1L;

  private TreeMap users;

  /** @return the user profiles by name, read once */
  synchronized TreeMap getUsers() throws IOException {
    if (users == null) {
      String file = System.getProperty("as400.users");
      Properties profiles = new Properties();
      try (InputStream in = file != null ? new FileInputStream(file) : AS400.class.getResourceAsStream("users.properties")) {
        profiles.load(in);
      }
      users = new TreeMap(profiles);
    }
    return users;
  }
}
