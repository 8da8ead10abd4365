/*
 * Holds the names of two custom permissions as string constants.
 */
package com.google.shier;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.google.shier.permission.MIPUSH_RECEIVE";
    public static final String shier = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.google.shier";
  }
}
