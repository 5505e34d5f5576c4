/*
 * Declares the custom push-service permission name as a string constant.
 */
package com.lanveria.scmj;

public final class Manifest {
  public static final class permission {
    public static final String scmj=
        "getui.permission.GetuiService.com.lanveria.scmj";
  }
}
