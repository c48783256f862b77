/*
 * Builds a JUnit 3 suite from the date and number validator tests, loading each test class by name
 * once and caching it in a static field.
 */
package nl.quarara.esp.validators.tests;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

	public static Test suite() {
		TestSuite suite = new TestSuite("Test for nl.quarara.esp.validators.tests");
		//$JUnit-BEGIN$
		suite.addTest(new TestSuite(dateValidatorTestClass == null ? (dateValidatorTestClass = loadClass("nl.quarara.esp.validators.tests.DateValidatorTest")) : dateValidatorTestClass));
		suite.addTest(new TestSuite(numberValidatorTestClass == null ? (numberValidatorTestClass = loadClass("nl.quarara.esp.validators.tests.NumberValidatorTest")) : numberValidatorTestClass));
		//$JUnit-END$
		return suite;
	}

	static Class dateValidatorTestClass;
	static Class numberValidatorTestClass;
	/**
	 * A missing class becomes NoClassDefFoundError with the original as its cause.
	 */
	static Class loadClass(String className) {
		try {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * The unchecked cast to T lets any Throwable, checked or not, be thrown without being
	 * declared; it never returns, and the return type only allows the caller to write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
