/*
 * Holds six string settings on top of whatever GhwResult carries, each read and written through
 * its own getter and setter. No setter checks its input, so any field may be null or empty until
 * something sets it.
 */
package com.nornevel.sdk.model;

public class GhwConfigResult extends GhwResult {

  /**
   * All six fields start null, and the setters store the given value as is, including null.
   */
  private String afadAppKey;
  private String afadChannelId;
  private String rycadChannelId;
  private String rycadChannelKey;
  private String rygadAppKey;
  private String rygadChannelId;

  public String getAfadAppKey() {
    return afadAppKey;
  }

  public void setAfadAppKey(String afadAppKey) {
    this.afadAppKey = afadAppKey;
  }

  public String getAfadChannelId() {
    return afadChannelId;
  }

  public void setAfadChannelId(String afadChannelId) {
    this.afadChannelId = afadChannelId;
  }

  public String getRycadChannelId() {
    return rycadChannelId;
  }

  public void setRycadChannelId(String rycadChannelId) {
    this.rycadChannelId = rycadChannelId;
  }

  public String getRycadChannelKey() {
    return rycadChannelKey;
  }

  public void setRycadChannelKey(String rycadChannelKey) {
    this.rycadChannelKey = rycadChannelKey;
  }

  public String getRygadAppKey() {
    return rygadAppKey;
  }

  public void setRygadAppKey(String rygadAppKey) {
    this.rygadAppKey = rygadAppKey;
  }

  public String getRygadChannelId() {
    return rygadChannelId;
  }

  public void setRygadChannelId(String rygadChannelId) {
    this.rygadChannelId = rygadChannelId;
  }

  @Override
  public String toString() {
    // Each field is printed in single quotes, so an unset field shows as 'null'. The GhwResult
    // text is then appended after the closing brace.
    return "GhwConfigResult{" +
        "afadAppKey='" + afadAppKey + '\'' +
        ", afadChannelId='" + afadChannelId + '\'' +
        ", rycadChannelId='" + rycadChannelId + '\'' +
        ", rycadChannelKey='" + rycadChannelKey + '\'' +
        ", rygadAppKey='" + rygadAppKey + '\'' +
        ", rygadChannelId='" + rygadChannelId + '\'' +
        "} " + super.toString();
  }
}
