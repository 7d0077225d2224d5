package com.nornevel.sdk.model;

/**
 * Guest login result: the guest's user id and token, in addition to the shared fields of
 * GhwResult.
 */
public class GhwAnonymousLoginResult extends GhwResult {

  /**
   * Both null until the setters fill them in.
   */
  private String userId;
  private String token;

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  @Override
  public String toString() {
    // The shared code and message come after the guest fields.
    return "GhwAnonymousLoginResult{" +
        "userId='" + userId + '\'' +
        ", token='" + token + '\'' +
        "} " + super.toString();
  }
}
