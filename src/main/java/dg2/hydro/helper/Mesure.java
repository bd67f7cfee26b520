/*
 * Serializable holder for one measurement series: identifying text fields, a numeric value array
 * with its start date, byte time step and offset, two flags, an int and trend and file-name
 * strings. String setters store an empty string in place of null, but each string field stays null
 * until its setter is first called. Nothing here links or checks fields against each other.
 */
package dg2.hydro.helper;

import java.io.Serializable;
import java.util.Date;

public class Mesure implements Serializable {
  private String codeMesure;
  private String nom;
  private String riviere;
  private String mesure;
  private byte pasTemps;
  private double offset = 0d;
  /**
   * Stays null until setVal is called, so callers of getVal must handle null.
   */
  private double[] val = null;
  private Date debut;
  /**
   * Both flags are false until set from their string form.
   */
  private boolean actif, met;
  private int numBassin;
  private String tendance;
  private String tendanceVal;
  private String nomFichier;
  
  public String getCodeMesure(){
    return codeMesure;
  }

  public void setCodeMesure(String val) {
    // Given null, the field holds "" and getCodeMesure returns "".
    codeMesure = val == null ? "" : val;
  }

  public String getNom(){
    return nom;
  }

  public void setRiviere(String val) {
    riviere = val == null ? "" : val;
  }

  public String getRiviere(){
    return riviere;
  }

  public void setNom(String val) {
    nom = val == null ? "" : val;
  }

  public String getMesure(){
    return mesure;
  }

  public void setMesure(String val) {
    mesure = val == null ? "" : val;
  }

  public double getOffset(){
    return offset;
  }

  public void setOffset(double newOffset){
    this.offset = newOffset;
  }

  public double[] getVal(){
    return val;
  }

  /**
   * Stores the caller's array itself, so later changes to that array show through getVal.
   */
  public void setVal(double[] val) {
    this.val = val;
  }

  public Date getDebut(){
    return debut;
  }

  public void setDebut(Date val) {
    debut = val;
  }

  public byte getPasTemps(){
    return pasTemps;
  }

  public void setPasTemps(byte val) {
    pasTemps = val;
  }

  public boolean isActif() {
    return actif;
  }

  // only the flag value "1" counts as active
  public void setActif(String s) {
    // Calling equals on the literal keeps a null argument from throwing; null, "0" and " 1" all
    // give false.
    actif = "1".equals(s);
  }

  public boolean isMet() {
    return met;
  }

  // only the flag value "1" counts as set
  public void setMet(String s) {
    met = "1".equals(s);
  }

  public int getNumBassin() {
    return numBassin;
  }

  public void setNumBassin(int val) {
    numBassin = val;
  }

  public void setTendance(String val) {
    tendance = val == null ? "" : val;
  }

  public String getTendance() {
    return tendance;
  }

  public void setTendanceVal(String val) {
    tendanceVal = val == null ? "" : val;
  }

  public String getTendanceVal() {
    return tendanceVal;
  }
  
  public void setNomFichier(String val) {
	  nomFichier = val == null ? "" : val;
  }
  
  public String getNomFichier() {
	  return nomFichier;
  }
  
}
