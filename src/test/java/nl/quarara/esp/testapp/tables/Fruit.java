package nl.quarara.esp.testapp.tables;

import java.io.Serializable;

/** A bean of the test screens: a fruit and its price. */
public class Fruit implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private int price;

    /**
     * The no-argument constructor, getters and setters make this a bean, which the tables and
     * editor read by the property names "name" and "price".
     */
    public Fruit() {
    }

    public Fruit(String name, int price) {
        this.name = name;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /** Called by the editor when the fruit is deleted; the table drops it from its collection. */
    public void delete() {
    }
}
