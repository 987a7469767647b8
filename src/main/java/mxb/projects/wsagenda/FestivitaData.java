/*
 * Holds one holiday record; isDefaultYear reports whether a date of at least 8 characters starts
 * with ANNO_DEFAULT, so "20001225" gives true.
 */
package mxb.projects.wsagenda;

public class FestivitaData {
  public int id;
  public String data_da;
  public String data_a;
  public String nome;
  public int icon_id = 0;

  public static final int ANNO_DEFAULT = 2000;

  public static boolean isDefaultYear(String date) {
    if (date.length() < 8)
      return false;

    String this_year = date.substring(0, 4);
    int default_year = ANNO_DEFAULT;

    return this_year.equals(Integer.toString(default_year));
  }
}
