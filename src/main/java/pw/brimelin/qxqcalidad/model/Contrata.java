package pw.brimelin.qxqcalidad.model;

/**
 * A contract the device works on, as listed in the menu's spinner.
 */
public class Contrata {

  private final String nombre;
  private final String id;

  public Contrata(String nombre, String id) {
    this.nombre = nombre;
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
