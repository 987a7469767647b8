/*
 * Plain holder for a shift's name, start and end times, alarm time, alarm-on flag and color, all
 * kept as strings.
 */
package mxb.projects.wsagenda;

public class ListTurni {

	public String nome;
	public String oraDa;
	public String oraA;
	public String svegliaOra;
	public String svegliaOn;

	public String colore;

	public ListTurni(){}

	public ListTurni(	String nome,
						String oraDa,
						String oraA,
						String svegliaOra,
						String svegliaOn,
						String colore) {
		this.nome = nome;
		this.oraDa = oraDa;
		this.oraA = oraA;
		this.svegliaOra = svegliaOra;
		this.svegliaOn = svegliaOn;
		this.colore = colore;
	}
	
}
