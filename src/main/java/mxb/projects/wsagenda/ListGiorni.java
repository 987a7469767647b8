/*
 * Plain holder for one day's shift, note, weekday flag and alarm fields.
 */
package mxb.projects.wsagenda;

public class ListGiorni {

    public  String giorno;
    public  String turno;
    public  Boolean flag_feriali;
    public  String nota;
    public  String alarm;
    public  String alarm_repeat_string;

}
