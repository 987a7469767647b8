package mxb.projects.utils;

/**
 * TAG dell'applicazione da utilizzare nelle chiamate Log.x
 *
 * Di default l'attributo tag è costruito a partire dal nome
 * del pacchetto dell'applicazione, il che è sufficiente per
 * ricercare i messaggi nella console.
 *
 */
public class Tag {

  /**
   * Resolves to "mxb.projects.utils", this class's package.
   */
  public static final String TAG = Tag.class.getPackage().getName();

  private Tag() {}

}
