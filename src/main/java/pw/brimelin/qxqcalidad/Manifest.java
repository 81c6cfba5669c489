/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package pw.brimelin.qxqcalidad;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "pw.brimelin.qxqcalidad.permission.C2D_MESSAGE";
  }
}
