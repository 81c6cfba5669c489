package pw.brimelin.qxqcalidad.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One quality record from RelCalidadContratas. Ordered by its date (yyyy-MM-dd HH:mm:ss, so the
 * text orders as the date does).
 */
public class Registry implements Comparable<Registry> {

  private final String fecha;
  private final String ubicacion;
  private final String elemento;
  private final String estado;

  public Registry(JSONObject json) throws JSONException {
    fecha = json.getString("Fecha");
    ubicacion = json.getString("Ubicacion");
    elemento = json.getString("Elemento");
    estado = json.getString("Estado");
  }

  public String getFecha() {
    return fecha;
  }

  public String getUbicacion() {
    return ubicacion;
  }

  public String getElemento() {
    return elemento;
  }

  public String getEstado() {
    return estado;
  }

  @Override
  public int compareTo(Registry other) {
    return fecha.compareTo(other.fecha);
  }
}
