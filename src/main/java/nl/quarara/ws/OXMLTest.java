/*
 * Times repeated OXML round trips of a UserDataBean. main first registers three class-to-element
 * mappings, then builds the bean and passes it to testOXML. Each round writes the bean to bytes
 * and parses those bytes back.
 */
package nl.quarara.ws;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import nl.quarara.esp.testapp.db.UserDataBean;
import nl.quarara.oxml.OXML;

public class OXMLTest extends OXML {



  static boolean         printInput = true;
  static boolean         printOutput =true;
  static int             rounds = 1000;
  /**
   * Class handles cached across calls; each stays null until main loads it.
   */
  static                 Class employeeClass, customerClass,userDataBeanClass;


	public static void main(String[] largs) throws Exception  {


		// The ternary calls loadClass only while the cached field is null, so a repeated main
		// reuses the loaded class.
		OXML.addMapping(employeeClass  == null ? (employeeClass  = loadClass("nl.quarara.ws.Employee")     ) : employeeClass,     "employee",     null, null,  false);
    OXML.addMapping(customerClass  == null ? (customerClass  = loadClass("nl.quarara.ws.Customer")     ) : customerClass,     "customer",     null, null,  false);
		// Unlike the first two mappings, this one passes two arrays of name pairs instead of
		// nulls.
		OXML.addMapping(userDataBeanClass == null ? (userDataBeanClass = loadClass("nl.quarara.esp.testapp.db.UserDataBean")) : userDataBeanClass, "user",
                    new String[][]{{"name","firstName"}},
                    new String[][]{{"mastercode","code"},{"chartOfAccounts","chart"}},  false);


                    UserDataBean o  = BeanFactory.createUserDataBean();

                    // The timed span includes the first round's printing, since both print flags
                    // start true.
                    long start = System.currentTimeMillis();
                    testOXML(o);
                    System.out.println(rounds + " rounds with oxml ready in " + (System.currentTimeMillis() - start) + "\n\n");
                    System.out.println("ready");

       }


  public static void testOXML(Object o) throws Exception {
    for (int i=0;i < rounds; i++) {
                     ByteArrayOutputStream baos = new ByteArrayOutputStream();
                     OXML.stream(o,baos);
                     // Printing is limited to round zero, so the XML and parsed object appear once
                     // however large rounds is.
                     if (printInput && i == 0)  System.out.write(baos.toByteArray());

                     // toByteArray returns a fresh copy, so parsing reads exactly the bytes this
                     // round wrote.
                     Object inObj =   OXML.parse(new ByteArrayInputStream(baos.toByteArray()));

                    if (printOutput && i == 0)  OXML.print(inObj);
    }
  }



  static Class loadClass(String s) {
		try {
			return Class.forName(s);

		}  catch(ClassNotFoundException e) {
			// Turns the checked ClassNotFoundException into an unchecked error while keeping it as
			// the cause.
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}



}
