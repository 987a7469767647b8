/*
 * Plain record with public mutable fields, marked by its own comment as database data. The
 * three-argument constructor ties enableAlarms to defaultSet and sets both gCalendar text fields
 * to empty strings; the no-argument one leaves them null.
 */
package mxb.projects.wsagenda;

public class SetTurniData
{
    public int id = 0;  // dati db
	public int    gCalendar_syncWhat = 0;
	public int    gCalendar_id       = 0;
    public String      nome    = null;
    public String      gCalendar_name    = null;
    public String      gCalendar_account = null;
    public String      color   = null;
    public boolean     includeInReport = true;
    public boolean     gCalendar_sync  = false;
    public boolean     defaultSet      = false;
    public boolean     enableAlarms    = true;

    public SetTurniData(){}
    public SetTurniData(String nome, String color, boolean defaultSet)
    {
        this.nome = nome;
        this.color = color;
        this.defaultSet = defaultSet;
        this.enableAlarms = defaultSet;
        this.gCalendar_name="";
        this.gCalendar_account="";
    }
}
