/*
 * Gathers permission name strings as compile-time constants in one nested class, so code refers to
 * them by field instead of repeating the literal. The values span several package namespaces, so a
 * constant's place in this class does not show which package declares the permission.
 */
package com.samsung.android.gearfit2plugin;

public final class Manifest {

   /**
    * Fields are static final String literals, which Java inlines into referencing classes;
    * changing a value requires recompiling those callers.
    */
   public static final class permission {
      public static final String WELVEZA = "com.samsung.android.gearfit2plugin.permission.WELVEZA";
      public static final String ACCESS_CALLBACK = "com.samsung.accessory.permission.ACCESS_CALLBACK";
      public static final String ACCESS_GEAR_PLUGIN = "com.samsung.android.gearplugin.permission.ACCESS_GEAR_PLUGIN";
      public static final String ACCESS_WEARABLE_STATE = "com.samsung.android.hostmanager.permission.ACCESS_WEARABLE_STATE";
      public static final String GEAR_DUMP = "com.samsung.android.permission.GEAR_DUMP";
      public static final String READ = "com.samsung.accessory.emailnotiprovider.nsyncprovider.permission.READ";
      public static final String RETRY_ALGORITHM = "com.samsung.accessory.saproviders.saemail.RETRY_ALGORITHM";
      public static final String SAWEATHER_ACCESS_PROVIDER = "com.samsung.accessory.saweather.SAWEATHER_ACCESS_PROVIDER";
      public static final String SYNC = "com.samsung.accessory.emailnotiprovider.nsyncprovider.permission.SYNC";
      public static final String WRITE = "com.samsung.accessory.emailnotiprovider.nsyncprovider.permission.WRITE";
      public static final String wearablelogrequest = "samsung.permission.wearablelogrequest";
   }
}
