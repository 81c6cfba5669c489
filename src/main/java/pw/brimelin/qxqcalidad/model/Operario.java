package pw.brimelin.qxqcalidad.model;

/**
 * An operario under an inspector: the device ID his records carry and his name.
 */
public class Operario {

  private final String imei;
  private final String nombre;

  public Operario(String imei, String nombre) {
    this.imei = imei;
    this.nombre = nombre;
  }

  public String getImei() {
    return imei;
  }

  public String getNombre() {
    return nombre;
  }
}
