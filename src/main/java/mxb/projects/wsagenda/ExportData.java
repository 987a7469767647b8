/*
 * Writes agenda records to a text file, one line per record, and parses such lines back into data
 * objects. A caller opens the file, writes header, record and footer lines, then closes it; each
 * write method returns the written line, or null when no file is open or the write fails. Fields
 * are joined with FIELD_BREAK. Some text fields are escaped so that newlines become LINE_BREAK and
 * empty text becomes EMPTY_STRING, and the static read methods undo this, filling fields the line
 * does not carry with fixed defaults. checkFile scans a whole file for the shift, calendar and
 * note section headers.
 */
package mxb.projects.wsagenda;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import mxb.projects.utils.FileTools;

public class ExportData {

    public static final String tag = "ExportData";

    private final Context context;
    /**
     * Open writer between openFileForWrite and closeFileForWrite. Null means no file is open, and
     * then every write returns null.
     */
    private BufferedWriter output = null; 
    private File logFile          = null;

    // general
    public static final int    NONE         = -1;

    // fields
    public static final String LINE_BREAK   = "<br>";
    public static final String FIELD_BREAK  = "§";
    /**
     * Marks an empty text field. Without it, String.split would drop empty trailing fields and the
     * read methods would index past the end of the array.
     */
    public static final String EMPTY_STRING = "[0]";

    // headers and footers
    public static final String TURNI_HEADER = "<shift_list>";
    public static final String TURNI_FOOTER = "</shift_list>";
    public static final String CALENDAR_HEADER = "<calendar_list>";
    public static final String CALENDAR_FOOTER = "</calendar_list>";
    public static final String NOTE_HEADER = "<note_list>";
    public static final String NOTE_FOOTER = "</note_list>";
    public static final String TURNI_ALARM_HEADER = "<shift_alarms_list>";
    public static final String TURNI_ALARM_FOOTER = "</shift_alarms_list>";
    public static final String VERSION_HEADER = "<version>";
    public static final String VERSION_FOOTER = "</version>";

    // index
    public static final int TURNI_ID       = 0;
    /**
     * TURNI_ID, CALENDAR_ID and NOTE_ID index the array returned by checkFile; the values 11 and
     * 12 lie outside that array.
     */
    public static final int CALENDAR_ID    = 1;
    public static final int NOTE_ID        = 2;
    public static final int TURNI_ALARM_ID = 11;
    public static final int VERSION_ID     = 12;


    public ExportData(Context context) {
        this.context = context;
    }


    ////////////////////////////////////////////////////////////////////
    // FILE OPEN AND CLOSE
    ////////////////////////////////////////////////////////////////////
    public boolean openFileForWrite(String path_and_filename) {

        boolean ret = true;

        // Splits the argument into directory and file name. The directory is created under
        // external storage, while the file is opened at FileTools.getAbsolutePath of that same
        // directory part.
        String[] path_and_file = FileTools.splitPathAndFileName(path_and_filename);
        String export_path     = FileTools.getAbsolutePath(path_and_file[0]);

        String fname  = path_and_file[1];
        String fpath  = export_path;

        try {
            
            // Make sure the export directory exists.
            File dir = new File(Environment.getExternalStorageDirectory(), path_and_file[0]);
            dir.mkdirs();

            File logFile  = new File(fpath,fname);
            // Any earlier export with the same name is deleted, so the file starts empty.
            if (logFile.exists()) {
                logFile.delete();
            }
            logFile.createNewFile();
            
            output = new BufferedWriter(new FileWriter(logFile));
            
        } catch (IOException e) {
            // On failure output stays null, so later writes return null instead of throwing.
            ret    = false;
            output = null;
        }
        
        return ret;
    }
    
    /**
     * Returns false when the last records could not be written out, e.g. with the storage full.
     */
    public boolean closeFileForWrite() {
        // Returns true when no file is open.
        if (output != null)
            try {
                output.close();
            } catch (IOException e) {
                output = null;
                return false;
            }
        return true;
    }

    ////////////////////////////////////////////////////////////////////
    // BUILD AND WRITE STRING
    ////////////////////////////////////////////////////////////////////
    public String writeHeader(String header_or_footer) {
        return writeLine(header_or_footer);
    }

    /**
     * Twelve fields, in the order readTurno reads them; only nome is escaped.
     */
    public String writeTurno(TurniData turno) {
        String s = Integer.toString(turno.id)           + FIELD_BREAK + 
                   convertStringForExport(turno.nome)   + FIELD_BREAK + 
                   turno.oraDa                          + FIELD_BREAK + 
                   turno.oraA                           + FIELD_BREAK + 
                   turno.svegliaOra                     + FIELD_BREAK + 
                   turno.svegliaOn                      + FIELD_BREAK + 
                   turno.colore                         + FIELD_BREAK + 
                   turno.pagaOraria                     + FIELD_BREAK + 
                   turno.icon_id                        + FIELD_BREAK + 
                   turno.pausaMinuti                    + FIELD_BREAK + 
                   turno.pausaPagaOraria                + FIELD_BREAK + 
                   turno.holidayPagaOraria;
        return writeLine(s);
    }

    /**
     * A version_id above 1 means the line carries the pause and holiday fields at indexes 9 to 11.
     * Lines from older versions have nine fields, and those three fields keep TurniData's
     * defaults.
     */
    public static TurniData readTurno(String stringa_turno, int version_id) {

        TurniData turno;
        turno = new TurniData();
        String[] strings = stringa_turno.split(FIELD_BREAK);
        turno.id      = Integer.parseInt(strings[0]);
        turno.nome    = convertStringForImport(strings[1]);
        turno.oraDa   = strings[2];
        turno.oraA    = strings[3];
        turno.svegliaOra = strings[4];
        turno.svegliaOn  = strings[5];
        turno.colore  = strings[6];
        turno.pagaOraria = Float.parseFloat(strings[7]);
        turno.icon_id = Integer.parseInt(strings[8]);
        if(version_id>1) {
            turno.pausaMinuti = Integer.parseInt(strings[9]);
            turno.pausaPagaOraria = Float.parseFloat(strings[10]);
            turno.holidayPagaOraria = Float.parseFloat(strings[11]);
        }

        // initialize fields with no import from file
        turno.ringtone = "default";
        turno.imageUrl = "";

        // Empty start or end times fall back to "00:00".
        if (TextUtils.isEmpty(turno.oraDa)) {
            turno.oraDa = "00:00";
        }
        if (TextUtils.isEmpty(turno.oraA)) {
            turno.oraA = "00:00";
        }

        return turno;
    }

    /**
     * Six fields; the name and the description are escaped.
     */
    public String writeTurnoAlarm(TurniAlarmData turnoAlarm) {
        String s = Integer.toString(turnoAlarm.id)                  + FIELD_BREAK +
                   Integer.toString(turnoAlarm.turno_id)            + FIELD_BREAK +
                   convertStringForExport(turnoAlarm.nome)          + FIELD_BREAK +
                   turnoAlarm.svegliaOra                            + FIELD_BREAK +
                   turnoAlarm.svegliaOn                             + FIELD_BREAK +
                   convertStringForExport(turnoAlarm.descrizione);
        return writeLine(s);
    }

    public static TurniAlarmData readTurnoAlarm(String stringa_turno_alarm, int version_id) {
        TurniAlarmData turnoAlarm;
        turnoAlarm = new TurniAlarmData();
        String[] strings = stringa_turno_alarm.split(FIELD_BREAK);
        turnoAlarm.id         = Integer.parseInt(strings[0]);
        turnoAlarm.turno_id   = Integer.parseInt(strings[1]);
        turnoAlarm.nome       = convertStringForImport(strings[2]);
        turnoAlarm.svegliaOra = strings[3];
        turnoAlarm.svegliaOn = strings[4];
        turnoAlarm.descrizione = convertStringForImport(strings[5]);
        // initialize fields with no import from file
        turnoAlarm.imageUrl  = "";
        turnoAlarm.contact   = "";
        turnoAlarm.alarm_lock = NONE;
        turnoAlarm.ringtone  = "default";

        return turnoAlarm;
    }

    /**
     * Eight fields. turno3_id and the extra alarm fields are not written, so readGiorno sets them
     * to fixed values.
     */
    public String writeGiorno(GiorniData giorno ) {
        String s = Integer.toString(giorno.id)                  + FIELD_BREAK +
                   convertStringForExport(giorno.giorno)        + FIELD_BREAK +
                   Integer.toString(giorno.turno1_id)           + FIELD_BREAK +
                   Integer.toString(giorno.turno2_id)           + FIELD_BREAK +
                   convertStringForExport(giorno.extraNome)     + FIELD_BREAK +
                   convertStringForExport(giorno.extraOraDa)    + FIELD_BREAK +
                   convertStringForExport(giorno.extraOraA)     + FIELD_BREAK +
                   Float.toString(giorno.extraPagaOraria);
        return writeLine(s);
    }
    /**
     * version_id is not consulted: every version uses the same eight fields.
     */
    public static GiorniData readGiorno(String stringa_giorno, int version_id) {
        GiorniData giorno;
        giorno = new GiorniData();
        String[] strings    = stringa_giorno.split(FIELD_BREAK);
        giorno.id           = Integer.parseInt(strings[0]);
        giorno.giorno       = convertStringForImport(strings[1]);
        giorno.turno1_id    = Integer.parseInt(strings[2]);
        giorno.turno2_id    = Integer.parseInt(strings[3]);
        giorno.turno3_id    = 0;
        giorno.extraNome    = convertStringForImport(strings[4]);
        giorno.extraOraDa   = convertStringForImport(strings[5]);
        giorno.extraOraA    = convertStringForImport(strings[6]);
        giorno.extraPagaOraria = Float.parseFloat(strings[7]);
        if (TextUtils.isEmpty(giorno.extraOraDa)) {
            giorno.extraOraDa = "00:00";
        }
        if (TextUtils.isEmpty(giorno.extraOraA)) {
            giorno.extraOraA = "00:00";
        }
        
        // initialize fields with no import from file
        giorno.extraAlarmOra = "00:00";
        giorno.extraAlarmOn  = "off";
        giorno.extraRingtone = "default";

        return giorno;
    }

    /**
     * Eleven fields, with priority_id at index 9 and the note text last.
     */
    public String writeNota(NoteData nota) {
        String s = Integer.toString(nota.id)                  + FIELD_BREAK +
                   convertStringForExport(nota.giorno)        + FIELD_BREAK +
                   nota.oraDa                                 + FIELD_BREAK +
                   nota.oraA                                  + FIELD_BREAK +
                   nota.alarmOra                              + FIELD_BREAK +
                   nota.alarmOn                               + FIELD_BREAK +
                   convertStringForExport(nota.luogo)         + FIELD_BREAK +
                   convertStringForExport(nota.alarmRepeatString) + FIELD_BREAK +
                   ((nota.alarmRepeatFerialiFlag)?"1":"0")          + FIELD_BREAK +
                   Integer.toString(nota.priority_id)         + FIELD_BREAK +
                   convertStringForExport(nota.nota);
        return writeLine(s);
    }

    public static NoteData readNota(String stringa_nota, int version_id) {
        NoteData nota;
        nota = new NoteData();
        String[] strings           = stringa_nota.split(FIELD_BREAK);
        nota.id                    = Integer.parseInt(strings[0]);
        nota.giorno                = convertStringForImport(strings[1]);
        nota.oraDa                 = strings[2];
        nota.oraA                  = strings[3];
        nota.alarmOra              = strings[4];
        nota.alarmOn               = strings[5];
        nota.luogo                 = convertStringForImport(strings[6]);
        nota.alarmRepeatString     = convertStringForImport(strings[7]);
        nota.alarmRepeatFerialiFlag= strings[8].equals("1");
        // A line with more than ten fields carries priority_id at index 9 and the note at index
        // 10. A shorter line is read in the older layout with the note at index 9, and priority_id
        // keeps NoteData's default.
        if(strings.length>10) {
            nota.priority_id = Integer.parseInt(strings[9]);
            nota.nota  = convertStringForImport(strings[10]);
        } else {
            nota.nota  = convertStringForImport(strings[9]);
        }
        nota.imageUrl = "";
        nota.ringtone = "default";
        nota.contact  = "";
        // initialize fields with no import from file
        nota.giorno_backup = "";
        if (TextUtils.isEmpty(nota.oraDa)) {
            nota.oraDa = "00:00";
        }
        if (TextUtils.isEmpty(nota.oraA)) {
            nota.oraA = "00:00";
        }

        return nota;
    }

    private boolean fileIsOpen() {
        return (output != null);
    }

    /**
     * Adds a newline, so each record takes one line. Writes are buffered and may reach the file
     * only at close.
     */
    public String writeLine(String s) {

        String ret = s;

        if(!fileIsOpen()) {
            ret = null;
        } else {
            try {
                output.write(s+"\n");
            } catch (IOException e) {
                ret = null;
                e.printStackTrace();
            }

        }

        return ret;
    }

    /**
     * Returns EMPTY_STRING for null or empty input, otherwise the text with every newline replaced
     * by LINE_BREAK, so the record stays on one line.
     */
    private static String convertStringForExport(String source_string) {
        String ret = source_string;
        if( TextUtils.isEmpty(ret) ) {
            ret = EMPTY_STRING;
        } else {
            ret = ret.replace("\n",LINE_BREAK);
        }
        return ret;
    }

    private static String convertStringForImport(String source_string) {
        String ret = source_string;
        if( TextUtils.isEmpty(ret) ) {
            ret = "";
        } else {
            ret = ret.replace(LINE_BREAK,"\n");
            // Removes every EMPTY_STRING occurrence, so a field written as the marker comes back
            // as an empty string.
            ret = ret.replace(EMPTY_STRING, "");
        }
        return ret;
    }

    /**
     * Reads the whole file and reports which of the three section headers occur in it; all three
     * flags are false when the file is empty or could not be read.
     */
    public static boolean[] checkFile(String path_and_filename) {

        boolean[] ret = new boolean[3];

        String fileString = FileTools.readFromFile(path_and_filename);

        if(!TextUtils.isEmpty(fileString)) {
            ret[TURNI_ID] = fileString.contains(TURNI_HEADER);
            ret[CALENDAR_ID] = fileString.contains(CALENDAR_HEADER);
            ret[NOTE_ID] = fileString.contains(NOTE_HEADER);
        }
        return ret;
    }



}
