package pw.brimelin.qxqcalidad.utils;

/**
 * Keys of the values kept in the app's shared preferences.
 */
public enum PrefKeys {
  ID, TELEFONO, IDEMPRESA, NOMBRE, PERFIL, LOGUEADO, IDCONTRATA, DESCRIPCIONCONTRATA
}
