/*
 * Runs the Android screen that creates or edits one agenda note: its text, place, contact, start
 * and end times, alarm time, alarm state and sound, repeat rule, priority, and an attached photo
 * or icon. onCreate fills the form from saved instance state, from intent extras, or from the
 * note's row read through the content provider in fillData. Most buttons start a picker activity
 * or a time dialog, and onActivityResult or the time listener writes each answer back into the
 * fields. saveData then builds a NoteData in saveState, writes it through StoredProcedures and,
 * when notes sync is enabled, adds it to Google Calendar. The image path, sound, copy flag and
 * alarm state are static fields, so every instance of this activity in the process shares them.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import mxb.projects.gcalendarUtils.GoogleCalendarTools;
import mxb.projects.utils.AdMob;
import mxb.projects.utils.AlarmRepeat;
import mxb.projects.utils.AudioPlayer;
import mxb.projects.utils.Balloon;
import mxb.projects.utils.BitmapTools;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.LicenseTools;
import mxb.projects.utils.LogTools;
import mxb.projects.utils.OnAudioPlayerListener;
import mxb.projects.utils.PhotoSaver;
import mxb.projects.utils.msgDialog.EditTextWindow;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.DatabaseTools;
import mxb.projects.wsagenda.database.MyDatabase;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.menubar.Datebar;
import mxb.projects.wsagenda.menubar.OnDatebarEventListener;
import mxb.projects.wsagenda.pref.MyPreferences;
import mxb.projects.wsagenda.services.LocalAlarmFunctions;

/**
 * Handles every plain button click of the form in one switch on the view id. Pickers are routed
 * back through onActivityResult by request code.
 */
public class SetupNoteActivity extends Activity implements OnClickListener {
	/**
	 * Log tag passed to LogTools.printLog.
	 */
	private static final String tag = "SetupNoteActivity";
	private final Context context = this;
	/**
	 * Request codes for the activities this class starts itself. The other request codes come from
	 * MainActivity constants.
	 */
	private final int PICK_CONTACT = 1;
	private final int PICK_IMAGE = 2;
	private final int TAKE_PHOTO = 3;
	/**
	 * Ids that tell the shared time-set listener which field a picked time belongs to. The value
	 * is stored in currentTimePickerDialog while the dialog is open.
	 */
	private static final int ORA_DA_ID=1;
	private static final int ORA_A_ID=2;
	private static final int SVEGLIA_ORA_ID=3;
	
	/**
	 * Repeat rule as an AlarmRepeat string. It stays null until a note row, saved state or the
	 * repeat activity supplies one, and setAlarmRepeatData turns empty into the "none" rule.
	 */
	private String current_repeat_string=null;
	private boolean current_feriali_flag=false;
	private boolean current_delete_flag=true;
	/**
	 * Mirrors the repeat icon. setAlarmRepeatData sets it from the rule type, and saveState stores
	 * the rule only while it is true.
	 */
	private boolean alarm_repeat_enabled=false;
	
	/**
	 * Priority id passed to StoredProcedures.getPriorityData. A new note starts at 6.
	 */
	private int current_priority = 6;
	
	/**
	 * Holds "" when there is no image, the decimal id of an icon chosen in SelectObjectActivity,
	 * or a file path. onClick and showIcon use this shape to tell the cases apart.
	 */
	private static String temp_current_image_path=null;
	/**
	 * Alarm sound value for the note. An empty value is replaced by the alarm-note default from
	 * preferences before saving.
	 */
	private static String sveglia_ringtone=null;
	private static boolean copy_in_source_folder=false;
	/**
	 * Alarm state cycled by setSvegliaOnOff through "off", "on" and "sil".
	 */
	private static String sveglia_on_check = "off";
	
	/**
	 * Kept so onPause can dismiss an open time dialog.
	 */
	TimePickerDialog dialogTimePicker;
	
	private int nota_id;
	private String day;
	private Datebar datebar;
	private EditText notaTxt;
	private EditText luogoTxt;
	private EditText contactTxt;
	private ImageView image_thumbnail;
	private ImageView image_deleteBtn;
	private ImageView buttonLoadIcon;
	private ImageView buttonPlayAudioNote;
	private TextView ora_daTxt;
	private TextView ora_aTxt;
	private TextView sveglia_oraTxt;
	private TextView prioritaTxt;
	private ImageView sveglia_onCheck;
	private ImageView alarm_repeatCheck;
	private TextView titleTv;
	
	private MyPreferences Pref;
	
	AdMob adMob=null;
	Balloon balloon=null;
	
	/**
	 * Schedules the delayed tips balloon. onPause clears its queued callbacks, but the local
	 * handlers made in showImage and saveImage are not cleared this way.
	 */
	Handler handler=null;
	
	AudioPlayer ap=null;
	
	/**
	 * Which field the open time dialog edits: ORA_DA_ID, ORA_A_ID or any other id for the alarm
	 * time.
	 */
	int currentTimePickerDialog=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Screen type and the app language are set before setContentView, so the inflated layout
		// picks them up.
		DisplayTools.setScreenType(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Pref = new MyPreferences(this);
		Pref.setApplicationLanguage();

		setContentView(R.layout.activity_setup_note);
		
		// The background comes from preferences, and the text colors chosen further down depend on
		// that same background setting.
		RelativeLayout layout=(RelativeLayout)findViewById(R.id.main_layout);
		Functions.setLayoutBackground(this,layout);
		
		adInit(getResources().getString(R.string.ad_setup_note_unit_id));
		
		ImageView button_help=(ImageView)findViewById(R.id.button_menu_help);
		// A long press on help replays the tips with reset set to true. A normal start waits for
		// start_showBalloon's delay.
		button_help.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				showBalloon(true);
				return true;
			}
		});
		start_showBalloon();
		
		// -1 marks a new note. A row id above zero makes the note load from the provider below.
		nota_id=-1;
		notaTxt = (EditText) findViewById(R.id.setup_note_nota);
		luogoTxt = (EditText) findViewById(R.id.setup_note_fld_luogo);
		contactTxt = (EditText) findViewById(R.id.setup_note_fld_contact);
		
		// The contact is checked when focus leaves the field, so an address that can't be used is
		// reported before save.
		contactTxt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)  checkContact();
			}
		});
		
		prioritaTxt = (TextView) findViewById(R.id.setup_note_fld_priorita);
		prioritaTxt.setOnClickListener(this);
		
		ora_daTxt = (TextView) findViewById(R.id.setup_note_fld_oraDa);
		ora_daTxt.setOnClickListener(this);
		ora_aTxt = (TextView) findViewById(R.id.setup_note_fld_oraA);
		ora_aTxt.setOnClickListener(this);
		sveglia_oraTxt = (TextView)findViewById(R.id.setup_note_sveglia_ora);
		sveglia_oraTxt.setOnClickListener(this);
		
		ImageView button01=(ImageView)findViewById(R.id.button_ok);
		button01.setOnClickListener(this);
		ImageView button02=(ImageView)findViewById(R.id.button_cancel);
		button02.setOnClickListener(this);
		ImageView button_nav=(ImageView)findViewById(R.id.button_navigator);
		button_nav.setOnClickListener(this);
		ImageView button_send_message=(ImageView)findViewById(R.id.button_send_message);
		button_send_message.setOnClickListener(this);
		ImageView button_contacts=(ImageView)findViewById(R.id.button_contacts);
		button_contacts.setOnClickListener(this);
		ImageView button_select_ringtone=(ImageView)findViewById(R.id.button_select_ringtone);
		button_select_ringtone.setOnClickListener(this);
		ImageView button_luoghi=(ImageView)findViewById(R.id.button_luoghi);
		button_luoghi.setOnClickListener(this);
		ImageView buttonRecAudioNote=(ImageView)findViewById(R.id.buttonRecAudioNote);
		buttonRecAudioNote.setOnClickListener(this);
		ImageView buttonLoadPicture=(ImageView)findViewById(R.id.buttonLoadPicture);
		buttonLoadPicture.setOnClickListener(this);
		ImageView buttonCapturePicture=(ImageView)findViewById(R.id.buttonCapturePicture);
		buttonCapturePicture.setOnClickListener(this);
		buttonPlayAudioNote=(ImageView)findViewById(R.id.buttonPlayAudioNote);
		buttonPlayAudioNote.setOnClickListener(this);
		image_thumbnail=(ImageView)findViewById(R.id.image_thumbnail);
		image_thumbnail.setOnClickListener(this);
		image_deleteBtn=(ImageView)findViewById(R.id.image_deleteBtn);
		image_deleteBtn.setOnClickListener(this);
		buttonLoadIcon=(ImageView)findViewById(R.id.buttonLoadIcon);
        buttonLoadIcon.setOnClickListener(this);
		titleTv=(TextView)findViewById(R.id.setup_note_title_comment);
		
		// Every extra and result key in this class carries the package name as a suffix, for
		// example "id" followed by the package name.
		Bundle bundle = getIntent().getExtras(); 
		if ((bundle!=null) && bundle.containsKey("id"+getPackageName())) {
			nota_id=bundle.getInt("id"+getPackageName());
		}
		
		// These run before fillData because they look up sveglia_onCheck and alarm_repeatCheck,
		// which setSvegliaOnOff and setAlarmRepeatData then draw on.
		addListenerOnChkSvegliaOn();
		addListenerOnChkAlarmRepeat();
		
		Uri todoUri = null;
		
		// Reset before restore because the field is static and may still hold the previous
		// instance's image.
		temp_current_image_path="";
		
		if (savedInstanceState != null) {
	        day = savedInstanceState.getString("data");
	        sveglia_oraTxt.setText(savedInstanceState.getString("ora"));
	        luogoTxt.setText(savedInstanceState.getString("luogo"));
	        contactTxt.setText(savedInstanceState.getString("contact"));
	        ora_daTxt.setText(savedInstanceState.getString("oraDa"));
	        ora_aTxt.setText(savedInstanceState.getString("oraA"));
	        sveglia_on_check=savedInstanceState.getString("sveglia");
	        titleTv.setText(savedInstanceState.getString("title"));
	        temp_current_image_path=savedInstanceState.getString("image_path");
	        sveglia_ringtone=savedInstanceState.getString("sveglia_ringtone");
	        current_repeat_string=savedInstanceState.getString("alarm_repeat_string");
	        current_feriali_flag=savedInstanceState.getBoolean("feriali_flag");
	        current_delete_flag=savedInstanceState.getBoolean("delete_flag");
	        alarm_repeat_enabled=savedInstanceState.getBoolean("alarm_repeat_enabled");
	        current_priority=savedInstanceState.getInt("current_priority");
		}
		else {
			// The day extra is a yyyyMMdd string. When it is missing, day becomes "" and fillData
			// replaces it with today.
			if ((bundle!=null) && bundle.containsKey("data_sel"+getPackageName())) {
				day = bundle.getString("data_sel"+getPackageName());
			}
			if (day==null) day="";

			current_priority=6;
			
			// An existing note is addressed as the note content URI plus "/" plus its id, and
			// fillData reads that row.
			if (nota_id>0) {
				todoUri = Uri.parse(ListProvider.NOTE_CONTENT_URI + "/" + nota_id);
				titleTv.setText(getResources().getString(R.string.setup_note_nota_edit_comment));
			}
			else {
				// A new note starts with its alarm off and the default alarm sound from
				// preferences. An "audio_message" extra takes the sound's place.
				sveglia_on_check="off";
				sveglia_ringtone=Pref.getSettingAlarmNote();
				titleTv.setText(getResources().getString(R.string.setup_note_nota_comment));
				if (bundle!=null) {
					if (bundle.containsKey("message"+getPackageName())) { 
						notaTxt.setText(bundle.getString("message"+getPackageName()).toString());
					}
					if (bundle.containsKey("audio_message"+getPackageName())) { 
						sveglia_ringtone=bundle.getString("audio_message"+getPackageName()).toString();
					}
				}
			}
		}
	    
		// Runs in all three cases (restored, existing, new). Only an existing note that is not
		// being restored passes a URI.
		fillData(todoUri);
		
		ImageView button_saveAsNewNote=(ImageView)findViewById(R.id.button_saveAsNewNote);
		// Saving as a new note only makes sense for a note that already has a row, so the button
		// is hidden otherwise.
		if (nota_id>0) {
			button_saveAsNewNote.setOnClickListener(this);
			button_saveAsNewNote.setVisibility(View.VISIBLE);
		}
		else {
			button_saveAsNewNote.setVisibility(View.GONE);
		}
		
		// The date bar starts on the current day. Picking a date or long-touching one goes through
		// updateDisplayDate, which may refuse the change; a plain tap does nothing.
		datebar = new Datebar(this,this,day,true,false);
		datebar.setDateFormat(DateTimeTools.FORMAT_DATE_DISPLAY_SHORT_WITH_DAY);
		datebar.setStep(20);
		datebar.setDatebarEventListener(new OnDatebarEventListener() {
			@Override
			public void onDateSet(int action, String date_db) {
				if (date_db!=null) {
					updateDisplayDate(date_db);
				}
			}
			@Override
			public void onDateClick(String date_db) {}
			@Override
			public void onDateLongTouch(String date_db) {
				if (date_db!=null) {
					updateDisplayDate(date_db);
				}
			}
		});
		
		// Set Color
		int textColor=Color.parseColor(Functions.getTextColorForPlainView(context, MyPreferences.getSettingLayoutBackground(context), 
				getResources().getString(R.color.text_color_light), getResources().getString(R.color.text_color), 450, true));
		// One text color is derived from the preferred layout background and applied to the date
		// bar, the labels and the value fields. The title gets its own pair of title colors.
		datebar.setDateTextColor(textColor);
		
		TextView dalleTv=(TextView)findViewById(R.id.dalleTv);
		TextView alleTv=(TextView)findViewById(R.id.alleTv);
		TextView luogoTv=(TextView)findViewById(R.id.luogoTv);
		TextView contactTv=(TextView)findViewById(R.id.contactTv);
		TextView setup_note_alarm_oraTv=(TextView)findViewById(R.id.setup_note_alarm_oraTv);
		TextView setup_note_alarm_repeatTv=(TextView)findViewById(R.id.setup_note_alarm_repeatTv);
		
		dalleTv.setTextColor(textColor);
		alleTv.setTextColor(textColor);
		luogoTv.setTextColor(textColor);
		contactTv.setTextColor(textColor);
		setup_note_alarm_oraTv.setTextColor(textColor);
		setup_note_alarm_repeatTv.setTextColor(textColor);
		
		sveglia_oraTxt.setTextColor(textColor);
		luogoTxt.setTextColor(textColor);
		contactTxt.setTextColor(textColor);
		ora_daTxt.setTextColor(textColor);
		ora_aTxt.setTextColor(textColor);

		titleTv.setTextColor(
				Color.parseColor(Functions.getTextColorForPlainView(context, MyPreferences.getSettingLayoutBackground(context), 
						getResources().getString(R.color.title_color_light), getResources().getString(R.color.title_color_dark), 450, true))
		);
		
		// The play button shows only when the current sound is a recorded audio note.
		enableButtonPlayNote();
	}

    /**
     * Binds the alarm icon. Each tap advances the alarm state one step through setSvegliaOnOff.
     */
    public void addListenerOnChkSvegliaOn() {
    	sveglia_onCheck = (ImageView) findViewById(R.id.setup_note_sveglia_on_check);
	 
    	sveglia_onCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSvegliaOnOff(true,null);
			}
		});
 
    }

    /**
     * With toggle true the state cycles off to on, on to sil (with a silent-alarm toast), and
     * anything else to off. With toggle false the given value is stored as is. The icon is redrawn
     * in both cases.
     */
    private void setSvegliaOnOff(boolean toggle,String value) {
    	if (toggle) {
    		if (sveglia_on_check.equals("off")) {
    			sveglia_on_check = "on";
    		}
    		else if (sveglia_on_check.equals("on")) {
    			sveglia_on_check = "sil";
    			Functions.makeToast(this,getResources().getString(R.string.sveglia_silent));
    		}
    		else sveglia_on_check = "off";
    	}
    	else sveglia_on_check=value;
    	Functions.set_alarm_view(this, sveglia_onCheck, sveglia_on_check);
    }

    /**
     * Repeat is offered only when Limitations allows it; otherwise the icon and its label are
     * hidden and never get a listener. A tap on an active repeat clears it on the spot, while a
     * tap on an inactive one opens the repeat setup activity.
     */
    public void addListenerOnChkAlarmRepeat() {
    	alarm_repeatCheck = (ImageView) findViewById(R.id.setup_note_alarm_repeat_check);
    	
    	if (Limitations.canAccessToAlarmRepeat(this, false)) {
    		
	    	alarm_repeatCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alarm_repeat_enabled) {
						// Only the flag, icon and label change here. current_repeat_string keeps
						// its old rule, but saveState stores "" while the flag is false.
						alarm_repeat_enabled=false;
						alarm_repeatCheck.setImageDrawable(getResources ().getDrawable(R.drawable.sveglia_repeat_off));
						TextView textView=(TextView)findViewById(R.id.setup_note_alarm_repeatTv);
						textView.setText(getResources().getString(R.string.alarm_repeat_none));
					}
					else start_SetupAlarmRepeatActivity();
				}
			});
    	}
    	else {
    		alarm_repeatCheck.setVisibility(View.GONE);
    		TextView textView=(TextView)findViewById(R.id.setup_note_alarm_repeatTv);
    		textView.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Empty text is ignored. An email address is checked against the send-email setting and a
     * phone number against the send-SMS setting, with a toast when that setting is off. Any other
     * text gets a wrong-address toast. Nothing is blocked: the check only informs.
     */
    private void checkContact() {
    	String txt=contactTxt.getText().toString();
    	if (!TextUtils.isEmpty(txt)) {
    		if (Functions.isEmailAddress(txt)) {
    			if (!MyPreferences.checkSendEmail(context)) {
    				LogTools.makeToast(context, context.getResources().getString(R.string.setup_note_send_email_message));
    			}
    		}
    		else if (Functions.isPhoneNumber(txt)) {
    			if (!MyPreferences.checkSendSms(context)) {
    				LogTools.makeToast(context, context.getResources().getString(R.string.setup_note_send_sms_message));
    			}
    		}
    		else {
				LogTools.makeToast(context, context.getResources().getString(R.string.setup_note_send_message_wrong_address_message));
    		}
    	}
    }
    
    /**
     * Called after load and after a new sound is picked, so the button follows the current sound.
     */
    private void enableButtonPlayNote() {
    	if (Functions.isRecordedAudio(sveglia_ringtone)) buttonPlayAudioNote.setVisibility(View.VISIBLE);
    	else buttonPlayAudioNote.setVisibility(View.GONE);
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setup_note, menu);
        return true;
    }
    
    /**
     * The back menu item cancels exactly like the cancel button. Other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;
        switch (item.getItemId()) {
	        case R.id.action_setup_note_back:
	        	go_back();
	        	break;
	        default:
	            result = super.onOptionsItemSelected(item);
	            break;
        }
        return result;
    }

	/**
	 * TextViews do not keep their text across recreation by default, so each shown value and every
	 * piece of note state kept only in fields is written here under the keys onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    
	    outState.putString("ora", sveglia_oraTxt.getText().toString());
	    outState.putString("luogo", luogoTxt.getText().toString());
	    outState.putString("contact", contactTxt.getText().toString());
	    outState.putString("oraDa", ora_daTxt.getText().toString());
	    outState.putString("oraA", ora_aTxt.getText().toString());
	    outState.putString("data", day);
	    outState.putString("sveglia", sveglia_on_check);
	    outState.putString("title", titleTv.getText().toString());
	    outState.putString("image_path", temp_current_image_path);
	    outState.putString("sveglia_ringtone", sveglia_ringtone);
	    outState.putString("alarm_repeat_string", current_repeat_string);
	    outState.putBoolean("feriali_flag", current_feriali_flag);
	    outState.putBoolean("delete_flag", current_delete_flag);
	    outState.putBoolean("alarm_repeat_enabled", alarm_repeat_enabled);
	    outState.putInt("current_priority", current_priority);
	}
	
	/**
	 * Picker buttons open their activity or dialog. Ok and save-as-new write the note and close.
	 * Send builds a message from the form.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_thumbnail:
				// Uses the shape of the image value: longer than 5 chars is a file path, which
				// gets previewed; 1 to 5 chars is an icon id such as "12", which reopens the icon
				// selector; empty opens the gallery.
				if (temp_current_image_path.length()>5) start_ImagePreview();
				else if (temp_current_image_path.length()>0) start_SelectObjectsActivity();
					 else start_GalleryImagePicker();
				break;
			case R.id.button_cancel:
				go_back();
				break;
			case R.id.button_ok:
				saveData();
				break;
			case R.id.setup_note_fld_priorita:
				start_ListPrioritaActivity();
				break;
			case R.id.setup_note_fld_oraDa:
				start_TimePickerDialog(ORA_DA_ID);
				break;
			case R.id.setup_note_fld_oraA:
				start_TimePickerDialog(ORA_A_ID);
				break;
			case R.id.buttonLoadIcon:
				start_SelectObjectsActivity();
				break;
			case R.id.image_deleteBtn:
				removeImage();
				break;
			case R.id.buttonLoadPicture:
				start_GalleryImagePicker();
				break;
			case R.id.buttonCapturePicture:
				start_CameraImagePicker();
				break;
			case R.id.button_navigator:
				start_NavigatorActivity();
				break;
			case R.id.button_luoghi:
				start_ListLuoghiActivity();
				break;
			case R.id.button_send_message:
			    String luogo = luogoTxt.getText().toString();
			    String oraDa = ora_daTxt.getText().toString();
			    String oraA = ora_aTxt.getText().toString();
			    String nota=notaTxt.getText().toString();
			    
			    // Builds the body as "place, <from> start <to> end", then a newline and the note
			    // text. The time part is left out when both times are "00:00". For example, place
			    // "Park", 09:00 to 10:00 and note "Call\nBring map" give that line plus the note,
			    // with subject "Call".
			    String tmpString="";
			    if (luogo!=null && luogo.length()>0) {
			    	tmpString=tmpString+luogo+", ";
			    }
			    if (oraDa!=null && oraA!=null) {
			    	if (oraDa.compareTo("00:00")!=0 || oraA.compareTo("00:00")!=0) {
			    		tmpString=tmpString+
			    				getResources().getString(R.string.dalle)+" "+
			    				oraDa+" "+
			    				getResources().getString(R.string.alle)+" "+
			    				oraA;
			    	}
			    }
				String subject=getResources().getString(R.string.app_name);
			    tmpString=tmpString+"\n"+nota;
			    // The subject is the note's first line only when the note has more than one line.
			    // Otherwise the app name is used.
			    if (!TextUtils.isEmpty(nota) && nota.indexOf("\n")>-1) subject=nota.substring(0, nota.indexOf("\n"));
			    
				String file_audio=null;
			    // An audio file is attached only when the sound is set, differs from the default
			    // alarm sound, and is a recorded audio note.
			    if (!TextUtils.isEmpty(sveglia_ringtone) && !sveglia_ringtone.equals(Pref.getSettingAlarmNote())) {
			    	if (Functions.isRecordedAudio(sveglia_ringtone)) file_audio=sveglia_ringtone;
			    }
			    if (!Functions.send_message(this,contactTxt.getText().toString(),subject,tmpString,temp_current_image_path,file_audio)) {
			    	Functions.makeToast(this,getResources().getString(R.string.send_message_failure));
			    }
				break;
			case R.id.button_contacts:
				start_ContactPickerActivity();
				break;
			case R.id.setup_note_sveglia_ora:
				start_TimePickerDialog(SVEGLIA_ORA_ID);
				break;
			case R.id.button_select_ringtone:
				start_ringtoneDialog(false);
				break;
			case R.id.buttonRecAudioNote:
				start_ringtoneDialog(true);
				break;
			case R.id.buttonPlayAudioNote:
				playAudioNote();
				break;
			case R.id.button_saveAsNewNote:
				saveAsNewNote();
				break;
			default:
				break;
		}
	}
	
	/**
	 * In any orientation other than portrait, the note text is edited in EditTextWindow. The
	 * edited text comes back under EDIT_TEXT_WINDOW_ID in onActivityResult.
	 */
	public void onBtnClicked(View v) {
		if (DisplayTools.getOrientation(this)!=DisplayTools.ORIENTATION_PORTRAIT) {
			Intent intent = new Intent(this,EditTextWindow.class);
			intent.putExtra("text"+getPackageName(), notaTxt.getText().toString());
			startActivityForResult(intent,MainActivity.EDIT_TEXT_WINDOW_ID);
		}
	}
	
	/**
	 * nota_id is set to 0 before saving, so insertOrUpdateNota gets 0 instead of the loaded row
	 * id. The limit check uses the same day as saveData.
	 */
	private void saveAsNewNote() {
		if (Limitations.canAddNewNote(this, true, day)) {
			nota_id=0;
			saveData();
		}
	}
	
	/**
	 * The player is created on the first call and then reused. Each play sets the path again so a
	 * newly picked sound is used. The stop listener restores the play icon when playback ends on
	 * its own.
	 */
	private void playAudioNote() {
		if (ap==null) {
			ap=new AudioPlayer(context, sveglia_ringtone);
			ap.setAudioPlayerListener(new OnAudioPlayerListener() {
				@Override
				public void onStop(String path) {
					buttonPlayAudioNote.setImageResource(R.drawable.button_play);
				}
			});
		}
		if (ap.isPlaying()) {
			ap.stop();
			buttonPlayAudioNote.setImageResource(R.drawable.button_play);
		}
		else {
			ap.setPath(sveglia_ringtone);
			ap.play();
			buttonPlayAudioNote.setImageResource(R.drawable.button_stop);
		}
	}
	
	/**
	 * The stored image is deleted through Functions before the path is cleared. The thumbnail then
	 * goes back to the add-image placeholder and the delete button is hidden.
	 */
	private void removeImage() {
		Functions.deleteNoteImage(temp_current_image_path);
		temp_current_image_path="";
		setThumbnail(null,false);
	}
	
    /**
     * With a null URI only the widgets are drawn from the current fields, for a new or restored
     * note. With a URI the note row is read first and overrides those fields.
     */
    private void fillData(Uri uri) {
    	// Generate default date
    	if (TextUtils.isEmpty(day)) {
    	    GregorianCalendar dataoggi = new GregorianCalendar();
    	    // Today as yyyyMMdd, the same eight-digit format the day extra, the date bar and
    	    // saveState use.
    	    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");      
    	    day=formatter.format(dataoggi.getTime()).toString();
    	}
	    if (sveglia_oraTxt.getText() == null) sveglia_oraTxt.setText("08:00");
	    
	    if (uri==null) {
	    	 setThumbnail(null,false);
	    	 setSvegliaOnOff(false,sveglia_on_check);
		     setAlarmRepeatData();
		     showImage(true);
		     setPriorityField(current_priority);
	    }
	    else {
	    	Cursor cursor = getContentResolver().query(uri, MyDatabase.NoteMetaData.projection, null, null, null);
		    if (!DatabaseTools.isCursorEmpty(cursor)) {
		    	cursor.moveToFirst();
		    	// Each column is looked up by name with getColumnIndexOrThrow, so a projection
		    	// without one of these columns throws instead of reading the wrong column.
		    	if (nota_id<=0) nota_id=cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		        day=cursor.getString(cursor.getColumnIndexOrThrow("giorno"));
		        sveglia_ringtone=cursor.getString(cursor.getColumnIndexOrThrow("sveglia_ringtone"));
		        current_priority=cursor.getInt(cursor.getColumnIndexOrThrow("id_priorita"));
		        String oraDa=cursor.getString(cursor.getColumnIndexOrThrow("ora_da"));
		        String oraA=cursor.getString(cursor.getColumnIndexOrThrow("ora_a"));
		        // A stored null time is shown as "00:00", the value the rest of the class treats
		        // as unset.
		        if (oraDa==null) oraDa="00:00";
		        if (oraA==null) oraA="00:00";
		        notaTxt.setText(cursor.getString(cursor.getColumnIndexOrThrow("nota")));
		        luogoTxt.setText(cursor.getString(cursor.getColumnIndexOrThrow("luogo")));
		        contactTxt.setText(cursor.getString(cursor.getColumnIndexOrThrow("contact_url")));
		        ora_daTxt.setText(oraDa);
		        ora_aTxt.setText(oraA);
		        sveglia_oraTxt.setText(cursor.getString(cursor.getColumnIndexOrThrow("nota_ora")));
		        temp_current_image_path=cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
		        String sveglia_flag=cursor.getString(cursor.getColumnIndexOrThrow("nota_alarm_on"));
		        setSvegliaOnOff(false,sveglia_flag);
		        
		        current_repeat_string=cursor.getString(cursor.getColumnIndexOrThrow("cod_repeat"));
		        // Type 0 means no repeat. The detail column carries both the weekday flag and the
		        // delete-old flag, which AlarmRepeat splits apart.
		        alarm_repeat_enabled=(AlarmRepeat.getType(current_repeat_string)!=0);
		        String flag=cursor.getString(cursor.getColumnIndexOrThrow("cod_repeat_details"));
		        current_feriali_flag=AlarmRepeat.getAlarmRepeatFerialiFlag(flag);
		        current_delete_flag=AlarmRepeat.getAlarmRepeatDeleteOldFlag(flag);
		        setAlarmRepeatData();
		        // In debug builds a locked alarm is marked by a dot appended to the title.
		        if (Dedicated.isDebug()) {
			        boolean lock=(cursor.getInt(cursor.getColumnIndexOrThrow("alarm_lock"))==1);
			        if (lock)  titleTv.setText(titleTv.getText().toString()+".");
		        }
			    cursor.close();
		    }
		    // Also covers a row that stored no sound, so playback and save always have a value to
		    // use.
		    if (TextUtils.isEmpty(sveglia_ringtone)) sveglia_ringtone=Pref.getSettingAlarmNote();
		    setPriorityField(current_priority);
	        showImage(true);
	    }
	}	
	
	/**
	 * Shows "id: name" on the priority's own color, with a text color chosen against that color.
	 * An unknown id (null data) leaves the field as it was.
	 */
	private void setPriorityField(int id) {
		PrioritaData data = StoredProcedures.getPriorityData(context, id);
		if (data!=null) {
			prioritaTxt.setText(data.priorita_id+": "+data.nome);
			prioritaTxt.setBackgroundColor(Color.parseColor(data.colore));
			prioritaTxt.setTextColor(Color.parseColor(Functions.getTextColorForPlainView(context, data.colore,
					getResources().getString(R.color.text_color_light), getResources().getString(R.color.text_color), 450, true)));
		}
	}
	
	/**
	 * An empty rule is first replaced by the "none" rule. Type 1 shows the day count from
	 * getContent_ogni, types 2 and 3 show fixed labels, and any other type shows "none". The icon
	 * and alarm_repeat_enabled follow the type.
	 */
	private void setAlarmRepeatData() {
		String text="";
		if (TextUtils.isEmpty(current_repeat_string)) current_repeat_string=AlarmRepeat.setContent_none();
		int type=AlarmRepeat.getType(current_repeat_string);
		switch (type) {
			case 1:
				int daysnum=AlarmRepeat.getContent_ogni(current_repeat_string);
				text=getResources().getString(R.string.setup_note_alarm_repeat)+": "+
						getResources().getString(R.string.alarm_repeat_ogni)+" "+Integer.toString(daysnum)+
						" "+getResources().getString(R.string.giorni);
				alarm_repeatCheck.setImageDrawable(getResources().getDrawable(R.drawable.sveglia_repeat_on));
				alarm_repeat_enabled=true;
				break;
			case 2:
				text=getResources().getString(R.string.setup_note_alarm_repeat)+": "+
				getResources().getString(R.string.alarm_repeat_mese);
				alarm_repeatCheck.setImageDrawable(getResources().getDrawable(R.drawable.sveglia_repeat_on));
				alarm_repeat_enabled=true;
				break;
			case 3:
				text=getResources().getString(R.string.setup_note_alarm_repeat)+": "+
				getResources().getString(R.string.alarm_repeat_settimana);
				alarm_repeatCheck.setImageDrawable(getResources().getDrawable(R.drawable.sveglia_repeat_on));
				alarm_repeat_enabled=true;
				break;
			default:
				text=getResources().getString(R.string.alarm_repeat_none);
				alarm_repeatCheck.setImageDrawable(getResources().getDrawable(R.drawable.sveglia_repeat_off));
				alarm_repeat_enabled=false;
		}
		
		TextView textView=(TextView)findViewById(R.id.setup_note_alarm_repeatTv);
		textView.setText(text);
	}
	
	/**
	 * An icon id is drawn at once. Otherwise the photo is loaded 200 ms later on a new Handler,
	 * which onPause's removeCallbacks does not cancel.
	 */
	private void showImage(final boolean reload) {
    	if (!showIcon()) {
    		Handler handler=new Handler();
    		handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					_showImage(reload);
				}
			}, 200);
    	}
	}

	/**
	 * Returns true only when the value maps to an icon id above zero, which is then parsed and
	 * drawn. An id of 0 clears the value. Other results leave it unchanged and return false, so
	 * showImage treats it as a file.
	 */
	private boolean showIcon() {
		boolean found=false;
		int id=ShiftIcons.getObjectIdFromPath(temp_current_image_path);
		if (id > 0) {
			ShiftIcons.setObjectIcon(Integer.parseInt(temp_current_image_path), image_thumbnail,false);
			image_deleteBtn.setVisibility(View.VISIBLE);
			found=true;
		}
		else if (id==0) {
			temp_current_image_path="";
			image_deleteBtn.setVisibility(View.GONE);
		}
		return found;
	}
	
	/**
	 * reload true skips the cached thumbnail and rebuilds it with cut set to true. Every call in
	 * this class passes true. A missing file clears the path and shows the placeholder.
	 */
	private void _showImage(boolean reload) {
		if (PhotoSaver.photoExists(temp_current_image_path)) {
	        Bitmap bitmap;
	        if (!reload) {
	        	bitmap=BitmapTools.getThumbnailImageBitmap(temp_current_image_path, 0);
	        } else bitmap=null;
	        if (bitmap==null) bitmap=setThumbnail(temp_current_image_path,true);
	        if (bitmap!=null) {
	        	image_thumbnail.setImageBitmap(bitmap);
	        }
	        else setThumbnail(null,false);
		}
		else {
			temp_current_image_path="";
			setThumbnail(null,false);
		}
	}
	
    /**
     * Each request code stores its answer in the matching field and redraws it. Most branches
     * require RESULT_OK and data, but the contact branch checks only for data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_CONTACT && data!=null) {
           if (data != null) {
              Uri uri = data.getData();
     
              if (uri != null) {
                Cursor c = null;
                try {
                   // Reads the number column of the picked phone row into the contact field. The
                   // cursor is closed in finally whether the query succeeds or throws.
                   c = getContentResolver().query(uri, new String[] {
                            ContactsContract.CommonDataKinds.Phone.NUMBER,  
                            ContactsContract.CommonDataKinds.Phone.TYPE },
                         null, null, null);            
     
                   if (c != null && c.moveToFirst()) {
                      String number = c.getString(0);
                      contactTxt.setText(number);
                   } 
                } catch (Exception e) {
            	   if (c != null)  c.close(); 
                  Functions.makeToast(this, "Error importing contact !");
                } finally {
                  if (c != null) c.close();
                }
              }
            }
         }else if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
       		waitLayout(true,null);
           	Uri selectedImageURI = data.getData();
               // The gallery URI is turned into a file path before saveImage, because _saveImage
               // rejects values starting with "http" or "content".
               temp_current_image_path= PhotoSaver.getRealPathFromURI(this,selectedImageURI);
                    saveImage(temp_current_image_path,0,false);
           }else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
           	// The camera result carries no path. The path stored before the capture in
           	// start_CameraImagePicker is used, and onSaveInstanceState keeps it if the activity
           	// was recreated meanwhile.
           	saveImage(temp_current_image_path,0,false);
          }else if (resultCode==RESULT_OK && requestCode==MainActivity.AUDIOFILE_PICKER_ACTIVITY_ID) {
       		if (data != null) {
       			sveglia_ringtone=data.getExtras().getString("ringtone" + this.getPackageName());
       			enableButtonPlayNote();
       		}
      	  }else if (resultCode==RESULT_OK && requestCode==MainActivity.LIST_LUOGHI_ACTIVITY_ID) {
       		if (data != null) {
       			luogoTxt.setText(data.getExtras().getString("luogo" + this.getPackageName()));
       		}
      	  }else if (resultCode==RESULT_OK && requestCode==MainActivity.SELECT_PRIORITY_ACTIVITY_ID) {
       		if (data != null) {
       			current_priority=data.getExtras().getInt("id" + this.getPackageName());
       			setPriorityField(current_priority);
       		}
      	  }else if (resultCode==RESULT_OK && requestCode==MainActivity.SETUP_ALARM_REPEAT_ACTIVITY_ID) {
       		if (data != null) {
       			current_repeat_string=data.getExtras().getString("repeat_string" + this.getPackageName());
       			current_feriali_flag=data.getExtras().getBoolean("feriali_flag" + this.getPackageName());
       			current_delete_flag=data.getExtras().getBoolean("delete_flag" + this.getPackageName());
       			setAlarmRepeatData();
       		}
      	  }else if (resultCode==RESULT_OK && requestCode==MainActivity.EDIT_TEXT_WINDOW_ID) {
       		if (data != null) {
       			notaTxt.setText(data.getExtras().getString("text" + this.getPackageName()));
       		}
      	  }
          else if (requestCode==MainActivity.SELECT_OBJECTS_ACTIVITY_ID && resultCode==RESULT_OK && data != null) {
      		Bundle extras=data.getExtras();
          	// An icon is stored as its numeric id in decimal text, for example 12 becomes "12".
          	// showIcon and onClick recognise that form.
          	temp_current_image_path=Integer.toString(extras.getInt("id" + this.getPackageName()));	
          	showIcon();
          }
    }
    
    /**
     * An empty path shows the placeholder, hides the delete button and returns null. Otherwise the
     * thumbnail width comes from get_thumbMaxWidth. In cut mode the height is the container's
     * measured height, turned negative when above zero. Otherwise the width is turned negative.
     * For example, width 200 gives 200 by -150 in cut mode with a measured height of 150, and -200
     * by 200 otherwise.
     */
    private Bitmap setThumbnail(String imagePath,boolean cut) {
    	Bitmap bitmap = null;
        if (TextUtils.isEmpty(imagePath)) {
        	image_thumbnail.setImageResource(R.drawable.button_add_image_selector);
        	image_deleteBtn.setVisibility(View.GONE);
        }
        else {
        	RelativeLayout image_thumbnail_layout=(RelativeLayout)findViewById(R.id.image_thumbnail_layout);
    	    int thumbWidth=BitmapTools.get_thumbMaxWidth(context,3);
    	    
    	    int thumbHeight=thumbWidth;
    	    if (cut) {
    	    	thumbHeight=image_thumbnail_layout.getMeasuredHeight();
    	    	if (thumbHeight>0) thumbHeight=-thumbHeight;
    	    }
    	    else if (thumbWidth>0) thumbWidth=-thumbWidth;
    	    
        	image_deleteBtn.setVisibility(View.VISIBLE);
        	// The rotation read from the image is passed along with the size so
        	// ShrinkWallpaperBitmap can apply it.
        	int rotate=BitmapTools.getBitmapRotation(imagePath);
            bitmap = BitmapTools.ShrinkWallpaperBitmap(imagePath,rotate,0,
        				thumbWidth,thumbHeight,cut ? 7 : 5,null);
        }
        return bitmap;
    }
 
    /**
     * Returns RESULT_CANCELED with action "cancel", so the caller can tell a cancel from a save.
     */
    public void go_back() {
       Intent risposta = new Intent();
       risposta.putExtra("action"+this.getPackageName(), "cancel");
       setResult(RESULT_CANCELED, risposta);
       finish();
    }
     
    /**
     * The result is set before finish so the caller receives "ok". If Limitations refuses the day,
     * nothing is saved and the screen stays open.
     */
    public void saveData() {
    	if (Limitations.canAddNewNote(this, true, day)) {
            Intent risposta = new Intent();
            risposta.putExtra("action"+this.getPackageName(), "ok");
            setResult(RESULT_OK, risposta);
         	checkContact();
            saveState();
            finish();
    	}
    }
    
    /**
     * Copies the form into a NoteData and writes it. Empty times become "00:00" and an empty sound
     * becomes the default alarm sound. giorno_backup keeps the chosen day even when a repeat moves
     * giorno.
     */
    private void saveState() {
    	NoteData nota=new NoteData();
    	
        nota.alarmOra = sveglia_oraTxt.getText().toString();
        nota.alarmOn = sveglia_on_check;
        nota.nota=notaTxt.getText().toString();
        nota.luogo= luogoTxt.getText().toString();
        nota.contact= contactTxt.getText().toString();
        nota.oraDa= ora_daTxt.getText().toString();
        nota.oraA= ora_aTxt.getText().toString();
        if (nota.oraDa.length()<=0) nota.oraDa="00:00";
        if (nota.oraA.length()<=0) nota.oraA="00:00";
        if (TextUtils.isEmpty(sveglia_ringtone)) sveglia_ringtone=Pref.getSettingAlarmNote();
        nota.ringtone=sveglia_ringtone;
        nota.giorno=nota.giorno_backup=day;
        nota.priority_id=current_priority;
        
        if (alarm_repeat_enabled) {
        	nota.alarmRepeatString=current_repeat_string;
        	// With repeat on, the stored day is the next real alarm date from AlarmRepeat. When it
        	// differs, day follows it and a toast shows the new date in the short display format.
        	String new_date=AlarmRepeat.getRealAlarmDate(context,day,nota.alarmOra,current_repeat_string,current_feriali_flag);
            if (!nota.giorno.equals(new_date)) {
            	nota.giorno=day=new_date;
            	Functions.makeToast(this,getResources().getString(R.string.alarm_repeat_prossima_data_message)+" "+
            					DateTimeTools.convert_data_format(day, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY_SHORT_WITH_DAY));
            }
        } else {
        	nota.alarmRepeatString="";
        }
        nota.alarmRepeatFerialiFlag=current_feriali_flag;
        nota.alarmRepeatDeleteOldFlag=current_delete_flag;
        
        nota.imageUrl=temp_current_image_path;
        
        // nota_id is -1 for a new note, 0 after save-as-new, or the loaded row id. The id returned
        // by insertOrUpdateNota is kept and copied into the note before the calendar export uses
        // it.
        nota_id=StoredProcedures.insertOrUpdateNota(context,nota_id,nota);
        nota.id=nota_id;
        // Adds the place to the saved places list when insertLuogoIfNew finds it new.
        StoredProcedures.insertLuogoIfNew(context, nota.luogo);
        
        if (GoogleCalendarTools.googleCalendarIsEnabled(context,GoogleCalendarTools.SYNC_NOTES)) {
        	int err=GoogleCalendarTools.insertEventNote(context, nota);
    		// Only results at or below ERROR_GENERIC are shown as errors.
    		if (err<=GoogleCalendarTools.ERROR_GENERIC) {
    			GoogleCalendarTools.displayError(this, err);
    		}
        }
    }
    
    /**
     * The new date is dropped when Limitations refuses a day change. The date bar's own display is
     * not touched here.
     */
    private void updateDisplayDate(String giorno) {
    	if (Limitations.canChangeDayOfNote(this, true)) day=giorno;
    }
    
    /**
     * Opens the dialog on the alarm time without changing currentTimePickerDialog, so the picked
     * time goes to whichever id was set last.
     */
    public void start_TimePickerDialog() {
        String titolo = getResources().getString(R.string.setup_note_sveglia_ora_comment);
    	String[] orario=DateTimeTools.split_ora(sveglia_oraTxt.getText().toString());
    	int pHour=Integer.parseInt(orario[0]);
    	int pMins=Integer.parseInt(orario[1]);
        dialogTimePicker=new TimePickerDialog(this, mTimeSetListener, pHour, pMins,true);
        dialogTimePicker.setTitle(titolo);
        dialogTimePicker.show();
    }
    
    /**
     * The dialog starts at the field's current "HH:MM" value. split_ora must yield two numeric
     * parts, or parseInt throws. The id is stored before show so the shared listener knows which
     * field to update.
     */
    public void start_TimePickerDialog(int caller_id) {
    	String[] orario;
    	String titolo;
   		switch (caller_id) {
    		case ORA_DA_ID:
    			orario=DateTimeTools.split_ora(ora_daTxt.getText().toString());
    	    	titolo = getResources().getString(R.string.dalle);
    			break;
    		case ORA_A_ID:
    	    	orario=DateTimeTools.split_ora(ora_aTxt.getText().toString());
    	    	titolo = getResources().getString(R.string.alle);
    			break;
    		default:
    			orario=DateTimeTools.split_ora(sveglia_oraTxt.getText().toString());
    			titolo = getResources().getString(R.string.setup_note_sveglia_on_check);
    			break;
    	}
    	int pHour=Integer.parseInt(orario[0]);
    	int pMins=Integer.parseInt(orario[1]);
        dialogTimePicker=new TimePickerDialog(this, mTimeSetListener, pHour, pMins,true);
        dialogTimePicker.setTitle(titolo);
        currentTimePickerDialog=caller_id;
        dialogTimePicker.show();
    }
    
    // Handle time picker Action 
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
		public void onTimeSet(TimePicker view, int hour, int mins) {
        	updateDisplayTime(currentTimePickerDialog,hour,mins);
        }
    }; 
    
	/**
	 * Setting a start time also fills an unset end ("00:00") with the same value. Setting the
	 * alarm fills an unset start, and then an unset end, with the alarm time. For example, an
	 * alarm of 9:30 on an empty form sets start and end to the same joined time.
	 */
	private void updateDisplayTime(int caller_id,int pHour,int pMins) {
		switch (caller_id) {
		case ORA_DA_ID:
	       	if (ora_aTxt.getText().toString().equals("00:00")) ora_aTxt.setText(DateTimeTools.join_ora(Integer.toString(pHour),Integer.toString(pMins)));
	       	ora_daTxt.setText(DateTimeTools.join_ora(Integer.toString(pHour),Integer.toString(pMins)));
	       	
	       	// When calendar note alarms are enabled, a positive HourDiff between the alarm and the
	       	// start time triggers a toast suggesting an alarm before the event.
	       	if (GoogleCalendarTools.checkGcalendarNoteAlarmsMessage(context)) {
	       		if (DateTimeTools.HourDiff(sveglia_oraTxt.getText().toString(),ora_daTxt.getText().toString())>0)
	       			LogTools.makeToast(context, context.getResources().getString(R.string.gcalendar_set_alarm_before_event_message));
	       	}
	       	
			break;
		case ORA_A_ID:
	       	ora_aTxt.setText(DateTimeTools.join_ora(Integer.toString(pHour),Integer.toString(pMins)));
			break;
		default:
	    	sveglia_oraTxt.setText(DateTimeTools.join_ora(Integer.toString(pHour),Integer.toString(pMins)));
	    	if (ora_daTxt.getText().toString().equals("00:00")) {
	    		ora_daTxt.setText(DateTimeTools.join_ora(Integer.toString(pHour),Integer.toString(pMins)));
	    		if (ora_aTxt.getText().toString().equals("00:00")) ora_aTxt.setText(DateTimeTools.join_ora(Integer.toString(pHour),Integer.toString(pMins)));
	    	}
	    	
	    	if (GoogleCalendarTools.checkGcalendarNoteAlarmsMessage(context)) {
	       		if (DateTimeTools.HourDiff(sveglia_oraTxt.getText().toString(),ora_daTxt.getText().toString())>0)
	       			LogTools.makeToast(context, context.getResources().getString(R.string.gcalendar_set_alarm_before_event_message));
	       	}
	    	
			break;
		}
	}
	
	/**
	 * Needs Google Maps installed and a place longer than 3 characters: "Park" is sent, "Bar" gets
	 * an address-error toast.
	 */
	private void start_NavigatorActivity() {
    	if (Functions.isAppInstalled(this,"com.google.android.apps.maps")) {
	    	String luogo=luogoTxt.getText().toString();
	    	if (luogo!=null) {
	    		if (luogo.length()>3) {
	    			Functions.start_googleMaps(this,luogo);
	    		}
	    		else Functions.makeToast(this,getResources().getString(R.string.navigator_address_error).toString());
	    	}
	    } else Functions.makeToast(this,getResources().getString(R.string.navigator_missing).toString());
	}
    
	/**
	 * Asks for a phone entry with the phone item MIME type. When no app handles the intent, a
	 * toast is shown instead of a crash.
	 */
	private void start_ContactPickerActivity() {
		try {
	        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	        intent.setType("vnd.android.cursor.item/phone_v2");
	        startActivityForResult(intent,PICK_CONTACT);
		} catch (ActivityNotFoundException ex) {
             ex.printStackTrace();
             Functions.makeToast(this, "Sorry, this function is not supported by your device.");
		}
	}
 
		/**
		 * Stores the path and copy flag in the static fields, then runs the work 200 ms later on a
		 * local Handler. _saveImage always gets gallery id 0 here, and the image is redrawn
		 * afterwards.
		 */
		private void saveImage(String path,int gallery_id,boolean copy_in_source_folder_flag) {
        copy_in_source_folder=copy_in_source_folder_flag;
        temp_current_image_path=path;
        
        waitLayout(true,null);
        
    	Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				_saveImage(temp_current_image_path,0,copy_in_source_folder);
				showImage(true);
			}
		}, 200);
	}
	
	/**
	 * Refuses an empty path, a file inside the app's own .gallery folder outside .wsasource, and
	 * values starting with "http" or "content". Otherwise the thumbnail is built and saved through
	 * BitmapTools.
	 */
	private void _saveImage(String path,int gallery_id,boolean copy_in_source_folder_flag) {
		LogTools.printLog(tag, "_saveImage("+gallery_id+") path="+path,10,LogTools.DESTINATION_LOG_CAT);
		if (TextUtils.isEmpty(path)) {
        	Functions.makeToast(this,getResources().getText(R.string.error_image_null).toString());
        }
        else if (path.contains("MxbRoot/WSAgenda/.gallery") && !path.contains(".wsasource")) {
        	temp_current_image_path="";
        	waitLayout(false,null);
        	Functions.makeToast(this,getResources().getText(R.string.error_system_folder).toString());
        }
        else if (path.startsWith("http") || path.startsWith("content")) {
        	Functions.makeToast(this,"This Image is from INTERNET or PICASA: please select an image stored onto the device.");
        	waitLayout(false,null);
        }
        else {
        	// With the copy flag set, a file not yet under .wsasource is first copied there and
        	// the copy's path is kept. A failed copy clears the path and returns before any
        	// thumbnail is built.
        	if (copy_in_source_folder_flag && !path.contains(".wsasource")) {
        		String srcPath="MxbRoot/WSAgenda/.gallery/.wsasource";
        		try {
					temp_current_image_path= PhotoSaver.copyFile(path, srcPath, PhotoSaver.getRealFileName(path));
				} catch (IOException e) {
					e.printStackTrace();
					Functions.makeToast(this,getResources().getString(R.string.error_image_generic).toString());
					temp_current_image_path="";
					System.gc();
					waitLayout(false,null);
					return;
				}
        	}else temp_current_image_path=path;
        	LogTools.printLog(tag, "_saveImage("+gallery_id+") temp_current_image_path="+temp_current_image_path,10,LogTools.DESTINATION_LOG_CAT);
        	Bitmap bitmap=setThumbnail(temp_current_image_path,false);
        	BitmapTools.setThumbnailImageBitmap(this,temp_current_image_path, bitmap, gallery_id);
        }
	}
	
	/**
	 * With show true this shows a short wait toast. With false it returns without doing anything.
	 */
	private void waitLayout(boolean show,String message) {
		if (show) {
    		Functions.makeToast(this, "Wait please ...");
        }
    }
	
    /**
     * Opens the external image store for picking. The answer arrives as PICK_IMAGE.
     */
    private void start_GalleryImagePicker() {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, PICK_IMAGE);
    }
    
    /**
     * The target file is created under the app's camera folder in external storage, and its path
     * is stored before the capture. The camera writes to that file through EXTRA_OUTPUT. If the
     * file can't be created, the camera is not started.
     */
    private void start_CameraImagePicker() {
    	String photo_name=PhotoSaver.createNewPhotoName();
    	temp_current_image_path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+
    							"MxbRoot/WSAgenda/camera"+"/"+photo_name;
    	PhotoSaver ps=new PhotoSaver(this,"MxbRoot/WSAgenda/camera");
    	File newfile=ps.createNewFile(photo_name);
    	if (newfile!=null) {
    		Uri outputFileUri = Uri.fromFile(newfile);
    		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
    		startActivityForResult(cameraIntent, TAKE_PHOTO);
    	}
    }

    /**
     * Opens help on the note-list page.
     */
    public void start_HelpActivity(View v) {
    	Intent intent = new Intent(this,HelpActivity.class);
    	intent.putExtra("idx" + this.getPackageName(), HelpActivity.HELP_LIST_NOTE);
    	startActivity(intent);
    }
    
    /**
     * Previews only a value longer than 1 character. onClick sends only values longer than 5 here.
     */
    private void start_ImagePreview() {
    	if (temp_current_image_path.length()>1) {
    		System.gc();
			Intent intent = new Intent(this,ImagePreviewActivity.class);
			intent.putExtra("path" + this.getPackageName(), temp_current_image_path);
			startActivity(intent);
    	}
    }

    private void start_SelectObjectsActivity() {
    	System.gc();
        Intent intent = new Intent(this,SelectObjectActivity.class);
        startActivityForResult(intent,MainActivity.SELECT_OBJECTS_ACTIVITY_ID);
    }
    
    /**
     * Passes the current sound, or "default" when none is set, together with the priority. The
     * audio_note extra of 1 is added only for recording. The chosen sound returns as
     * AUDIOFILE_PICKER_ACTIVITY_ID.
     */
    public void start_ringtoneDialog(boolean audio_note) {
    	String s;
    	if (!TextUtils.isEmpty(sveglia_ringtone)) s=sveglia_ringtone;
    	else s="default";
    	Intent intent = new Intent(this,AudiofilePickerActivity.class);
	    intent.putExtra("ringtone" + this.getPackageName(), s);
	    intent.putExtra("priority" + this.getPackageName(), current_priority);
	    if (audio_note) intent.putExtra("audio_note" + this.getPackageName(),1);
	    startActivityForResult(intent,MainActivity.AUDIOFILE_PICKER_ACTIVITY_ID);
    }
    
    private void start_ListLuoghiActivity() {
       	Intent intent = new Intent(this,ListLuoghiActivity.class);
    	startActivityForResult(intent,MainActivity.LIST_LUOGHI_ACTIVITY_ID);
    }
    
    private void start_ListPrioritaActivity() {
       	Intent intent = new Intent(this,SelectPriorityActivity.class);
    	startActivityForResult(intent, MainActivity.SELECT_PRIORITY_ACTIVITY_ID);
    }
    
    /**
     * Sends the current rule and both flags so the setup screen opens on them. The edited values
     * return as SETUP_ALARM_REPEAT_ACTIVITY_ID.
     */
    private void start_SetupAlarmRepeatActivity() {
       	Intent intent = new Intent(this,SetupAlarmRepeatActivity.class);
        intent.putExtra("repeat_string" + this.getPackageName(), current_repeat_string);
        intent.putExtra("feriali_flag" + this.getPackageName(), current_feriali_flag);
        intent.putExtra("delete_flag" + this.getPackageName(), current_delete_flag);
    	startActivityForResult(intent, MainActivity.SETUP_ALARM_REPEAT_ACTIVITY_ID);
    }
    
    /**
     * Stops everything that would outlive a paused screen: the open time dialog, ads, the balloon,
     * playback and the pending balloon start.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	if (dialogTimePicker!=null) dialogTimePicker.dismiss();
    	if (adMob!=null) adMob.pause();
    	if (balloon!=null) balloon.pause();
    	if (ap!=null) ap.pause();
    	if (handler!=null) handler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (adMob!=null) adMob.resume();
    }
    
    @Override
      public void onDestroy() {
		// Runs before super.onDestroy, so the next alarm is prepared after each edit however the
		// screen closes.
		LocalAlarmFunctions.prepareForNextAlarm(this);
    	super.onDestroy();
    	if (adMob!=null) adMob.destroy();
    	if (balloon!=null) balloon.destroy();
    	if (ap!=null) ap.destroy();
    	System.gc();
    }
    
     /**
      * The ad area is hidden when the license has no ads or AdMob fails to start. Otherwise adMob
      * stays set so onPause, onResume and onDestroy can drive it.
      */
     private void adInit(String unit_id) {
    	if (!LicenseTools.isAdSupported()) {
    		RelativeLayout adLayout=(RelativeLayout)findViewById(R.id.ad_layout);
        	adLayout.setVisibility(View.GONE);
    	}
     	else {
	    	adMob=new AdMob(this,unit_id,getResources().getString(R.string.ad_main_test_device),"2");
	    	if (!adMob.adInit(this, (RelativeLayout)findViewById(R.id.ad_layout))) {
	    		RelativeLayout adLayout=(RelativeLayout)findViewById(R.id.ad_layout);
	        	adLayout.setVisibility(View.GONE);
	    	}
    	}
    }
    
	/**
	 * Runs only when tips are enabled, on the shared handler, so a pause before the delay ends
	 * cancels it.
	 */
	private void start_showBalloon() {
		if (MyPreferences.checkTips(context)) {
			if (handler==null) handler=new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showBalloon(false);
				}
			}, Balloon.TIME_START_BALLOON_SECONDS);
		}
	}
	
	/**
	 * The balloon is created once and reused. With reset true, resetPreferenceBalloon is called
	 * for the edit-note set before it is shown with auto slide on.
	 */
	private void showBalloon(boolean reset) {
		if (balloon==null) {
			balloon=new Balloon(this, this);
		}
		if (reset) Balloon.resetPreferenceBalloon(this,0, Balloon.BALLOON_EDIT_NOTA_IDS);
		balloon.setAutoSlide(true);
		balloon.showBalloon(Balloon.BALLOON_EDIT_NOTA_IDS, 0);
	}
}
