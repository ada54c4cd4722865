/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): whether the
 * app declares and holds a permission.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionChecker {

  public static boolean hasPermission(Context context, String permission) {
    return context.getPackageManager().checkPermission(permission, context.getPackageName())
        == PackageManager.PERMISSION_GRANTED;
  }
}
