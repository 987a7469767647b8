/*
 * Plain data holder for one shift alarm: its id, the owning shift id, name, description, time,
 * ringtone location and on flag, all public, with an empty constructor and one that sets every
 * field.
 */
package mxb.projects.wsagenda;

public class ListTurniAlarm {

   	public int id;
   	public int turno_id;
    public String nome;
    public String descrizione;
    public String ora;
    public String ringtone_url;
    public String alarm_on;
 
    public ListTurniAlarm() {
    	
   }
           
    public ListTurniAlarm(int id, int turno_id, String nome, String descrizione, String ora, String ringtone_url, String alarm_on) {
        super();
        this.id = id;
        this.turno_id = turno_id;
        this.nome = nome;
        this.descrizione = descrizione;
        this.ora = ora;
        this.ringtone_url = ringtone_url;
        this.alarm_on = alarm_on;
    }
}
