/*
 * Serializable bean pairing a project name with a java.util.Date.
 */
package nl.quarara.ws;

import java.io.Serializable;
import java.util.Date;

public class Project implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private Date date;

    public Project() {
    }

    public Project(String name, Date date) {
        this.name = name;
        // Stores the given Date object itself; changing it later changes this project's date.
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
