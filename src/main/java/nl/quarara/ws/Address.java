/*
 * Serializable bean of a postal address: street, house number, city and zip code.
 */
package nl.quarara.ws;

import java.io.Serializable;

public class Address implements Serializable {

    private static final long serialVersionUID = 1L;

    private String street;
    /**
     * A primitive int, so a bean built by the empty constructor has number 0 rather than null.
     */
    private int number;
    private String city;
    private String zip;

    /**
     * Leaves every String field null, so bean tools can create an address and fill it through the
     * setters.
     */
    public Address() {
    }

    /**
     * Takes the values as given, with no checks.
     */
    public Address(String street, int number, String city, String zip) {
        this.street = street;
        this.number = number;
        this.city = city;
        this.zip = zip;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
