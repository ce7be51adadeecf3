/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package net.ixtaren;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="net.ixtaren.permission.C2D_MESSAGE";
  }
}
