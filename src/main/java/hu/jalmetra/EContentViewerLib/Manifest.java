/*
 * Exposes one permission name as a compile-time string constant inside a nested class.
 */
package hu.jalmetra.EContentViewerLib;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "hu.jalmetra.EContentViewerLib.permission.C2D_MESSAGE";
  }
}
