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
    OXML.addMapping(Employee.class, "employee", new String[][] {{"givenName", "given"}, {"tel", "phone"}},
        new String[][] {{"familyName", "family"}, {"contracts", "contractList"}}, false);
    OXML.addMapping(Customer.class, "customer");
    Employee in = BeanFactory.createEmployee(2, 1, 3, 100);
    in.setGivenName("Sanne \"&lt;\"");
    in.setNote(in.getNote() + " a &lt; b < c");
    in.setTel(65536);
    in.setWage(new BigDecimal("0.5"));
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
    assertEquals(xml, stream(out));
  }
}
