/*
 * Two round trips through OXML. In each, a bean type is registered with addMapping, the bean is
 * streamed to a UTF-8 string, parsed back and compared field by field. The first uses
 * BeanFactory's employee with renamed attributes and elements and edge values: escaped text, a
 * null array slot, zero and a large number. It also requires that streaming the parsed bean gives
 * the identical XML. The second checks that a List, a Set, a java.sql.Date and a date held as an
 * attribute come back.
 */
package nl.quarara.oxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;

import org.junit.Test;

import nl.quarara.ws.BeanFactory;
import nl.quarara.ws.Customer;
import nl.quarara.ws.Employee;

/** Streams BeanFactory's employee with mappings to XML, parses it back and streams that again. */
public class OXMLRoundTripTest {

  private static String stream(Object bean) throws Exception {
    ByteArrayOutputStream xml = new ByteArrayOutputStream();
    OXML.stream(bean, xml);
    return xml.toString("UTF-8");
  }

  @Test
  public void roundTrip() throws Exception {
    // The first array maps properties to renamed XML attributes (givenName to given, tel to
    // phone), the second to renamed child elements; the assertions below show both.
    OXML.addMapping(Employee.class, "employee", new String[][] {{"givenName", "given"}, {"tel", "phone"}},
        new String[][] {{"familyName", "family"}, {"contracts", "contractList"}}, false);
    OXML.addMapping(Customer.class, "customer");
    Employee in = BeanFactory.createEmployee(2, 1, 3, 100);
    // Quotes plus text that is already an entity: the attribute must escape both again, so &lt;
    // becomes &amp;lt; and each quote becomes &quot;.
    in.setGivenName("Sanne \"&lt;\"");
    in.setNote(in.getNote() + " a &lt; b < c");
    // 65536 lies just outside the 16-bit range, so the check shows the number is kept in full.
    in.setTel(65536);
    in.setWage(new BigDecimal("0.5"));
    // A null inside the array must come back as null at the same position rather than being
    // dropped, which would shift the later projects.
    in.getProjects()[1] = null;
    in.setRoom(BigInteger.ZERO);
    in.getContracts().add(0);
    String xml = stream(in);
    assertTrue(xml, xml.contains("<employee given=\"Sanne &quot;&amp;lt;&quot;\" phone=\"65536\">"));
    assertTrue(xml, xml.contains("<family>Verbeek</family>") && xml.contains("<contractList>") && xml.contains("<customer>"));

    Employee out = (Employee) OXML.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    assertEquals(in.getGivenName(), out.getGivenName());
    assertEquals(in.getNote(), out.getNote());
    assertEquals(65536, out.getTel());
    assertEquals(new BigDecimal("0.5"), out.getWage());
    assertNull(out.getProjects()[1]);
    assertEquals(BigInteger.ZERO, out.getRoom());
    assertEquals(0, out.getContracts().get(4));
    assertEquals("1000AA", ((Customer) out.getCustomers().get("Customer 0")).getAddress().getZip());
    // Streaming the parsed bean must reproduce the exact text, so attribute order, escaping and
    // element order have to be stable.
    assertEquals(xml, stream(out));
  }

  /** A bean with a list, a set and a java.sql.Date, the date also as an attribute. */
  public static class Holder {
    private java.util.List items;
    private java.util.Set tags;
    private java.sql.Date day;
    private java.util.Date since;
    public java.util.List getItems() { return items; }
    public void setItems(java.util.List items) { this.items = items; }
    public java.util.Set getTags() { return tags; }
    public void setTags(java.util.Set tags) { this.tags = tags; }
    public java.sql.Date getDay() { return day; }
    public void setDay(java.sql.Date day) { this.day = day; }
    public java.util.Date getSince() { return since; }
    public void setSince(java.util.Date since) { this.since = since; }
  }

  @Test
  public void listSetAndSqlDateComeBack() throws Exception {
    // Maps since to an attribute of the same name with no element renames; the assertion below
    // shows it written as year-month-day text only.
    OXML.addMapping(Holder.class, "holder", new String[][] {{"since", "since"}}, null, false);
    Holder in = new Holder();
    in.setItems(new java.util.ArrayList(java.util.Arrays.asList("a", "b")));
    in.setTags(new java.util.HashSet(java.util.Arrays.asList("t")));
    in.setDay(java.sql.Date.valueOf("2026-12-10"));
    // A plain java.util.Date at local midnight of the day, taken from java.sql.Date.valueOf.
    in.setSince(new java.util.Date(java.sql.Date.valueOf("2025-01-31").getTime()));
    String xml = stream(in);
    assertTrue(xml, xml.contains("<holder since=\"2025-01-31\">"));
    Holder out = (Holder) OXML.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    assertEquals(in.getItems(), out.getItems());
    assertEquals(in.getTags(), out.getTags());
    assertEquals(in.getDay(), out.getDay());
    assertEquals(in.getSince().getTime(), out.getSince().getTime());
  }
}
