/*
 * Serializable bean of a customer: given name, family name and an Address.
 */
package nl.quarara.ws;

import java.io.Serializable;

public class Customer implements Serializable {

    private static final long serialVersionUID = 1L;

    private String givenName;
    private String familyName;
    private Address address;

    /**
     * Leaves all three fields null for bean tools that fill a customer through setters.
     */
    public Customer() {
    }

    public Customer(String givenName, String familyName, Address address) {
        this.givenName = givenName;
        this.familyName = familyName;
        // Stores the given Address itself, so later changes to that object show through this
        // customer.
        this.address = address;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
