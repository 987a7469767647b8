/*
 * Turns a fired alarm intent into a full-screen AlarmActivity launch by copying its extras into a
 * new intent, without keeping any state between calls. Every extra key is the base name with the
 * app's package name appended, and the same keys are written for the activity. Note alarms are
 * dropped when StoredProcedures.getNoteData no longer finds the note by its id, so a note deleted
 * after scheduling never rings.
 */
package mxb.projects.wsagenda.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import mxb.projects.wsagenda.AlarmActivity;
import mxb.projects.wsagenda.database.StoredProcedures;

public class LocalAlarmCallService extends Service
{

    private final String tag="LocalAlarmCallService";

    @Override
    public void onCreate(){} // locale servizio creato

    @Override
    public IBinder onBind(Intent intent)
    {
        return null; // bind non supportato
    }

    @Override
    public void onDestroy() { super.onDestroy();} // eliminato servizio locale

    @Override
    public void onStart(Intent intent,int startId){  // chiamato quando un servizio viene lanciato con un intent
        // A null intent or one without extras is ignored, so no activity is started.
        if (intent==null || intent.getExtras()==null)
            return;
        try
        {
            Bundle bundle = intent.getExtras();
            // The snooze value defaults to 0 when the sender did not include it, and is forwarded
            // in every case.
            int rimanda=0;
            if (bundle.containsKey("rimanda"+this.getPackageName()))
                rimanda=bundle.getInt("rimanda"+this.getPackageName());
            // If the alarm type extra is absent this is null, and the equals call below throws;
            // the catch then swallows it and nothing is launched.
            String alarm_type = bundle.getString("alarm" + this.getPackageName());
            // una nota eliminata nel frattempo non fa scattare l'allarme
            if (alarm_type.equals("nota"))
            {
                int nota_id= bundle.getInt("nota_id"+this.getPackageName());
                if (StoredProcedures.getNoteData(this,nota_id)==null)
                    return;
            }
            Intent intent_service = new Intent(this, AlarmActivity.class);
            intent_service.putExtra("rimanda"+this.getPackageName(),rimanda);
            intent_service.putExtra("alarm"+this.getPackageName(),alarm_type); // passa tipo di allarme
            // A string extra that is missing from the incoming bundle is forwarded as null rather
            // than skipped.
            intent_service.putExtra("giorno"+this.getPackageName(),bundle.getString("giorno"+this.getPackageName())); // passa giorno
            intent_service.putExtra("ora"+this.getPackageName(),bundle.getString("ora"+this.getPackageName())); // passa ora
            intent_service.putExtra("alarm_kind"+this.getPackageName(),bundle.getString("alarm_kind"+this.getPackageName())); // passa tipo allarme
            intent_service.putExtra("nota"+this.getPackageName(),bundle.getString("nota"+this.getPackageName())); // passa nota
            intent_service.putExtra("ringtone"+this.getPackageName(),bundle.getString("ringtone"+this.getPackageName())); // passa ringtone
            intent_service.putExtra("ora_da"+this.getPackageName(),bundle.getString("ora_da"+this.getPackageName())); // passa ora inizio
            intent_service.putExtra("ora_a"+this.getPackageName(),bundle.getString("ora_a"+this.getPackageName())); // passa ora fine
            intent_service.putExtra("colore"+this.getPackageName(),bundle.getString("colore"+this.getPackageName())); // passa colore
            intent_service.putExtra("nome"+this.getPackageName(),bundle.getString("nome"+this.getPackageName())); // passa nome
            intent_service.putExtra("image_path"+this.getPackageName(),bundle.getString("image_path"+this.getPackageName())); // passa path immagine
            // Note id, contact and place are copied only for note alarms, so other alarm types
            // reach the activity without these keys.
            if (alarm_type.equals("nota"))
            {
                intent_service.putExtra("nota_id" + this.getPackageName(), bundle.getInt("nota_id" + this.getPackageName()));
                intent_service.putExtra("contact"+this.getPackageName(),bundle.getString("contact"+this.getPackageName())); // passa nome contatto
                intent_service.putExtra("luogo"+this.getPackageName(),bundle.getString("luogo"+this.getPackageName())); // passa luogo
            }
            // Starting an activity from a service context needs a new task, otherwise Android
            // refuses the launch.
            intent_service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent_service);
        } catch (Exception e)
        {
            // Any failure while reading extras or starting the activity is only printed, so that
            // alarm is silently lost.
            e.printStackTrace();
        }

    }
    @Override
    public boolean onUnbind(Intent intent){
        return super.onUnbind(intent);
    }
}
