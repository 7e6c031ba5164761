package com.talbefen.moveon_android;

public final class Manifest {
  public static final class permission {
    /**
     * Permission name is prefixed with the application ID com.talbefen.nutrilite.
     */
    public static final String C2D_MESSAGE = "com.talbefen.nutrilite.permission.C2D_MESSAGE";
  }
}
