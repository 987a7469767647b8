/*
 * Groups the values for one calendar day: two shifts with names, colours, times and alarms, note
 * text and its alarm, an extra entry, and a second shift set whose ids default to -1. All fields
 * are package-private and start empty, zero or "off", except priority_id, which starts at 6.
 */
package mxb.projects.wsagenda;

public class GiorniHolder {
  int giorno_id = 0;
  int turno_id = 0;
  int turno_icon_id = 0;
  int turno2_id = 0;
  int turno2_icon_id = 0;
  int numero_note = 0;
  int priority_id = 6;
  int minutiPermesso = 0;
  int malattiaFlag = 0;
  int tipo_reperibilita_id = 0;
  String turno_nome = "";
  String turno_color = "";
  String data;
  String turno_ora = "";
  String turno_ora_da = "";
  String turno_ora_a = "";
  String turno_sveglia_ora = "";
  String turno_sveglia_on = "off";
  String nota = "";
  String nota_sveglia_ora = "";
  String nota_sveglia_on = "off";
  String nota_luogo_e_ora = "";
  String extra_ora_da = "";
  String extra_ora_a = "";
  String extra_nome = "";
  String turno2_nome = "";
  String turno2_color = "";
  String turno2_ora = "";
  String turno2_ora_da = "";
  String turno2_ora_a = "";
  String turno2_sveglia_ora = "";
  String turno2_sveglia_on = "off";
  String nota_image_path = "";
  int set2_turno1_id = -1;
  int set2_turno2_id = -1;
  String set2_turno1_nome = "";
  String set2_turno2_nome = "";
}
