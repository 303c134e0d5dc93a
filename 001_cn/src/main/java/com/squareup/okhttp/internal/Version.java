/*
 * Supplies the fixed okhttp user-agent string, and its private constructor blocks instantiation.
 */
package com.squareup.okhttp.internal;

/**
 * okhttp library version.
 */
public final class Version {

  public static String userAgent() {
    return "okhttp/2.3.0-SNAPSHOT";
  }

  private Version() {

  }
}
