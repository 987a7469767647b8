/*
 * Holds one calendar-day record with up to three shift ids and an extra entry; ExportData writes
 * it, and on reading resets turno3_id and the extra alarm fields.
 */
package mxb.projects.wsagenda;

public class GiorniData {
  public int id;
  public int new_id = 0;
  public int event_type = 0;
  public String giorno;
  public int turno1_id;
  public int turno2_id;
  public int turno3_id;
  public int set_turni_id = 0;
  public int minutiPermesso = 0;
  public int malattiaFlag = 0;
  public int set2_turno1_id = -1;
  public int set2_turno2_id = -1;
  public String extraNome;
  public String extraOraDa;
  public String extraOraA;
  public float extraPagaOraria;
  public String extraAlarmOra = "00:00";
  public String extraRingtone = "default";
  public String extraAlarmOn = "off";
  public int numero_note = 0;
}
