package mxb.projects.wsagenda;

/**
 * Carrier for one alarm to schedule or restore, with the texts its notification shows.
 */
public class SveglieAttiveData {

	//--- generazione allarme
	public String 	ALARM_TYPE;			// triggers allarme per il tipo di dato
	public String 	ALARM_KIND;			// allarmi filtrati per tipo-ripetizione
	//--- dati utili per il ripristino di allarmi già definiti
	public int		id =0;			
	/**
	 * Ids default to 0 until a linked record is assigned.
	 */
	public int		NOTA_ID =0;
	/**
	 * 0 means no trigger time has been set yet.
	 */
	public long		ALARM_DATA_ORA=0;	// allarme millisecondi
	public long		STATUS=0;	// status notifica allarme
	public String 	GIORNO;				// giorno dell'allarme (da 2000-01-01 a 2099-12-31)
	public int 		GIORNO_ID=0;		// giorno dell'allarme con _id
	public int 		TURNO_ID=0;			// turno dell'allarme con _id
	public int 		TURNO_ALARM_ID=0;	// sveglia turno dell'allarme con _id
	
	public String 	ORA;				// ora allarme
	public String 	ORA_DA;				// ora-da display
	public String 	ORA_A;				// ora-a display
	public String 	COD_REPEAT;			// tipo ripetizione allarme
	
	public boolean	SVEGLIA_RIMANDATA = false;	// sveglia rimandata
	
	//--- dati utili per i messaggi da attivare
	public String 	NOME;				// termine titolo-descrizione nota / turnoname / contatto
	public String 	CONTACT;			// contatto nelle note / descrizione turniname
	public String 	LUOGO;				// luogo delle note / vuoto altrove

	public String 	COLORE;				// colore associato alla nota (per icona colore)
	public String 	RINGTONE;			// link al suono della sveglia
	public int 		RIMANDA;			// minuti di ritardo, per messaggi "reminder"
	public String 	NOTA;				// testo allarme
	public String 	IMAGE_PATH;			// eventuale link all'immagine associata

}
