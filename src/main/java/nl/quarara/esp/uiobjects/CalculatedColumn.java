/*
 * Computes derived numeric column values from two source columns, or one column and a fixed
 * number, by applying an operand string. Row values come through the reader-based getValue and
 * aggregated values through the totals-map getValue, and both funnel into calculate. "%total"
 * divides by a grand total that is fetched once through the table and cached. "rolling_balance"
 * accumulates into the same cache fields, so resetTotals or resetTotal2 must run before a new pass
 * or sums carry over. Static helpers build the operand combo box and block deleting a column that
 * a calculated column still refers to.
 */
package nl.quarara.esp.uiobjects;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.quarara.esp.language.LanguageHelper;

public class CalculatedColumn implements Serializable {
  
  private static final long serialVersionUID = 117602983680888268L;
  private String column1;
  private String operand;
  private String column2;
  private BigDecimal fixedValue = null;
  private ODBTotalTable table;
  
  /**
   * Caches the grand total for "%total" or the running sum for "rolling_balance" during the
   * per-row pass; total2 plays the same role for the totals-map pass.
   */
  private BigDecimal total = null;
  private BigDecimal total2 = null;
  /**
   * Maps each row object to its running balance, so asking again for a row already seen returns
   * the stored value instead of adding it a second time.
   */
  private HashMap totals = null;
  
  protected static final String COLUMN1 = "column1";
  protected static final String COLUMN2 = "column2";
  protected static final String OPERAND = "operand";
  protected static final String ADD = "+";
  protected static final String SUBTRACT = "-";
  protected static final String MULTIPLY = "*";
  protected static final String DIVIDE = "/";
  protected static final String PERCENTAGE = "%";
  protected static final String PERC_TOTAL = "%total";
  protected static final String ROLLING_BALANCE = "rolling_balance";
  protected static final String FIXEDVALUE = "fixed_value";

  public CalculatedColumn(String column1, String operand, String column2, String fixedValue, ODBTotalTable table) throws Exception {
    this.column1 = column1;
    this.operand = operand;
    this.column2 = column2;
    // Parsed with the BigDecimal string constructor, so non-numeric text throws
    // NumberFormatException; when set it replaces column2 as the second operand.
    if (fixedValue != null)
      this.fixedValue = new BigDecimal(fixedValue);
    this.table = table;
  }


  
  public Object getValue(Object obj, nl.quarara.esp.util.ObjectDataReader reader) throws Exception {
    Object val1 = reader.getValue(obj, column1);
    // Example: a row value of 25 with a grand total of 200 gives 25*100/200 = 12.50.
    if ("%total".equals(operand)) {
      if (total == null)
        total = getTotal();
      return calculate(val1, total);
    }
    // Rows with values 10, 5 and -3 yield 10, 15 and 12; the result depends on the order in which
    // rows are requested.
    if ("rolling_balance".equals(operand)) {
      if (totals == null)
        totals = new HashMap();
      else
      if (totals.containsKey(obj))
        return (BigDecimal)totals.get(obj);
      if (total == null)
        total = new BigDecimal(0);
      total = calculate(val1, total);
      totals.put(obj, total);
      return total;
    }
    Object val2 = fixedValue;
    if (val2 == null)
      val2 = reader.getValue(obj, column2);
    return calculate(val1, val2);
  }

  /**
   * Variant for total rows: column1 or column2 may name another extra column, which is evaluated
   * recursively for the given select instead of being read from totalMap.
   */
  public Object getValue(HashMap totalMap, String select) throws Exception {
    ODBQueryInfo qi = table.getQueryInfo();
    Object val1;
    if (qi.getExtraColumns().containsKey(column1)) {
      Object col = qi.getExtraColumns().get(column1);
      if (col instanceof ComparedColumn)
        val1 = ((ComparedColumn)col).getValue(select);
      else {
        table.resetTotals2();
        val1 = ((CalculatedColumn)col).getValue(totalMap, select);
      }
    } else {
      val1 = totalMap.get(column1);
    }
    if ("%total".equals(operand)) {
      if (total2 == null)
        total2 = getTotal();
      return calculate(val1, total2);
    }
    // Unlike the per-row pass, nothing is cached per row here, so every call adds val1 to total2
    // again.
    if ("rolling_balance".equals(operand)) {
      if (total2 == null)
        total2 = new BigDecimal(0);
      total2 = calculate(val1, total2);
      return total2;
    }
    Object val2 = fixedValue;
    if (val2 == null)
      if (qi.getExtraColumns().containsKey(column2)) {
        Object col = qi.getExtraColumns().get(column2);
        if (col instanceof ComparedColumn)
          val2 = ((ComparedColumn)col).getValue(select);
        else
          val2 = ((CalculatedColumn)col).getValue(totalMap, select);
      } else {
        val2 = totalMap.get(column2);
      }
    return calculate(val1, val2);
  }

  /**
   * A Long is converted through its string form; any other value must already be a BigDecimal for
   * the cast to succeed.
   */
  public BigDecimal calculate(Object object1, Object object2) throws Exception {
    BigDecimal val1;
    if (object1 instanceof Long)
      val1 = new BigDecimal(object1.toString());
    else
      val1 = (BigDecimal)object1;
    BigDecimal val2;
    if (object2 instanceof Long)
      val2 = new BigDecimal(object2.toString());
    else
      val2 = (BigDecimal)object2;
    if ("-".equals(operand))
      return val1.subtract(val2);
    if ("+".equals(operand) || "rolling_balance".equals(operand))
      return val1.add(val2);
    if ("*".equals(operand))
      return val1.multiply(val2);
    if ("/".equals(operand)) {
      // A zero divisor yields 0 instead of an ArithmeticException; otherwise the quotient keeps 34
      // significant digits, e.g. 1/3 gives 0.3333… with 34 threes.
      if (val2.doubleValue() == 0.0D)
        return new BigDecimal(0);
      else
        return val1.divide(val2, MathContext.DECIMAL128);
    }
    if ("%".equals(operand) || "%total".equals(operand)) {
      if (val2.doubleValue() == 0.0D)
        return new BigDecimal(0);
      else
        return val1.multiply(new BigDecimal(100)).divide(val2, 2, BigDecimal.ROUND_HALF_UP);
    } else {
      // An operand not listed above yields 0.
      return new BigDecimal(0);
    }
  }

  /**
   * Grand total of column1 taken from the table's total map, or computed from the extra column
   * named column1 with a null select.
   */
  private BigDecimal getTotal() throws Exception {
    HashMap totalMap = table.getTotalMap(false);
    ODBQueryInfo qi = table.getQueryInfo();
    if (qi.getExtraColumns() == null || !qi.getExtraColumns().containsKey(column1))
      return (BigDecimal)totalMap.get(column1);
    Object col = qi.getExtraColumns().get(column1);
    if (col instanceof ComparedColumn)
      return (BigDecimal)((ComparedColumn)col).getValue(null);
    else {
      table.resetTotals2();
      return (BigDecimal)((CalculatedColumn)col).getValue(totalMap, (String)null);
    }
  }

  public String getColumn1() {
    return column1;
  }

  public String getColumn2() {
    return column2;
  }

  public void resetTotals() {
    total = null;
    total2 = null;
    totals = null;
  }

  public void resetTotal2() {
    total2 = null;
  }

  public static ComboBox createOperandComboBox() throws Exception {
    ComboBox box = new ComboBox("operator");
    box.addOption("+", "+");
    box.addOption("-", "-");
    box.addOption("*", "*");
    box.addOption("/", "/");
    box.addOption("%", "%");
    box.addOption("%total", "%total");
    box.addOption("rolling_balance", "rolling_balance");
    return box;
  }

  /**
   * "%total" and "rolling_balance" use only column1, so every other operand needs a second column
   * or fixed value.
   */
  public static boolean isColumn2Needed(ComboBox comboOperator) throws Exception {
    return !"%total".equals(comboOperator.getSelectedOptionValue()) && !"rolling_balance".equals(comboOperator.getSelectedOptionValue());
  }

  /**
   * Throws on the first calculated column that uses the given column in either slot, naming that
   * column's key; ComparedColumn entries are not checked.
   */
  public static void validateForDeletion(String column, ODBQueryInfo qi) throws Exception {
    if (qi.getExtraColumns() == null)
      return;
    for (Iterator iter = qi.getExtraColumns().entrySet().iterator(); iter.hasNext();) {
      Map.Entry pair = (Map.Entry)iter.next();
      Object col = pair.getValue();
      if (col instanceof CalculatedColumn) {
        CalculatedColumn cc = (CalculatedColumn)col;
        if (column.equals(cc.getColumn1()))
          throw new UserErrorMessage((new StringBuffer()).append(LanguageHelper.getString("msg-column-is-used-by-column")).append(" ").append(pair.getKey()).toString());
        if (cc.getColumn2() != null && column.equals(cc.getColumn2()))
          throw new UserErrorMessage((new StringBuffer()).append(LanguageHelper.getString("msg-column-is-used-by-column")).append(" ").append(pair.getKey()).toString());
      }
    }

  }


}
