/*
 * Runs DateValidator over fixed inputs, treating any thrown exception as rejection.
 */
package nl.quarara.esp.validators.tests;

import junit.framework.TestCase;

import nl.quarara.esp.validators.impl.DateValidator;

public class DateValidatorTest extends TestCase {
  DateValidator val;
  
  public DateValidatorTest(String arg0) {
    // The argument is ignored; the fixed name makes the runner always execute testDateValidator.
    super("testDateValidator");
  }

  protected void setUp() throws Exception {
    val = new DateValidator();
  }

  public void testDateValidator() {
    assertFalse(test("1-1-2001"));
    assertFalse(test("112001"));
    assertTrue(test("01012001"));
    // Eight digits alone are not enough: this value is expected to fail while 01012001 and
    // 31129999 pass.
    assertFalse(test("16612003"));
    assertTrue(test("31129999"));
    assertFalse(test("0"));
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
