/*
 * Plain holder for an overtime entry: its name, time range, hourly pay and alarm settings.
 */
package mxb.projects.wsagenda;

//la struttura di un overtime (straordinario)
public class OvertimeData
{
	public String nome;
	public String oraDa;
	public String oraA;
	public float pagaOraria;
	public String alarmOra = "00:00";
	public String ringtone = "default";
	public String alarmOn = "off";
	public int minutiPermesso = 0;
	public int malattiaFlag = 0;

	public OvertimeData()
	{
	}

	/**
	 * Sets the seven given fields; minutiPermesso and malattiaFlag keep their default of 0.
	 */
	public OvertimeData(String nome, String oraDa, String oraA, float pagaOraria, String alarmOra, String alarmOn, String ringtone)
	{
		this.nome = nome;
		this.oraDa = oraDa;
		this.oraA = oraA;
		this.pagaOraria = pagaOraria;
		this.alarmOra = alarmOra;
		this.alarmOn = alarmOn;
		this.ringtone = ringtone;
	}
}
