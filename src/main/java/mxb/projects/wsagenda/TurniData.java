/*
 * Plain record of one shift, with its times, pay rates and its day, minute and pay totals. Two
 * helpers derive display fields: setField_dalleAlle builds the time range label from oraDa and
 * oraA, and setField_pausaMinuti computes pausaMinuti from the break start and end. Both need
 * those fields set before they are called.
 */
package mxb.projects.wsagenda;

import android.text.TextUtils;

import mxb.projects.utils.DateTimeTools;

public class TurniData {
	private static final String tag = "TurniData";
	
	//-- common fields
	public String nome;
	public String dalleAlle;		// campo _UI ricavato da oraDa + oraA
	
	// extra fields
	public int alarmLock = 0;
	public int id=0;
	public int icon_id = 0;
	public int new_id =0;
	public String oraA;
	public String oraDa;
	public int pausaMinuti = 0;		// minuti di pausa del turno, calcolati
	public String pausaOraA;
	public String pausaOraDa;
	public int minutiTotali = 0;
	public int minutiPermessoTotali = 0;
	public int minutiMalattiaTotali = 0;
	public String colore;
	public String ringtone;
	public String svegliaOra;
	public String svegliaOn;
	public String imageUrl;

	public float pagaOraria = 0.00f;
	public float pausaPagaOraria = 0.00f;
	public float holidayPagaOraria = 0.00f;
	public float sommaPagaPeriodo = 0.00f;
	
	public float sommaPagaFestivi = 0.00f; 
	public float sommaPagaPausa = 0.00f;
	public float sommaPagaFeriali = 0.00f;
	public float sommaPagaPermessi = 0.00f;
	public float sommaPagaMalattia = 0.00f;
		
	public int sommaGiorniTotale = 0;
	public int sommaGiorniFestivi = 0; 
	public int sommaGiorniFeriali = 0;
	public int sommaGiorniPermessi = 0;
	public int sommaGiorniMalattia = 0;
	
	public int sommaMinutiFestivi = 0; 
	public int sommaMinutiPausa = 0;
	public int sommaMinutiFeriali = 0;
	public int sommaMinutiPermessi = 0;
	public int sommaMinutiMalattia = 0;

	public boolean isHolyday = false;
	public boolean disabled = false;

	//*******************************************************
	//--- SETTERS
	
	// pre set the field dalle-alle string
	public String setField_dalleAlle(String text_dalle, String text_alle) {
		// If either bound is missing, the label is empty. Otherwise, e.g. "from", null, "08:00",
		// "16:00" gives "from 08:00 - 16:00"; an empty prefix still leaves a leading space.
		if (TextUtils.isEmpty(oraDa) ||  TextUtils.isEmpty(oraA)) {
			this.dalleAlle = "";
		} else {
			this.dalleAlle = (TextUtils.isEmpty(text_dalle) ? "": text_dalle)	+ " " 
						+ oraDa + " " 
						+ (TextUtils.isEmpty(text_alle) ? "-": text_alle)
						+ " " + oraA;
		}
		return dalleAlle;
	}
	
	// pre set the field pausa_minuti
	public int setField_pausaMinuti() {
		this.pausaMinuti = 0;
		
		// Missing break times are written back as "00:00", so the fields stay set after the call.
		// The minutes come from DateTimeTools in 24-hour "kk:mm" format.
		if (TextUtils.isEmpty(pausaOraDa)) {
			pausaOraDa = "00:00"; 
		}
		if (TextUtils.isEmpty(pausaOraA)) {
			pausaOraA = "00:00"; 
		}							
		pausaMinuti = DateTimeTools.getDeltaMinutiFromTime("kk:mm", pausaOraDa, pausaOraA, true);
		
		return pausaMinuti;
	}
	
	//*******************************************************
	
}
