/*
 * Lets the user choose the sound for an alarm, or record an audio note, and returns the choice to
 * the calling screen. A sound can come from the system ringtone picker, a generic audio chooser,
 * the list of saved recordings, or a recording made here. Every choice goes through
 * setCurrentRingtone, which keeps currentRingtone, its label and the default checkbox in step.
 * Previews use a Ringtone for the system default sound or a MediaPlayer for files, and
 * stop_ringtone releases whichever one is set. Cancelling deletes the last recorded take, and
 * onPause stops recording and playback and restores the ringer mode captured at creation.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;

import mxb.projects.utils.AudioRecorder;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.FileTools;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;

public class AudiofilePickerActivity extends Activity implements View.OnClickListener 
{
    private static final String tag= "AudiofilePickerActivity";
    /**
     * Static, so it is shared by every instance of this activity; it holds the system sound being
     * previewed and is null while a file plays through mMediaPlayer.
     */
    private static Ringtone cur_ringtone= null;
    private MediaPlayer mMediaPlayer;
    private TextView currentRingtoneTv;
    private TextView recStatusTv;
    private EditText recNameTv;
    private CheckBox audiofile_picker_pick_defaultChk;
    private String currentRingtone;
    private String lastRecordedFile= null;
    /**
     * True while a preview is playing; play_alarm uses it to decide between starting and stopping.
     */
    private boolean player_state= false;
    /**
     * True from a successful recorder.start() until stopRecord runs.
     */
    private boolean record_state= false;
    private ImageView playBtn;
    private ImageView recordBtn;
    AudioRecorder recorder;
    private AudioManager audioManager= null;
    /**
     * Ringer mode from before any preview, which play_alarm forces to normal; onPause restores it
     * only when the value is above -1.
     */
    private int original_alarm_mode= -1;
    /**
     * Read from the intent and handed back unchanged in the OK result.
     */
    private int target= 0;
    /**
     * Above 0 means audio-note mode: the ringtone and mp3 buttons are hidden, recording starts on
     * first open, and generated names use "_not".
     */
    private int audio_note= 0;
    /**
     * -1 when no priority was passed; any higher value turns on the default checkbox logic in
     * onCreate and setCurrentRingtone.
     */
    private int priority= -1;
    /**
     * When true, saveData also stores a new note before it returns.
     */
    private boolean save_new_note= false;

    private Functions F;
    private MyPreferences Pref;
	
	/**
	 * Created lazily by start_recorderAnimation, so it is bound to the UI thread that calls it.
	 */
	Handler recorderAnimationHandler= null;
	int recorderAnimationCurrentStatus= 0;
	/**
	 * Blinks the recording label; View.VISIBLE is 0, so from 0 the label goes INVISIBLE and the
	 * next toggle comes after 300 ms, then back to VISIBLE for 500 ms, repeating until
	 * stop_recorderAnimation clears the handler.
	 */
	Runnable recorderAnimationRunnable= new Runnable()
	{
		public void run()
		{
			recorderAnimationCurrentStatus= (recorderAnimationCurrentStatus== 0 ? View.INVISIBLE : View.VISIBLE);
			recStatusTv.setVisibility(recorderAnimationCurrentStatus);
			recorderAnimationHandler.postDelayed(this, recorderAnimationCurrentStatus== 0 ? 500 : 300);
		}
	};

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        F= new Functions(this);
        Pref= new MyPreferences(this);
        Pref.setApplicationLanguage();
        setContentView(R.layout.activity_audiofile_picker);
        currentRingtoneTv= (TextView) findViewById(R.id.audiofile_picker_file_nameTv);
        recStatusTv= (TextView) findViewById(R.id.audiofile_picker_rec_statusTv);
        recStatusTv.setText(getResources().getString(R.string.rec_status_allow_record));
        recNameTv= (EditText) findViewById(R.id.audiofile_picker_rec_nameTv);
        ImageView audiofile_picker_okBtn= (ImageView) findViewById(R.id.button_ok);
        audiofile_picker_okBtn.setOnClickListener(this);

        ImageView audiofile_picker_cancelBtn= (ImageView) findViewById(R.id.button_cancel);
        audiofile_picker_cancelBtn.setOnClickListener(this);
        Button audiofile_picker_pick_ringtoneBtn= (Button) findViewById(R.id.audiofile_picker_pick_ringtoneBtn);
        audiofile_picker_pick_ringtoneBtn.setOnClickListener(this);
        Button audiofile_picker_pick_mp3Btn= (Button) findViewById(R.id.audiofile_picker_pick_mp3Btn);
        audiofile_picker_pick_mp3Btn.setOnClickListener(this);
        Button audiofile_picker_pick_recordingBtn= (Button) findViewById(R.id.audiofile_picker_pick_recordingBtn);
        audiofile_picker_pick_recordingBtn.setOnClickListener(this);
        ImageView button_audiofile_picker_close= (ImageView) findViewById(R.id.button_close);
        button_audiofile_picker_close.setOnClickListener(this);
        playBtn= (ImageView) findViewById(R.id.audiofile_picker_playBtn);
        playBtn.setOnClickListener(this);
        recordBtn= (ImageView) findViewById(R.id.audiofile_picker_record_mp3Btn);
        recordBtn.setOnClickListener(this);
        audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Captured before anything here changes the ringer mode.
        original_alarm_mode= audioManager.getRingerMode();
        target= 0;
        audio_note= 0;

        // On recreation every field comes back from the bundle, including the ringer mode captured
        // before a preview may have forced normal mode.
        if(savedInstanceState != null)
        {
            currentRingtone= savedInstanceState.getString("ringtone");
            original_alarm_mode= savedInstanceState.getInt("original_alarm_mode");
            target= savedInstanceState.getInt("target");
            audio_note= savedInstanceState.getInt("audio_note");
            priority= savedInstanceState.getInt("priority");
            save_new_note= savedInstanceState.getBoolean("save_new_note");
            lastRecordedFile= savedInstanceState.getString("lastRecordedFile");
        }
        else
        {
            // Intent extras use keys suffixed with the package name; the other extras are only
            // read when the ringtone extra exists, otherwise the sound is "default" and the fields
            // keep their initial values.
            if(getIntent().hasExtra("ringtone" + getPackageName()))
            {
                Bundle bundle= getIntent().getExtras();
                currentRingtone= bundle.getString("ringtone" + getPackageName());

                if(getIntent().hasExtra("target" + getPackageName()))
                    target= bundle.getInt("target" + getPackageName());
                if(getIntent().hasExtra("audio_note" + getPackageName()))
                    audio_note= bundle.getInt("audio_note" + getPackageName());

                if(getIntent().hasExtra("priority" + getPackageName()))
                    priority= bundle.getInt("priority" + getPackageName());
                if(getIntent().hasExtra("save_new_note" + getPackageName()))
                    save_new_note= bundle.getBoolean("save_new_note" + getPackageName());
            }
            else
                currentRingtone= "default";

            original_alarm_mode= audioManager.getRingerMode();
        }

        audiofile_picker_pick_defaultChk= (CheckBox) findViewById(R.id.audiofile_picker_pick_defaultChk);

        // The checkbox only appears when a priority was passed and this is not an audio note; its
        // listener reacts only to checking, so unchecking leaves the current sound as it is.
        if(priority > -1 && audio_note <= 0)
        {
            audiofile_picker_pick_defaultChk.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    boolean checked= ((CheckBox) v).isChecked();
                    if(checked)
                        setCurrentRingtone("default");
                }
            });
            audiofile_picker_pick_defaultChk.setVisibility(View.VISIBLE);
        }
        else
            audiofile_picker_pick_defaultChk.setVisibility(View.GONE);

        // Runs after the checkbox lookup because setCurrentRingtone touches the checkbox whenever
        // priority > -1.
        setCurrentRingtone(currentRingtone);
		TextView audiofile_picker_titleTv = (TextView) findViewById(R.id.audiofile_picker_titleTv);
        if(audio_note > 0)
        {
            audiofile_picker_pick_ringtoneBtn.setVisibility(View.GONE);
            audiofile_picker_pick_mp3Btn.setVisibility(View.GONE);
			audiofile_picker_titleTv.setText(getResources().getString(R.string.audiofile_picker_audio_note_title));
            audiofile_picker_pick_recordingBtn.setText(getResources().getString(R.string.audiofile_picker_open_recording_button));
        }
        else
        {
            audiofile_picker_pick_ringtoneBtn.setVisibility(View.VISIBLE);
            audiofile_picker_pick_mp3Btn.setVisibility(View.VISIBLE);
			audiofile_picker_titleTv.setText(getResources().getString(R.string.title_activity_audiofile_picker));
            audiofile_picker_pick_recordingBtn.setText(getResources().getString(R.string.audiofile_picker_pick_recording_button));
        }

        // In audio-note mode, recording starts as soon as the screen first opens.
        if(audio_note > 0 && savedInstanceState == null)
            recordAudio();
    }

    /**
     * Returns true without inflating any items, so no menu entries are shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Saved-state keys are the plain names, unlike the package-suffixed intent keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        outState.putString("ringtone", currentRingtone);
        outState.putInt("original_alarm_mode", original_alarm_mode);
        outState.putInt("target", target);
        outState.putInt("audio_note", audio_note);
        outState.putInt("priority", priority);
        outState.putBoolean("save_new_note", save_new_note);
        outState.putString("lastRecordedFile", lastRecordedFile);
    }
    
    /**
     * Stopping a recording here completes the take and selects it as the current sound, so leaving
     * the screen mid-recording keeps the file.
     */
    @Override
    protected void onPause() 
    {
        super.onPause();
        stopRecord();
        stop_ringtone();
        if(audioManager != null && original_alarm_mode > -1) 
            audioManager.setRingerMode(original_alarm_mode);
    }

	/**
	 * Close and cancel both go through go_back; the recordings button always opens the fixed
	 * recordings folder.
	 */
	@Override
	public void onClick(View v) 
	{
        switch(v.getId())
        {
        	case R.id.button_close:
        	case R.id.button_cancel:
        	{
                go_back();
                break;
        	}
            case R.id.audiofile_picker_pick_ringtoneBtn:
            {
                start_ringtoneDialog(currentRingtone);
                break;
            }
            case R.id.audiofile_picker_pick_mp3Btn:
            {
                start_audiofileDialog(currentRingtone);
                break;
            }
            case R.id.audiofile_picker_pick_recordingBtn:
            {
                start_listMediaDialog("MxbRoot/WSAgenda/recordings");
                break;
            }
            case R.id.audiofile_picker_playBtn:
            {
                play_alarm(currentRingtone);
                break;
            }
            case R.id.audiofile_picker_record_mp3Btn:
            {
                recordAudio();
                break;
            }
            case R.id.button_ok:
            {
                saveData();
                break;
            }
        	default:
        		break;
        }
    }

    /**
     * Stops any recording first so the take is finished before it is deleted; cancelling throws
     * away the last unsaved take and returns RESULT_CANCELED with an empty intent.
     */
    public void go_back()
    {
        if(record_state)
            stopRecord();
        if(!TextUtils.isEmpty(lastRecordedFile))
            FileTools.deleteFile(lastRecordedFile);
        Intent risposta= new Intent();
        setResult(RESULT_CANCELED, risposta);
        finish();
    }

    /**
     * Stops recording first so currentRingtone points at the finished file before it is returned;
     * the last take is not deleted here because it may be the chosen sound.
     */
    public void saveData()
    {
        if(record_state)
            stopRecord();

        // The note is stored only if Limitations allows another note for today; the OK result is
        // returned either way.
        if(save_new_note)
        {
            String day= DateTimeTools.getCurrentDate("yyyyMMdd");
            if(Limitations.canAddNewNote(this, true, day))
                saveNote(day);
        }

        Intent risposta= new Intent();
        risposta.putExtra("ringtone" + getPackageName(), currentRingtone);
        risposta.putExtra("target" + getPackageName(), target);
        risposta.putExtra("audio_note" + getPackageName(), audio_note);
        setResult(RESULT_OK, risposta);
        finish();
    }

    /**
     * Builds a note dated today with its alarm off, both times at 00:00, priority_id 6 and a text
     * made of the standard caption plus the current time, then passes it to insertOrUpdateNota
     * with id 0.
     */
    private void saveNote(String day)
    {
        NoteData nota= new NoteData();
        nota.alarmOra= DateTimeTools.getCurrentTime();
        nota.alarmOn= "off";
        nota.luogo= "";
        nota.contact= "";
        nota.oraDa= "00:00";
        nota.oraA= "00:00";
        nota.priority_id= 6;
        nota.alarmRepeatString= "";
        nota.alarmRepeatFerialiFlag= false;
        nota.imageUrl= "";
        nota.nota= getResources().getString(R.string.audio_note_standard_text) + " " + DateTimeTools.getCurrentTime();
        // An empty selection falls back to the alarm sound from preferences, and that value also
        // replaces currentRingtone.
        if(TextUtils.isEmpty(currentRingtone))
            currentRingtone= Pref.getSettingAlarmNote();
        nota.ringtone= currentRingtone;
        
        nota.giorno_backup= day;
        nota.giorno= day;
        StoredProcedures.insertOrUpdateNota(this, 0, nota);
        Functions.makeToast(this, getResources().getString(R.string.audio_note_saved));
    }

    /**
     * A null data intent leaves the selection unchanged; otherwise the request code picks how the
     * returned value is turned into a sound string.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        if (data != null) 
        {
            if(resultCode == RESULT_OK && requestCode == MainActivity.RINGTONE_PICKER_ID)
            {
                // A null picked URI leaves the current sound in place.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null)
                    setCurrentRingtone(uri.toString());
            }
            else if(resultCode == RESULT_OK && requestCode == MainActivity.PICK_AUDIOFILE_DIALOG_ID)
            {
                Uri uri = data.getData();
                if (uri != null)
                    setCurrentRingtone(Functions.getAudioFileCleanPath(uri.toString()));
            }
            else if(resultCode == RESULT_OK && requestCode == MainActivity.LIST_MEDIA_ACTIVITY_ID)
            {           
                // The returned filename becomes an absolute path before selection; a null filename
                // resets the sound to "default".
                currentRingtone= data.getExtras().getString("filename" + getPackageName());
                if(currentRingtone != null)
                {
                	String fileName= FileTools.getAbsolutePath(Functions.getAudioFileCleanPath(currentRingtone));               	
                    setCurrentRingtone(fileName);
                }
                else
                    setCurrentRingtone("default");
            }
        }
    }

    /**
     * The only place that changes the label and the checkbox along with currentRingtone. When
     * priority > -1 it calls equals on the argument, so it needs a non-null value then.
     */
    private void setCurrentRingtone(String ringtone) 
    {
        currentRingtone= ringtone;
        currentRingtoneTv.setText(F.getRingtoneTitle(currentRingtone));
        if(priority > -1)
        {
            if(ringtone.equals("default"))
                audiofile_picker_pick_defaultChk.setChecked(true);
            else
                audiofile_picker_pick_defaultChk.setChecked(false);
        }
    }

    /**
     * For "default" or null no existing URI is sent, so the picker opens with nothing preselected;
     * the answer comes back under RINGTONE_PICKER_ID.
     */
    public void start_ringtoneDialog(String ringtone_path) 
    {
        Uri uri= null;

        if(ringtone_path != null && !ringtone_path.equals("default"))
            uri= Uri.parse(ringtone_path);

        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.title_alarm_note_picker));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
        startActivityForResult(intent, MainActivity.RINGTONE_PICKER_ID);
    }
    
    /**
     * Opens a chooser for content of type audio/mp3; the answer comes back under
     * PICK_AUDIOFILE_DIALOG_ID.
     */
    public void start_audiofileDialog(String ringtone_path) 
    {
        Intent intent = new Intent();
        intent.setType("audio/mp3");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.title_alarm_note_picker)), MainActivity.PICK_AUDIOFILE_DIALOG_ID); 
    }

    /**
     * Opens ListMediaActivity on the given folder with its select and delete menus on; the pick
     * returns as a package-suffixed "filename" extra.
     */
    public void start_listMediaDialog(String ringtone_path)
    {
        Intent listMediaIntent= new Intent(this, ListMediaActivity.class);
        listMediaIntent.putExtra("path" + getPackageName(), ringtone_path);
        listMediaIntent.putExtra("select_menu" + getPackageName(), true);
        listMediaIntent.putExtra("delete_menu" + getPackageName(), true);
        startActivityForResult(listMediaIntent, MainActivity.LIST_MEDIA_ACTIVITY_ID);

    }
    
    /**
     * Works as a toggle: a second tap during playback stops it. Starting forces normal ringer mode
     * so the preview can be heard; onPause puts the old mode back.
     */
    public void play_alarm(String alarm_note)
	{
		if(player_state)
			stop_ringtone();
		else
		{
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			// playMode 0 plays the system default and 2 plays through MediaPlayer. For example
			// "default" or a one-character string gives 0; a type 10 path gives 2 only if the file
			// exists, otherwise 0; type 2 gives 2; any other type gives 0.
			int playMode= 0;
			if(!alarm_note.equals("default") && alarm_note.length() >= 2)
			{
                int type= FileTools.getFileType(alarm_note, true);
				if(type == 10)
				{
					if(FileTools.fileExists(alarm_note))
                        playMode= 2;
				}
                else if(type == 2)
                    playMode= 2;
			}
			
			switch(playMode)
			{
				case 0:
	            {
                    mMediaPlayer= null;
                    // Falls back from alarm to notification to ringtone; if all three are null
                    // nothing plays and player_state stays false.
                    Uri alert= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
					if(alert == null)
					{
						alert= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						if (alert == null) 
							alert= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);   	
					}
					if (alert != null) 
					{	
                        cur_ringtone= RingtoneManager.getRingtone(getApplicationContext(), alert);
                        start_ringtone(null);
	                }
					break;
	            }
				case 1:
	            {
                    mMediaPlayer= null;
                    Uri ringtoneUri= Uri.parse(alarm_note);
                    cur_ringtone= RingtoneManager.getRingtone(this, ringtoneUri);
					start_ringtone(alarm_note);
	                break;
	            }

                case 2:
                {
                    // Cleared so start_ringtone takes the MediaPlayer branch.
                    cur_ringtone= null;
                    mMediaPlayer= new MediaPlayer();
                    start_ringtone(alarm_note);
                    break;
                }
			}
		}
	}

	/**
	 * The Ringtone branch wins when cur_ringtone is set; a playing Ringtone is stopped and
	 * restarted from the beginning.
	 */
	public void start_ringtone(String audio_file_path)
	{
		if(cur_ringtone != null)
		{
			if(cur_ringtone.isPlaying())
                cur_ringtone.stop();
            cur_ringtone.play();
			player_state= true;
		}
        else if(mMediaPlayer != null)
        {
            FileInputStream fileStream= null;

            try
            {
                // Type 10 values are opened as local files and given to the player by descriptor;
                // any other value is parsed as a URI and resolved with this activity as context.
                if(FileTools.getFileType(audio_file_path, true) == 10)
                {
                    fileStream= new FileInputStream(audio_file_path);
                    mMediaPlayer.setDataSource(fileStream.getFD());
                }
                else
                {
                    Uri mRingToneUri= Uri.parse(audio_file_path);
                    mMediaPlayer.setDataSource(this, mRingToneUri);
                }
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                // When playback ends, stop_ringtone releases the player and resets the button, so
                // the next tap starts a fresh preview.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        stop_ringtone();
                    }
                });
                // The stream is only needed until the player is prepared, so it is closed right
                // after start.
                if(fileStream != null)
                    fileStream.close();
                player_state= true;
                playBtn.setImageResource(R.drawable.button_stop);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if(fileStream != null)
                {
                    try
                    {
                        fileStream.close();
                    }
                    catch (Exception ignored)
                    {
                    }
                }
                stop_ringtone();
            }
        }
	}
	
	/**
	 * Resets the flag and the play icon first, then stops and drops whichever player is set; when
	 * both are null nothing more happens, so callers invoke it without checks.
	 */
	public void stop_ringtone()
	{
        player_state= false;
        playBtn.setImageResource(R.drawable.button_play);
        if(cur_ringtone != null)
        {
            if(cur_ringtone.isPlaying())
                cur_ringtone.stop();
            cur_ringtone= null;
        }
        else if(mMediaPlayer != null)
        {
            if(mMediaPlayer.isPlaying())
            {
                mMediaPlayer.stop();
                mMediaPlayer.seekTo(0);
            }
            // Always released, so each preview builds a new MediaPlayer.
            mMediaPlayer.release();
            mMediaPlayer= null;
        }
	}

    /**
     * Toggle for the record button; a running preview is stopped before recording begins.
     */
    private void recordAudio()
    {
        if(record_state)
            stopRecord();
        else
        {
            stop_ringtone();
            startRecord();
        }
    }

    private void startRecord()
    {
        // An empty name field gets a generated name tagged "_not" for audio notes or "_rng"
        // otherwise; a typed name is passed with the flag set to false. All takes are 3gp files in
        // the recordings folder.
        String filename= recNameTv.getText().toString();
        if(TextUtils.isEmpty(filename))
        {
            if(audio_note > 0)
                filename= AudioRecorder.createNewAudioFileName("_not", true, null, "3gp");
            else
                filename= AudioRecorder.createNewAudioFileName("_rng", true, null, "3gp");
        }
        else
            filename= AudioRecorder.createNewAudioFileName(filename, false, null, "3gp");
        recorder= new AudioRecorder("MxbRoot/WSAgenda/recordings/" + filename, "3gp");
        try
        {
            // Only one unsaved take is kept. Once a new recording has started, the previous file
            // is deleted, unless the new take is being written over it.
            recorder.start();
            if(!TextUtils.isEmpty(lastRecordedFile) && !lastRecordedFile.equals(recorder.path))
                FileTools.deleteFile(lastRecordedFile);
            // State and UI change only after start succeeds; if start throws, the screen stays in
            // its idle look.
            record_state= true;
            recordBtn.setImageResource(R.drawable.button_stop_rec);
            recStatusTv.setText(getResources().getString(R.string.rec_status_recording));
			// The colour is read from a resource as a string and parsed at run time.
			recStatusTv.setTextColor(Color.parseColor(getResources().getString(R.color.text_color_evid)));
			start_recorderAnimation();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no recorder exists, which lets onPause, go_back and saveData call it
     * freely.
     */
    private void stopRecord()
    {
        if(recorder != null)
        {
            try
            {
                // The path returned by stop becomes both the selected sound and the take that
                // cancelling deletes.
                currentRingtone= recorder.stop();
                lastRecordedFile= currentRingtone;
                setCurrentRingtone(currentRingtone);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The UI is reset even when stop threw.
            record_state= false;

			stop_recorderAnimation();
            recordBtn.setImageResource(R.drawable.button_rec);
            recStatusTv.setText(getResources().getString(R.string.rec_status_allow_record));
			recStatusTv.setTextColor(Color.parseColor(getResources().getString(R.color.text_color)));
			// Forced visible because the blink may have left the label hidden.
			recStatusTv.setVisibility(View.VISIBLE);
            recorder= null;
        }
    }

	/**
	 * The first blink toggle happens 500 ms after recording starts.
	 */
	private void start_recorderAnimation()
	{
		if(recorderAnimationHandler == null)
			recorderAnimationHandler= new Handler();
		recorderAnimationHandler.postDelayed(recorderAnimationRunnable, 500);
	}

	/**
	 * Removing every pending post on the handler ends the self-reposting blink loop.
	 */
	private void stop_recorderAnimation()
	{
		if(recorderAnimationHandler != null)
			recorderAnimationHandler.removeCallbacksAndMessages(null);
	}
}
