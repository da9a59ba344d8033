/*
 * Holds the app's one custom permission name as a string constant.
 */
package com.qualaria.card;

public final class Manifest {
  public static final class permission {
    public static final String card = "getui.permission.GetuiService.com.qualaria.card";
  }
}
