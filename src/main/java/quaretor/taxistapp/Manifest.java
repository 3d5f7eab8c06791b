/*
 * Holds one permission name string in its nested permission class.
 */
package quaretor.taxistapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="quaretor.taxistapp.permission.C2D_MESSAGE";
  }
}
