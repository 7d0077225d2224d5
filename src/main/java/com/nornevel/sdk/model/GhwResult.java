/*
 * Carries a numeric result code and a message, both settable after construction, with a toString
 * that prints both.
 */
package com.nornevel.sdk.model;

/**
 * Result code and message shared by the SDK's results.
 */
public class GhwResult {

  private int code;
  private String message;

  /**
   * Leaves code at 0 and message null until the setters fill them.
   */
  public GhwResult() {
  }

  public GhwResult(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  @Override
  public String toString() {
    return "GhwResult{" +
        "code=" + code +
        ", message='" + message + '\'' +
        '}';
  }
}
