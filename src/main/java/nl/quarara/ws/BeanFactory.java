/*
 * Builds sample beans filled with fixed values: a user data bean and an employee. The employee's
 * contracts, customers, projects and PDF bytes are sized by the counts passed to createEmployee,
 * and each private helper builds one of those parts. Project and contract dates take the current
 * time, so two otherwise identical employees differ there.
 */
package nl.quarara.ws;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import nl.quarara.esp.testapp.db.UserDataBean;
import nl.quarara.oxml.OXML;

public class BeanFactory extends OXML {




  public static UserDataBean createUserDataBean() {
    UserDataBean userDataBean = new UserDataBean();
    userDataBean.setChartOfAccounts("ALBR2");
    userDataBean.setMastercode("D");
    userDataBean.setDebtorNumber("224");
    userDataBean.setName("Bram");
    userDataBean.setLevel(75);
    return userDataBean;
  }




  /**
   * A count of zero or less leaves that property unset rather than empty.
   */
  public static Employee createEmployee(int contracts, int customers, int projects, int pdfBytes) {
    Employee employee = new Employee();
    employee.setGivenName("Sanne");
    employee.setFamilyName("Verbeek");
    employee.setSex("female");
    employee.setFunction("director");
    employee.setTel(41696900L);
    employee.setRoom(new BigInteger("6"));
    employee.setWage(new BigDecimal(3500.0));
    employee.setAddres(new Address("Voorbeeldkade",30,"Voorbeeldstad","9999ZZ"));
    employee.setNote(getNote());
    if (contracts > 0) employee.setContracts(getContracts(contracts));
    if (customers > 0) employee.setCustomers(getCustomerMap(customers));
    if (projects > 0) employee.setProjects(createProjectArray(projects));
    // The deprecated java.sql.Date constructor takes years since 1900 and a zero-based month.
    employee.setDataOfBirth(new Date(62,4,5));
    if (pdfBytes > 0) employee.setContractPDF(getBytes(pdfBytes));
    return employee;
  }

  private static Project[] createProjectArray(int length) {
    Project[] projects = new Project[length];
    for (int i = 0; i < projects.length; i++) {
      projects[i] = new Project("Project " + i, new java.util.Date());
    }
    return projects;
  }

  private static HashMap getCustomerMap(int length) {
    HashMap customers = new HashMap(length);
    for (int i = 0; i < length; i++) {
      // The house number is the index and the postal code follows it, so customer 2 gets 1002AA.
      customers.put("Customer " + i,new Customer("given name " + i, "FamilyName " + i, new Address("Street", i, "City", (1000 + i) + "AA")));
    }
    return customers;
  }



  private static String getNote() {
    return "@%&\ufffd\ufffd~\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdc`c\ufffd\ufffdDebt > 200.000 \ufffd.  Payment backllog > 3 months. 2 chase letters send & Qualifiaction: \"Bad\" ";
  }

  private static ArrayList getContracts(int length) {
    ArrayList contracts = new ArrayList();
    for (int i = 0; i < length; i++) {
      // Adds two contracts per index, so a length of 3 yields 6 entries.
      contracts.add(new Contract("Important contract " + i, new java.util.Date()));
      contracts.add(new Contract("Small contract " + i, new java.util.Date()));
       }
    return contracts;
  }


  /** Filler bytes of at least the given length. */
  private static byte[] getBytes(int minimumLength) {
    StringBuffer b = new StringBuffer();
    b.append("></@%&\ufffd\ufffd~\ufffd");

    // Whole text chunks are appended, so the result usually overshoots. A minimum at or below the
    // seed length returns only the seed.
    while (b.length() < minimumLength) {
      b.append("Dit is een best leuk verhaal, vind je ook niet ?, Tenminste als je van leuke verhalen houdt. Ik houd erg veel van spannende verhalen. Voor mij kan een verhaal niet spannend genoeg zijn!");
    }

    // Uses the platform default charset, so non-ASCII characters may take several bytes each.
    return b.toString().getBytes();
  }

}
