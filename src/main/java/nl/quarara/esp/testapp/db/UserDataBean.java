/*
 * Serializable holder of one user's fields, each read and written through a plain getter and
 * setter pair with no checks or conversion.
 */
package nl.quarara.esp.testapp.db;

import java.io.Serializable;

/**
 * A user of the test application, as a bean (used by the OXML samples in nl.quarara.ws).
 */
public class UserDataBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each String field stays null until its setter is called.
     */
    private String chartOfAccounts;
    private String mastercode;
    private String debtorNumber;
    private String name;
    /**
     * A primitive int, so an unset level reads as 0 rather than null.
     */
    private int level;

    public String getChartOfAccounts() {
        return chartOfAccounts;
    }

    public void setChartOfAccounts(String chartOfAccounts) {
        this.chartOfAccounts = chartOfAccounts;
    }

    public String getMastercode() {
        return mastercode;
    }

    public void setMastercode(String mastercode) {
        this.mastercode = mastercode;
    }

    public String getDebtorNumber() {
        return debtorNumber;
    }

    public void setDebtorNumber(String debtorNumber) {
        this.debtorNumber = debtorNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Any int is accepted, including negative values.
     */
    public void setLevel(int level) {
        this.level = level;
    }
}
