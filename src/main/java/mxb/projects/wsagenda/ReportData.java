/*
 * Accumulates a pay report over a period, one day at a time. The constructor reads the leave and
 * sickness pay settings and loads the shift list, whose TurniData entries also act as per-shift
 * counters. For each day a caller sets turno1_id, turno2_id, ora_permesso, ora_malattia,
 * tipoPermesso and isHoliday, then calls calcolaDatiTurno(1) and, if needed, calcolaDatiTurno(2),
 * plus calcolaOvertime; these add both to the report totals and to the matching shift's sums.
 * calcolaMaxGiorniPeriodo reads tot_giorni and overtime_giorni, so it gives a complete result only
 * after every day has been processed.
 */
package mxb.projects.wsagenda;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import mxb.projects.utils.DateTimeTools;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;

public class ReportData {

    private static final String tag = "ReportData";
    final private Context context;
    /**
     * Day counters: tot_giorni counts days with a first shift and is split into tot_giorni_ferie
     * (shift flagged isHolyday) and tot_giorni_turni; a second shift on a day where turno1_id is
     * set goes to tot_giorni_doppio_turno instead.
     */
    int tot_giorni_ferie;
    int tot_giorni;
    int tot_giorni_turni = 0;
    int tot_giorni_doppio_turno = 0;
    int tot_minuti = 0;
    int tot_minuti_ferie = 0;
    int tot_minuti_turni = 0;
    int tot_minuti_permessi = 0;
    int tot_minuti_malattia = 0;
    int tot_minuti_effettivi = 0;
    int tot_minuti_effettivi_ferie = 0;
    int tot_minuti_effettivi_turni = 0;
    /**
     * Per-day inputs read by calcolaDatiTurno; ora_permesso and ora_malattia are times in minutes,
     * zero means none, and calcolaDatiTurno clears the one it used so a second shift call on the
     * same day does not count it again.
     */
    int turno1_id = 0;
    int turno2_id = 0;
    int ora_permesso = 0;
    int ora_malattia = 0;
    /**
     * Largest day count seen across the per-shift totals, overtime days and free days.
     */
    int max_giorni_turno = 0;
    boolean isHoliday = false;
    boolean calcolaPausa = false;
    float paga_tot = 0;
    float paga_tot_permessi = 0;
    float paga_tot_malattia = 0;
    float paga_tot_ferie = 0;
    float paga_tot_turni = 0;
    float overtime_paga_tot = 0;
    /**
     * When the matching Tipo field is 0 this is a fixed hourly amount; any other value makes it a
     * percentage of the shift's hourly rate.
     */
    float pagaPermessi = 0;
    int pagaPermessiTipo = 0;
    float pagaMalattia = 0;
    int pagaMalattiaTipo = 0;
    int tipoPermesso = 0;
    int overtime_minuti_tot = 0;
    int overtime_giorni = 0;
    int giorni_liberi_tot = 0;
    public String ora_da;
    public String ora_a;
    public ArrayList<TurniData> array_turni = new ArrayList<>();
    /**
     * Shift ids in the same order as array_turni, so an id's position here is its index there.
     */
    private ArrayList<Integer> array_turni_lista_id = new ArrayList<>();
    public boolean overtimePresence = false;

    public ReportData(final Context context) {
        this.context = context;

        // legge il valore impostato delle paghe spettanti per i permessi e le malattie
        this.pagaPermessi = MyPreferences.getSettingPagaPermessi(context);
        this.pagaPermessiTipo = MyPreferences.getSettingPagaPermessiTipo(context);
        this.pagaMalattia = MyPreferences.getSettingPagaMalattia(context);
        this.pagaMalattiaTipo = MyPreferences.getSettingPagaMalattiaTipo(context);

        setArrayTurni();
    }

    /**
     * Replaces array_turni with the provider's list and rebuilds the id list from it; if the query
     * returns null, array_turni becomes null and the id list stays empty, so getShiftIndex returns
     * -1 for every id and calcolaDatiTurno does nothing.
     */
    private void setArrayTurni() {
        array_turni.clear();
        array_turni_lista_id.clear();

        array_turni = StoredProcedures.getTurniData(context, ListProvider.TURNI_CONTENT_URI);

        if (array_turni != null) {
            for (int i=0; i < array_turni.size(); i++)
                array_turni_lista_id.add( array_turni.get(i).id );
        }
    }

    /**
     * Returns the shift's index in array_turni, or -1 when the id is absent or no shifts are
     * loaded.
     */
    public int getShiftIndex( int id ) {
        if (array_turni_lista_id.size() == 0)  return -1;
        else return array_turni_lista_id.indexOf(id);
    }


    // metodo che elabora i dati relativi ai turni per ciascun giorno (può essere richiamato anche 2 volte: 1 per turno A, 2 per Turno B)
    public void calcolaDatiTurno(int turnoAB) {
        int index;
        int gg;
        int minuti_permesso, minuti_malattia;
        float turno_paga_tot, pausa_turno_paga_tot;
        float permesso_paga_tot = 0;
        float malattia_paga_tot = 0;
        int minuti_turno_effettivi;
        boolean pausaFatta;

        // Turn 1 looks up turno1_id and any other value turno2_id; an id not in the list skips the
        // whole day's processing.
        index = getShiftIndex(turnoAB == 1 ? turno1_id : turno2_id);

        if (index > -1) {
            // gg is this shift's running day count including today; it is written back below and
            // also feeds max_giorni_turno.
            gg = array_turni.get(index).sommaGiorniTotale + 1;

            // A second shift counts as a new day only when no first shift was set; otherwise it is
            // a double-shift day, so tot_giorni grows by at most one per day.
            if ( (turnoAB == 2) && (turno1_id > 0) ) {
                tot_giorni_doppio_turno += 1;
            }
            else {
                tot_giorni += 1;
                if (array_turni.get(index).isHolyday) tot_giorni_ferie += 1;
                else tot_giorni_turni += 1;
            }

            array_turni.get(index).sommaGiorniTotale = gg;

            // Sickness minutes are computed with the same tipoPermesso as leave.
            minuti_permesso = calcolaMinutiPermesso(ora_permesso, tipoPermesso, index);
            minuti_malattia = calcolaMinutiPermesso(ora_malattia, tipoPermesso, index);

            tot_minuti = tot_minuti + array_turni.get(index).minutiTotali;
            // Effective minutes exclude the pause, e.g. a 480-minute shift with a 30-minute pause
            // adds 450.
            tot_minuti_effettivi = tot_minuti_effettivi + (array_turni.get(index).minutiTotali - array_turni.get(index).pausaMinuti);

            // Minutes go into exactly one bucket: the shift's isHolyday flag wins, then leave,
            // then sickness, so on a day with both leave and sickness only the leave is deducted
            // here.
            if (array_turni.get(index).isHolyday) {
                tot_minuti_ferie = tot_minuti_ferie + array_turni.get(index).minutiTotali;
                tot_minuti_effettivi_ferie = tot_minuti_effettivi_ferie + (array_turni.get(index).minutiTotali - array_turni.get(index).pausaMinuti);
            }
            else if (minuti_permesso > 0) {
                array_turni.get(index).minutiPermessoTotali += minuti_permesso;
                tot_minuti_permessi = tot_minuti_permessi + minuti_permesso;
                tot_minuti_turni = tot_minuti_turni + (array_turni.get(index).minutiTotali - minuti_permesso);
                tot_minuti_effettivi_turni = tot_minuti_effettivi_turni + (array_turni.get(index).minutiTotali - minuti_permesso - array_turni.get(index).pausaMinuti);
            }
            else if (minuti_malattia > 0) {
                array_turni.get(index).minutiMalattiaTotali += minuti_malattia;
                tot_minuti_malattia = tot_minuti_malattia + minuti_malattia;
                tot_minuti_turni = tot_minuti_turni + (array_turni.get(index).minutiTotali - minuti_malattia);
                tot_minuti_effettivi_turni = tot_minuti_effettivi_turni + (array_turni.get(index).minutiTotali - minuti_malattia - array_turni.get(index).pausaMinuti);
            }
            else {
                tot_minuti_turni = tot_minuti_turni + array_turni.get(index).minutiTotali;
                tot_minuti_effettivi_turni = tot_minuti_effettivi_turni + (array_turni.get(index).minutiTotali - array_turni.get(index).pausaMinuti);
            }

            turno_paga_tot = 0;
            // On a holiday day the shift's holiday rate is used only when it is above zero,
            // otherwise the normal rate, e.g. normal 10 and holiday 15 gives 15.
            if (isHoliday && (array_turni.get(index).holidayPagaOraria > 0))
                turno_paga_tot = array_turni.get(index).holidayPagaOraria;
            else turno_paga_tot = array_turni.get(index).pagaOraria;


            // calcolo la paga spettante per il permesso o per la malattia:
            if (minuti_permesso > 0) {
                // Percentage example: a rate of 12 with pagaPermessi 50 gives 12/100*50 = 6 per
                // hour of leave; without leave minutes the leave rate stays 0.
                if (pagaPermessiTipo == 0) permesso_paga_tot = pagaPermessi;
                else permesso_paga_tot = (turno_paga_tot / 100) * pagaPermessi;
            }
            if (minuti_malattia > 0) {
                if (pagaMalattiaTipo == 0) malattia_paga_tot = pagaMalattia;
                else malattia_paga_tot = (turno_paga_tot / 100) * pagaMalattia;
            }

            // The per-shift split follows the day's isHoliday flag, not the shift's isHolyday:
            // effective minutes less leave or sickness go to festivi or feriali.
            if (isHoliday) {
                array_turni.get(index).sommaGiorniFestivi += 1;
                if (minuti_permesso > 0) {
                    array_turni.get(index).sommaMinutiFestivi = array_turni.get(index).sommaMinutiFestivi + ((array_turni.get(index).minutiTotali - array_turni.get(index).pausaMinuti) - minuti_permesso);
                    array_turni.get(index).sommaMinutiPermessi += minuti_permesso;
                }
                else if (minuti_malattia > 0) {
                    array_turni.get(index).sommaMinutiFestivi = array_turni.get(index).sommaMinutiFestivi + ((array_turni.get(index).minutiTotali - array_turni.get(index).pausaMinuti) - minuti_malattia);
                    array_turni.get(index).sommaMinutiMalattia += minuti_malattia;
                }
                else array_turni.get(index).sommaMinutiFestivi = array_turni.get(index).sommaMinutiFestivi + (array_turni.get(index).minutiTotali - array_turni.get(index).pausaMinuti);
            }
            else {
                array_turni.get(index).sommaGiorniFeriali += 1;
                if (minuti_permesso > 0) {
                    array_turni.get(index).sommaMinutiFeriali = array_turni.get(index).sommaMinutiFeriali + ((array_turni.get(index).minutiTotali - array_turni.get(index).pausaMinuti) - minuti_permesso);
                    array_turni.get(index).sommaMinutiPermessi += minuti_permesso;
                }
                else if (minuti_malattia > 0) {
                    array_turni.get(index).sommaMinutiFeriali = array_turni.get(index).sommaMinutiFeriali + ((array_turni.get(index).minutiTotali - array_turni.get(index).pausaMinuti) - minuti_malattia);
                    array_turni.get(index).sommaMinutiMalattia += minuti_malattia;
                }
                else array_turni.get(index).sommaMinutiFeriali = array_turni.get(index).sommaMinutiFeriali + (array_turni.get(index).minutiTotali - array_turni.get(index).pausaMinuti);
            }

            // calcolo la paga per la pausa del turno
            pausaFatta = pausaFatta(ora_permesso, ora_malattia, tipoPermesso, index);
            // Only a pause that pausaFatta reports as taken is summed here and paid below.
            if (pausaFatta) array_turni.get(index).sommaMinutiPausa += array_turni.get(index).pausaMinuti;

            // Worked minutes subtract pause, leave and sickness, e.g. 480 - 30 pause - 60 leave =
            // 390, which at 12 per hour pays 390*12/60 = 78.
            minuti_turno_effettivi = (array_turni.get(index).minutiTotali - array_turni.get(index).pausaMinuti) - minuti_permesso - minuti_malattia;
            pausa_turno_paga_tot = array_turni.get(index).pausaPagaOraria;
            // Pause pay is pausaMinuti at the pause hourly rate, e.g. 30 minutes at 8 gives 4; it
            // is 0 when the pause was not taken or has no rate.
            if ( (pausaFatta) && (pausa_turno_paga_tot > 0) )
                pausa_turno_paga_tot = array_turni.get(index).pausaMinuti * (pausa_turno_paga_tot / 60);
            else pausa_turno_paga_tot = 0;

            paga_tot += (minuti_turno_effettivi  * (turno_paga_tot / 60)) + pausa_turno_paga_tot;

            paga_tot_permessi += minuti_permesso * (permesso_paga_tot / 60);
            paga_tot_malattia += minuti_malattia * (malattia_paga_tot / 60);

            // Report totals split worked pay by the shift's isHolyday flag, while the per-shift
            // sums below split it by the day's isHoliday flag.
            if (array_turni.get(index).isHolyday) paga_tot_ferie += (minuti_turno_effettivi * (turno_paga_tot / 60)) + pausa_turno_paga_tot;
            else paga_tot_turni += (minuti_turno_effettivi * (turno_paga_tot / 60)) + pausa_turno_paga_tot;

            if (gg > max_giorni_turno) max_giorni_turno = gg;

            if (isHoliday) array_turni.get(index).sommaPagaFestivi += minuti_turno_effettivi * (turno_paga_tot / 60);
            else array_turni.get(index).sommaPagaFeriali += minuti_turno_effettivi * (turno_paga_tot / 60);

            array_turni.get(index).sommaPagaPausa += pausa_turno_paga_tot;
            array_turni.get(index).sommaPagaPermessi += minuti_permesso * (permesso_paga_tot / 60);
            array_turni.get(index).sommaPagaMalattia += minuti_malattia * (malattia_paga_tot / 60);
            array_turni.get(index).sommaPagaPeriodo += (minuti_turno_effettivi * (turno_paga_tot / 60)) + pausa_turno_paga_tot;

            // riportare ad 0 i valori di ora permesso dopo l'elaborazione
            if (minuti_permesso > 0) ora_permesso = 0;
            else if (minuti_malattia > 0) ora_malattia = 0;

        }   // end (index > -1)
    }


    /**
     * Returns the shift minutes covered by leave, or 0 when Functions.check_early_exit_presence
     * rejects the time; with tipo_permesso 1 it measures from shift start oraDa to the leave time,
     * otherwise from the leave time to shift end oraA.
     */
    private int calcolaMinutiPermesso( int ora_permesso, int tipo_permesso, int index ) {
        int minuti_permesso;

        if (!Functions.check_early_exit_presence(ora_permesso))  minuti_permesso = 0;
        else {
            int delta_da, delta_da_a;

            String oraPermessoStr = DateTimeTools.convertMinutesToTimeString(ora_permesso);

            if (tipo_permesso == 1) {        // se il permesso copre l'inizio dell'orario del turno
                delta_da = DateTimeTools.getDeltaMinutiFromTime("kk:mm", oraPermessoStr, array_turni.get(index).oraA, false);
                minuti_permesso = DateTimeTools.getDeltaMinutiFromTime("kk:mm", array_turni.get(index).oraDa, oraPermessoStr, false);
                delta_da_a = DateTimeTools.getDeltaMinutiFromTime("kk:mm", array_turni.get(index).oraDa, array_turni.get(index).oraA, false);
                if ( ( (delta_da > 0) && (delta_da_a > 0) ) || ( (delta_da < 0) && (delta_da_a < 0) && (minuti_permesso > 0) ) ) {
                    if ( (minuti_permesso < 0) && (delta_da_a < 0) ) minuti_permesso += 1440;
                }
            }
            else {                          // se il permesso copre la fine dell'orario del turno
                delta_da = DateTimeTools.getDeltaMinutiFromTime("kk:mm", array_turni.get(index).oraDa, oraPermessoStr, false);
                minuti_permesso = DateTimeTools.getDeltaMinutiFromTime("kk:mm", oraPermessoStr, array_turni.get(index).oraA, false);
                delta_da_a = DateTimeTools.getDeltaMinutiFromTime("kk:mm", array_turni.get(index).oraDa, array_turni.get(index).oraA, false);
                Log.w(tag, "calcolaMinutiPermesso() ::: oraDa=" + array_turni.get(index).oraDa + ",  oraA=" + array_turni.get(index).oraA + ", oraPermessoStr=" + oraPermessoStr);
                Log.w(tag, "calcolaMinutiPermesso() ::: delta_da=" + delta_da + ",  minuti_permesso=" + minuti_permesso + ", delta_da_a=" + delta_da_a);

                // Adds one day of 1440 minutes only when the start-to-leave delta is positive
                // while both the leave-to-end and start-to-end deltas are negative, e.g. -60
                // becomes 1380.
                if ( ( (delta_da > 0) && (delta_da_a > 0) ) || ( (delta_da < 0) && (delta_da_a < 0) && (minuti_permesso > 0) ) || ( (delta_da > 0) && (delta_da_a < 0) && (minuti_permesso < 0) ) ) {
                    if ( (minuti_permesso < 0) && (delta_da_a < 0) ) minuti_permesso += 1440;
                }

                Log.w(tag, "calcolaMinutiPermesso() ::: minuti_permesso=" + minuti_permesso + "\n");
            }

            // When the pause was not taken it is removed from the leave minutes, because the
            // caller already subtracts pausaMinuti from the shift and would otherwise deduct it
            // twice.
            boolean pausaFatta = pausaFatta(ora_permesso, 0, tipo_permesso, index);
            if (!pausaFatta) minuti_permesso -= array_turni.get(index).pausaMinuti;
        }
        return minuti_permesso;
    }


    /**
     * False for a shift without a pause and true when neither leave nor sickness time is set;
     * otherwise it takes the leave time if set, else the sickness time, and with tipo_permesso 1
     * needs a delta from pausaOraDa to that time of zero or below, any other type above zero.
     */
    private boolean pausaFatta(int ora_permesso, int ora_malattia, int tipo_permesso, int index) {
        boolean result = false;

        if (array_turni.get(index).pausaMinuti > 0) {       // in questo turno è prevista una pausa
            if ( (ora_permesso > 0) || (ora_malattia > 0) ) {
                int ora = ( (ora_permesso > 0) ? ora_permesso : ora_malattia);

                int delta_pausaDa_permessoDA = DateTimeTools.getDeltaMinutiFromTime("kk:mm", array_turni.get(index).pausaOraDa , DateTimeTools.convertMinutesToTimeString(ora), false);
                if (tipo_permesso == 1) result = (delta_pausaDa_permessoDA <= 0) ? true : false;
                else result = (delta_pausaDa_permessoDA > 0) ? true : false;
            }
            else result = true;
        }

        return result;
    }


    /**
     * Stores the span and, when Functions.check_overtime_presence accepts it, adds its minutes,
     * its pay and one day to the totals, e.g. 90 minutes at 15 per hour add 22.5; the result is
     * also kept in overtimePresence.
     */
    public boolean calcolaOvertime(float paga_oraria, String ora_da, String ora_a) {
        int overtime_minuti;

        this.ora_da = ora_da;
        this.ora_a = ora_a;

        if ( Functions.check_overtime_presence(ora_da, ora_a) ) {
            overtime_minuti = DateTimeTools.getDeltaMinutiFromTime("HH:mm", ora_da, ora_a, true);

            overtime_minuti_tot += overtime_minuti;
            overtime_paga_tot += (paga_oraria / 60) * overtime_minuti;
            overtime_giorni += 1;

            overtimePresence = true;
        }
        else overtimePresence = false;

        return overtimePresence;
    }


    /**
     * Returns the inclusive period length in days, e.g. a day delta of 29 gives 30, and sets free
     * days to that length minus tot_giorni; double-shift days are not in tot_giorni, so they do
     * not reduce free days.
     */
    public int calcolaMaxGiorniPeriodo(String data_da, String data_a) {
        int periodo;

        // After this method max_giorni_turno is the largest of the per-shift day counts, the
        // overtime days and the free days.
        if (overtime_giorni > max_giorni_turno) max_giorni_turno = overtime_giorni;

        periodo = DateTimeTools.getDeltaGiorniFromDate("yyyyMMdd", data_da, data_a, false) + 1;
        giorni_liberi_tot = periodo - tot_giorni;

        if (giorni_liberi_tot > max_giorni_turno) max_giorni_turno = giorni_liberi_tot;

        return periodo;
    }

}
