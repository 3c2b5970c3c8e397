package com.melbevan.drops.international;

/**
 * Holds string constants for this application's permission names.
 */
public final class Manifest {
  /**
   * Each permission name starts with the application id.
   */
  public static final class permission {
    /**
     * Permission required to receive push notifications.
     */
    public static final String C2D_MESSAGE = "com.melbevan.drops.international.permission.C2D_MESSAGE";
  }
}
