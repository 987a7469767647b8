/*
 * Holds one row of a per-shift report: shift id, name and colour, holiday flag, day and minute
 * counts, the largest day count and total pay.
 */
package mxb.projects.wsagenda;

public class ReportTurni {

    int tot_giorni;
    int num_giorni;
    int tot_minuti;
    int num_minuti;
    boolean isHoliday=false;
    float paga_tot;
    int turno_id=0;
    String turno_name;
    String turno_color;
    int max_giorni_turno;

    public ReportTurni() { }

    /**
     * Copies each argument into its field; the no-argument constructor keeps the defaults of zero,
     * false and null.
     */
    public ReportTurni(int turno_id, String turno_name, String turno_color, boolean isHoliday, int tot_giorni, int num_giorni, int max_giorni_turno, int tot_minuti, int num_minuti, float paga_tot) {
        this.turno_id = turno_id;
        this.turno_name = turno_name;
        this.turno_color = turno_color;
        this.tot_giorni = tot_giorni;
        this.num_giorni = num_giorni;
        this.tot_minuti = tot_minuti;
        this.num_minuti = num_minuti;
        this.paga_tot = paga_tot;
        this.max_giorni_turno = max_giorni_turno;
        this.isHoliday = isHoliday;
    }
}
