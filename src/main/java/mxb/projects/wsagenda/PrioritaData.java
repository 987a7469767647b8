/*
 * Plain holder for a priority; priorita_id defaults to 6, matching NoteData's default.
 */
package mxb.projects.wsagenda;

public class PrioritaData
{
	public int id;
	public String nome;
	public String colore;
	public String ringtone = "default";
	public int priorita_id = 6;
}
