/*
 * Runs NumberValidator with a fixed en-US locale over whole numbers, a decimal and plain text,
 * treating any thrown exception as rejection.
 */
package nl.quarara.esp.validators.tests;

import java.util.Locale;

import junit.framework.TestCase;

import nl.quarara.esp.validators.impl.NumberValidator;

public class NumberValidatorTest extends TestCase {
  NumberValidator val;
  public NumberValidatorTest(String arg0) {
    super("testNumberValidator");
  }

  protected void setUp() throws Exception {
    val = new NumberValidator();
    // Fixing the locale keeps the result independent of the user context locale.
    val.setLocale(new Locale("en", "US"));
  }

  public void testNumberValidator() {
    assertTrue(test("0"));
    assertTrue(test("1234567890"));
    // Integer-only parsing stops at the dot, so not all of the input is consumed.
    assertFalse(test("0.9458493"));
    assertFalse(test("iets anders"));
  }

  private boolean test(String arg0) {
    boolean result = true;
    try {
      val.validate(arg0, "");
    } catch (Exception e) {
      result = false;
    }
    return result;
  }
}
