/*
 * Holds a place's name and address as two public fields.
 */
package mxb.projects.wsagenda;

public class ListLuoghi {
	public String nome;
	public String indirizzo;
	
	public ListLuoghi(){};

	public ListLuoghi(String nome, String indirizzo){
		this.nome = nome;
		this.indirizzo = indirizzo;
	}
	
}
