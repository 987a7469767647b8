/*
 * Holds one agenda note as public fields. The defaults are priority 6, alarm_lock -1 and alarm
 * time 00:00. The class also builds a place-and-time summary from luogo, oraDa and oraA: the
 * instance method writes it into luogo_e_ora using the plain labels, and the static versions only
 * return it and leave the time text to Functions.setField_dalleAlle.
 */
package mxb.projects.wsagenda;

import android.content.Context;
import android.text.TextUtils;

public class NoteData
{
	public int id;
	public String giorno;
	public String giorno_backup;
	public String nota;
	public String alarmOra;
	public String alarmOn;
	public String oraDa;
	public String oraA;
	public String luogo;
	public String imageUrl;
	public String contact;
	public String ringtone;
	public String alarmRepeatString;
	public boolean alarmRepeatFerialiFlag;
	public boolean alarmRepeatDeleteOldFlag = true;
	public int priority_id;
	public int alarm_lock;

	public int new_id = 0;

	public String priority_color = null;
	public String priority_name = null;
	public int turno1_id = 0;
	public int turno2_id = 0;
	public int turno3_id = 0;
	public String turno1_color = null;
	public String turno1_name = null;
	public String luogo_e_ora = "";
	public String note_per_agenda = null;

	public NoteData()
	{
		priority_id = 6;
		alarm_lock = -1;
		alarmOra = "00:00";
		alarmRepeatFerialiFlag = false;
	}


	//-----------------------------------------------------------------------------------------------------------------------------------

	//crea il campo "luogo_e_ora" in base a luogo, oraDa, oraA
	public String setField_luogo_e_ora(String str_dalle, String str_alle)
	{
		//questa va da percorrere nella modalita' che controlla se il campo NON e' vuoto
		luogo_e_ora = "";
		// The place gets a trailing comma. The time range is added only when both times are set
		// and they are not both 00:00. Example: Roma, 09:00 to 13:00, with labels dalle and alle,
		// gives "Roma, dalle 09:00 alle 13:00". A range of 00:00 to 08:00 is still added.
		if (!TextUtils.isEmpty(luogo))
			luogo_e_ora = luogo + ", ";

		if (!TextUtils.isEmpty(oraDa) && !TextUtils.isEmpty(oraA) && (oraDa.compareTo("00:00") != 0 || oraA.compareTo("00:00") != 0))
			luogo_e_ora += (TextUtils.isEmpty(str_dalle) ? "" : str_dalle) + " " + oraDa + " " + (TextUtils.isEmpty(str_alle) ? "" : str_alle) + " " + oraA;

		return luogo_e_ora;
	}

	public static String setField_luogo_e_ora(Context context, String oraDa, String oraA, String luogo)
	{
		// Delegates with null labels.
		return setField_luogo_e_ora(context, oraDa, oraA, null, null, luogo);
	}

	public static String setField_luogo_e_ora(Context context, String oraDa, String oraA, String str_dalle, String str_alle, String luogo)
	{
		String luogo_ora = "";

		//questa va da percorrere nella modalita' che controlla se il campo NON e' vuoto
		if (!TextUtils.isEmpty(luogo))
			luogo_ora = luogo + ", ";

		// Same rule as the instance version: the time part is skipped when either time is empty or
		// both are 00:00.
		if (!TextUtils.isEmpty(oraDa) && !TextUtils.isEmpty(oraA) && (oraDa.compareTo("00:00") != 0 || oraA.compareTo("00:00") != 0))
			luogo_ora += Functions.setField_dalleAlle(context, oraDa, oraA, str_dalle, str_alle, false);

		return luogo_ora;
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

}
