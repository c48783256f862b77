package nl.quarara.ws;

import java.awt.Image;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Employee implements Serializable {




    private static final long serialVersionUID = 1L;

    private String givenName = "";
    private String familyName = "";
    private String function = "";
    private BigDecimal wage;
    private BigInteger room;
    private long tel;
    private String sex;
    private boolean unionMember;
    private Address addres;
    private Date dataOfBirth = null;
    private String note = "";
    private Image picture = null;
    private byte[] contractPDF = null;
    private ArrayList contracts;
    private Project[] projects;
    private HashMap customers;







  public ArrayList getContracts() {
    return contracts;
  }

  public void setContracts(ArrayList contracts) {
    this.contracts = contracts;
  }

  public HashMap getCustomers() {
    return customers;
  }

  public void setCustomers(HashMap customers) {
    this.customers = customers;
  }

  public Project[] getProjects() {
    return projects;
  }

  public void setProjects(Project[] projects) {
    this.projects = projects;
  }



    /**
     * Gets the givenName
     * @return Returns a String
     */
    public String getGivenName() {
        return givenName;
    }
    /**
     * Sets the givenName
     * @param givenName The givenName to set
     */
    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }
    /**
     * Gets the familyName
     * @return Returns a String
     */
    public String getFamilyName() {
        return familyName;
    }
    /**
     * Sets the familyName
     * @param familyName The familyName to set
     */
    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }
    /**
     * Gets the dataOfBirth
     * @return Returns a Date
     */
    public Date getDataOfBirth() {
        return dataOfBirth;
    }
    /**
     * Gets the addres
     * @return Returns a Address
     */
    public Address getAddres() {
        return addres;
    }
    /**
     * Sets the addres
     * @param addres The addres to set
     */
    public void setAddres(Address addres) {
        this.addres = addres;
    }



    /**
     * Sets the dataOfBirth
     * @param dataOfBirth The dataOfBirth to set
     */
    public void setDataOfBirth(Date dataOfBirth) {
        this.dataOfBirth = dataOfBirth;
    }
    /**
     * Gets the contractPDF
     * @return Returns a byte[]
     */
    public byte[] getContractPDF() {
        return contractPDF;
    }
    /**
     * Sets the contractPDF
     * @param contractPDF The contractPDF to set
     */
    public void setContractPDF(byte[] contractPDF) {
        this.contractPDF = contractPDF;
    }

  /**
   * Gets the note
   * @return Returns a String
   */
  public String getNote() {
    return note;
  }
  /**
   * Sets the note
   * @param note The note to set
   */
  public void setNote(String note) {
    this.note = note;
  }
  /**
   * Gets the picture
   * @return Returns a java.awt.Image
   */
  public Image getPicture() {
    return picture;
  }
  /**
   * Sets the picture
   * @param picture The picture to set
   */
  public void setPicture(Image picture) {
    this.picture = picture;
  }
  /**
   * Gets the sex
   * @return Returns a String
   */
  public String getSex() {
    return sex;
  }
  /**
   * Sets the sex
   * @param sex The sex to set
   */
  public void setSex(String sex) {
    this.sex = sex;
  }

  public boolean isUnionMember() {
    return unionMember;
  }

  public void setUnionMember(boolean unionMember) {
    this.unionMember = unionMember;
  }
  /**
   * Gets the function
   * @return Returns a String
   */
  public String getFunction() {
    return function;
  }
  /**
   * Gets the room
   * @return Returns a BigInteger
   */
  public BigInteger getRoom() {
    return room;
  }
  /**
   * Gets the tel
   * @return Returns a long
   */
  public long getTel() {
    return tel;
  }
  /**
   * Gets the wage
   * @return Returns a BigDecimal
   */
  public BigDecimal getWage() {
    return wage;
  }
  /**
   * Sets the function
   * @param function The function to set
   */
  public void setFunction(String function) {
    this.function = function;
  }
  /**
   * Sets the room
   * @param room The room to set
   */
  public void setRoom(BigInteger room) {
    this.room = room;
  }
  /**
   * Sets the tel
   * @param tel The tel to set
   */
  public void setTel(long tel) {
    this.tel = tel;
  }
  /**
   * Sets the wage
   * @param wage The wage to set
   */
  public void setWage(BigDecimal wage) {
    this.wage = wage;
  }
}
