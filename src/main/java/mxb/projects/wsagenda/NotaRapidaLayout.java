/*
 * Drives a sliding quick-note panel in the hosting activity. The panel holds an editable text
 * persisted to MxbRoot/WSAgenda/istant_note.txt, an optional external open button and a close
 * button that both toggle it, and three action buttons that pass the current text to an
 * OnNotaRapidaEventListener. The flag layout_visibile ties the paths together: the file is written
 * only while it is true, so hiding paths save first. A keyboard listener keeps the panel just
 * above the soft keyboard. The constructor reloads the saved text, and saveNoteToDatabase turns
 * the text into a NoteData record and then clears it.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mxb.projects.utils.AnimationTools;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.FileTools;
import mxb.projects.utils.KeyboardTools;
import mxb.projects.utils.OnKeyboardVisibilityListener;
import mxb.projects.wsagenda.database.StoredProcedures;

public class NotaRapidaLayout
{
	public static final String tag = "LayoutNotaRapida";

	public static final int LAYOUT_HIDDABLE = 0;
	public static final int LAYOUT_AUTO_HIDDABLE = 1;
	public static final int LAYOUT_FIXED = 2;

	public static final int DEFAULT_PORTRAIT_SLIDE = 13;
	public static final int DEFAULT_LANDSCAPE_SLIDE = 13;

	/**
	 * saveNote writes only while this is true, and hideLayout acts only while it is true; it
	 * starts true so that a start_hidden hide runs.
	 */
	private boolean layout_visibile = true;		//se false allora la il layout e' nascosto

	/**
	 * These stay 0 unless the panel is not fixed and has no external open button. In that case
	 * they take the open-button dimensions from resources and are passed to AnimationTools on
	 * every show and hide.
	 */
	private int closeBtn_height = 0;
	private int closeBtn_width = 0;

	private final Context context;
	private int layout_type;
	private int layout_slide_direction;

	private final RelativeLayout layout;

	private final ImageView openBtn;
	private final ImageView closeBtn;
	private final EditText notaTxt;
	
	/**
	 * Null until setNotaRapidaEventListener is called; callbacks fired before that are dropped.
	 */
	OnNotaRapidaEventListener mListener;		//utilizzato dagli OnNotaRapidaEventListener (attivita' che lo richiedono)
	//onRecordButtonClick
	//onSaveButtonClick
	//onSendButtonClick
	//onChangeViewStatus

	public NotaRapidaLayout(Context ctx, Activity activity, int open_btn_id, int layout_type, int layout_slide_direction, boolean start_hidden)
	{
		context = ctx;
		this.layout_type = layout_type;
		this.layout_slide_direction = layout_slide_direction;

		layout = (RelativeLayout)activity.findViewById(R.id.nota_rapida_layout);

		// The external open button exists only for a non-fixed panel given a positive view id.
		// Otherwise openBtn stays null, and setOpenButtonVisibility must not be called.
		if (layout_type != LAYOUT_FIXED && open_btn_id > 0)
		{
			openBtn = (ImageView)activity.findViewById(open_btn_id);
			openBtn.setOnClickListener(new android.view.View.OnClickListener() 
			{
				public void onClick(View v)
				{
					// Toggle: a shown panel is saved and then hidden, and a hidden panel slides
					// back in with animation.
					if (layout_visibile)
						hideLayoutAndSave();
					else
						showLayout(false);
				}
			});
		}
		else
			openBtn = null;

		closeBtn = (ImageView)activity.findViewById(R.id.nota_rapida_closeBtn); 
		if (layout_type != LAYOUT_FIXED)
		{
			closeBtn.setOnClickListener(new android.view.View.OnClickListener() 
			{
				public void onClick(View v)
				{
					if (layout_visibile)
						hideLayoutAndSave();
					else
						showLayout(false);
				}
			});
			// When there is no external open button, the close button is the panel's only handle,
			// so its size is read from the open-button dimensions.
			if (openBtn == null)
			{
				closeBtn_height = (int)context.getResources().getDimension(R.dimen.nota_rapida_button_open_height);
				closeBtn_width = (int)context.getResources().getDimension(R.dimen.nota_rapida_button_open_width);
			}
		}
		else
			closeBtn.setVisibility(View.GONE);

		notaTxt = (EditText)activity.findViewById(R.id.nota_rapida_notaEt);
		notaTxt.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener()  
        {
			@Override
            public void onFocusChange(View v, boolean hasFocus)
			{
				// Losing focus persists the text. In LAYOUT_AUTO_HIDDABLE the panel also hides,
				// and it does so after saving, because saveNote skips the write once the flag is
				// false.
				if (!hasFocus)
				{
					saveNote();
					
					if (NotaRapidaLayout.this.layout_type == LAYOUT_AUTO_HIDDABLE)
						hideLayout(false);
				}
            }
        });

		ImageView saveAsNoteBtn = (ImageView)activity.findViewById(R.id.nota_rapida_saveAsNoteBtn);
		// The three action buttons only hand the current text, which may be empty, to the
		// listener; they neither save nor hide the panel.
		saveAsNoteBtn.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v)
			{
				if (mListener != null)
					mListener.onSaveButtonClick(notaTxt.getText().toString());
			}
		});

		ImageView recordAudioNoteBtn = (ImageView)activity.findViewById(R.id.nota_rapida_recordAudioNoteBtn);
		recordAudioNoteBtn.setOnClickListener(new android.view.View.OnClickListener() 
        {
			public void onClick(View v)
			{
				if (mListener != null)
					mListener.onRecordButtonClick(notaTxt.getText().toString());
			}
        });

		ImageView sendAsSmsBtn = (ImageView)activity.findViewById(R.id.nota_rapida_sendAsSmsBtn);
		sendAsSmsBtn.setOnClickListener(new android.view.View.OnClickListener() 
        {
			public void onClick(View v)
			{
				if (mListener != null)
					mListener.onSendButtonClick(notaTxt.getText().toString());
			}
        });        

		// The KeyboardTools instance is not kept in a field; its listener repositions the panel on
		// each keyboard change.
		KeyboardTools KL = new KeyboardTools(activity);
		KL.setKeyboardListener(new OnKeyboardVisibilityListener()
		{
			@Override
			public void onVisibilityChanged(boolean isVisible, int y)
			{
				setLayoutOverKeyboard(isVisible, y);
			}
		});

		// Hides before the note is read and before a listener exists, so no status callback fires.
		if (start_hidden == true)
			hideLayout(true);

		// A null read keeps the text that came from the layout; any non-null value replaces it.
		readNote();
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void setNotaRapidaEventListener(OnNotaRapidaEventListener eventListener)
	{
		mListener = eventListener;
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public boolean isLayoutVisible()
	{
		return layout_visibile;
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void saveNote()
	{
		// Skipped while hidden, so the file changes only while the panel is shown.
		if (layout_visibile == true)
		{
			String message = notaTxt.getText().toString();

			if (message != null)
				FileTools.writeToFile("MxbRoot/WSAgenda/istant_note.txt", message, false);
		}
	}



	//-----------------------------------------------------------------------------------------------------------------------------------

	public void saveNoteToDatabase()
	{
		String message = notaTxt.getText().toString();

		// Empty text creates no record, leaves the box untouched and shows no toast.
		if (!TextUtils.isEmpty(message))
		{
			// Builds a note for today with no place, all times 00:00, alarm off, the default
			// ringtone and priority 6.
			NoteData noteData = new NoteData();
			noteData.nota = message;
			noteData.giorno = DateTimeTools.getCurrentDate("yyyyMMdd");
			noteData.giorno_backup = noteData.giorno;
			noteData.alarmOra = "00:00";
			noteData.alarmOn = "off";
			noteData.oraDa = "00:00";
			noteData.oraA = "00:00";
			noteData.luogo = "";
			noteData.imageUrl = "";
			noteData.contact = "";
			noteData.ringtone = "default";
			noteData.alarmRepeatString = "";
			noteData.alarmRepeatFerialiFlag = false;
			noteData.priority_id = 6;

			StoredProcedures.addRecordNota(context, noteData);

			// Clears the box after the insert; the file is emptied too, but only if the panel is
			// shown.
			resetNote();

			// The toast shows the saved date, converted from yyyyMMdd to the display format.
			Functions.makeToast(context, context.getResources().getString(R.string.nota_rapida_salvata_come_nota) + " " +
					DateTimeTools.convert_data_format(noteData.giorno, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY));
		}
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void readNote()
	{
		String message = FileTools.readFromFile("MxbRoot/WSAgenda/istant_note.txt");

		if (message != null)
			notaTxt.setText(message);
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public static String getNote()
	{
		// Static read of the same file, usable without a panel; the result may be null, which is
		// why readNote checks for it.
		return FileTools.readFromFile("MxbRoot/WSAgenda/istant_note.txt");
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public EditText getEditTextInstance()
	{
		return notaTxt;
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void hideLayoutAndSave()
	{
		// Order matters: hideLayout clears layout_visibile, and saveNote would then skip the
		// write.
		saveNote();
		hideLayout(false);
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void hideLayout(boolean disable_animation)
	{
		// Hides only once: a repeated call while hidden, or any call on a fixed panel, does
		// nothing and fires no callback. Mode 1 is what this hide path passes.
		if (layout_visibile == true && layout_type != LAYOUT_FIXED)
		{
			AnimationTools.showHideLayout(context, layout_slide_direction, layout, 1, disable_animation, closeBtn_width, closeBtn_height);

			layout_visibile = false;

			if (mListener != null)
				mListener.onChangeViewStatus(View.INVISIBLE);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void showLayout(boolean disable_animation)
	{
		// No guard: calling it while already shown repeats the animation with mode 2 and fires
		// onChangeViewStatus(VISIBLE) again.
		AnimationTools.showHideLayout(context, layout_slide_direction, layout, 2, disable_animation, closeBtn_width, closeBtn_height);

		layout_visibile = true;

		if (mListener != null)
			mListener.onChangeViewStatus(View.VISIBLE);
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void setLayoutOverKeyboard(boolean keyboard_is_visible, int keyboard_y)
	{
		// When the keyboard hides, a panel flagged visible is shown again without animation; a
		// hidden panel is left as it is.
		if (keyboard_is_visible == true)
		{
			// Puts the panel's bottom edge on the keyboard's top edge: keyboard_y 1200 with a
			// panel 150 px tall gives y 1050.
			int y = keyboard_y - layout.getHeight();

			AnimationTools.setLayoutPosition_Y(context, y, layout, false);
		}
		else if (layout_visibile == true)
			showLayout(true);
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public String getNoteText()
	{
		return notaTxt.getText().toString();
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void setNoteText(String message)
	{
		notaTxt.setText(message);
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void resetNote()
	{
		// Clears and then saves, so a shown panel writes an empty note to the file while a hidden
		// panel keeps the old file content.
		notaTxt.setText("");

		saveNote();
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void setOpenButtonVisibility(int visible_status)
	{
		openBtn.setVisibility(visible_status);
	}
	
	//-----------------------------------------------------------------------------------------------------------------------------------

	public void pause()
	{
		destroy();
	}
	
	//-----------------------------------------------------------------------------------------------------------------------------------

	public void destroy()
	{
		// Saves only if the panel is still shown; pause shares this path.
		saveNote();
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void resume()
	{
	}
	
	//-----------------------------------------------------------------------------------------------------------------------------------

	
}
