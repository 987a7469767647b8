/*
 * A full-screen text editor activity. It takes its starting text from an intent extra keyed "text"
 * plus the package name. OK returns the edited text under that same key with RESULT_OK, and cancel
 * returns RESULT_CANCELED without it. Image buttons move the caret by character or by word, or
 * delete the character after it. A long press starts a self-reposting runnable that repeats that
 * action while the button stays pressed. The text survives recreation through the saved instance
 * state under "text".
 */
package mxb.projects.utils.msgDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import mxb.projects.utils.KeyboardTools;
import mxb.projects.wsagenda.R;

public class EditTextWindow extends Activity implements View.OnClickListener, View.OnLongClickListener  {

	private static final String tag="EditTextWindow";

    private EditText textEt;

    Handler longClickHandler=new Handler();
    /**
     * Id of the button whose long press is repeating, or -1 when none is.
     */
    int longClickEvent = -1;
    long longClickCounter = 0;
    /**
     * Runs one step of the held button's action, then posts itself again; the first 20 runs are
     * each followed by 100 ms, and from the 21st on by 20 ms.
     */
    Runnable longClickRunnable=new Runnable() {
		@Override
		public void run() {
			View pressedBtn=findViewById(longClickEvent);
			// The repeat stops and resets as soon as the button is released or can't be found.
			if (pressedBtn==null || !pressedBtn.isPressed()) {
				longClickEvent=-1;
				longClickCounter=0;
				return;
			}
			switch (longClickEvent) {
			case R.id.button_prevWord:
				moveToPrevWord();
				break;
			case R.id.button_prevChar:
				moveToPrevChar();
				break;
			case R.id.button_nextChar:
				moveToNextChar();
				break;
			case R.id.button_nextWord:
				moveToNextWord();
				break;
			case R.id.button_canc:
				canc();
				break;
			default:
				break;
			}
			longClickCounter++;
			long longClickDelay=100;
			if (longClickCounter>20) longClickDelay=20;
			longClickHandler.postDelayed(longClickRunnable, longClickDelay);
		}
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_text_window);
        textEt=(EditText)findViewById(R.id.textEt);
        ImageView button_ok = (ImageView) findViewById(R.id.button_ok);
        button_ok.setOnClickListener(this);
        ImageView button_cancel = (ImageView) findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(this);
        ImageView button_clear = (ImageView) findViewById(R.id.button_clear);
        button_clear.setOnClickListener(this);
        
        ImageView prevCharBtn = (ImageView) findViewById(R.id.button_prevChar);
        prevCharBtn.setOnClickListener(this);
        prevCharBtn.setOnLongClickListener(this);
        ImageView nextCharBtn = (ImageView) findViewById(R.id.button_nextChar);
        nextCharBtn.setOnClickListener(this);
        nextCharBtn.setOnLongClickListener(this);
        ImageView prevWordBtn = (ImageView) findViewById(R.id.button_prevWord);
        prevWordBtn.setOnClickListener(this);
        prevWordBtn.setOnLongClickListener(this);
        ImageView nextWordBtn = (ImageView) findViewById(R.id.button_nextWord);
        nextWordBtn.setOnClickListener(this);
        nextWordBtn.setOnLongClickListener(this);
        ImageView cancBtn = (ImageView) findViewById(R.id.button_canc);
        cancBtn.setOnClickListener(this);
        cancBtn.setOnLongClickListener(this);
        
        if (savedInstanceState!=null) {
        	textEt.setText(savedInstanceState.getString("text"));
        } else {
            Bundle bundle = this.getIntent().getExtras();
            // The key carries the package name, matching the one go_back writes.
            if (bundle.containsKey("text"+this.getPackageName())) {
           		textEt.setText(bundle.getString("text"+this.getPackageName()));
            }
        }
        // Puts the caret after the last character.
        textEt.setSelection(textEt.getText().length());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        outState.putString("text", textEt.getText().toString());
    	
    }
    @Override 
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
    	// A long press also ends in a click on release, so the pending repeat is removed here
    	// before one more step runs.
    	if (longClickEvent>-1) {
    		longClickHandler.removeCallbacks(longClickRunnable);
    		longClickEvent=-1;
    		longClickCounter=0;
    	}
    	switch (v.getId()) {
    	case R.id.button_cancel:
    		go_back(false);
    		break;
    	case R.id.button_ok:
    		go_back(true);
    		break;
    	case R.id.button_clear:
    		textEt.setText("");
    		break;
    	case R.id.button_prevWord:
    		moveToPrevWord();
    		break;
    	case R.id.button_prevChar:
    		moveToPrevChar();
    		break;
    	case R.id.button_nextChar:
    		moveToNextChar();
    		break;
    	case R.id.button_nextWord:
    		moveToNextWord();
    		break;
    	case R.id.button_canc:
    		canc();
    		break;
		default:
    	}
    }

    @Override
	public boolean onLongClick(View v) {
    	switch (v.getId()) {
    	case R.id.button_prevWord:
    	case R.id.button_prevChar:
    	case R.id.button_nextChar:
    	case R.id.button_nextWord:
    	case R.id.button_canc:
    		longClickEvent=v.getId();
    		longClickHandler.post(longClickRunnable);
    		break;
		default:
    	}
		// Returning false lets the normal click still fire when the finger lifts.
		return false;
	}
    
	private void canc() {
		// Forward delete at the selection end; "abc" with the caret at 1 becomes "ac", with the
		// caret kept at 1. Nothing happens at the end of the text.
		int pos=textEt.getSelectionEnd();
		String txt=textEt.getText().toString();
		if (pos<txt.length()) {
			txt=txt.substring(0, pos)+txt.substring(pos+1, txt.length());
			textEt.setText(txt);
			textEt.setSelection(pos);
		}
	}

	private void moveToNextWord() {
		int pos=textEt.getSelectionEnd();
		String txt=textEt.getText().toString();
		// From the last character or the end, the caret doesn't move.
		if (pos<txt.length()-1) {
			// Caret goes just past the next space at or after it, or to the end if there is none;
			// in "ab cd" from 0 the space is at 2, so the caret lands on 3.
			pos=txt.substring(pos).indexOf(" ");
			if (pos<0)
				textEt.setSelection(txt.length());
			else {
				pos=pos+textEt.getSelectionEnd()+1;
				textEt.setSelection(pos);
			}
		}
	}

	private void moveToPrevWord() {
		int pos=textEt.getSelectionEnd();
		String txt=textEt.getText().toString();
		if (pos>1) {
			// Searches before pos-1 and puts the caret before the space it finds; in "ab cd ef"
			// from 8 it lands on 5, and with no space, or one at index 0, it goes to 0.
			pos=txt.substring(0,pos-1).lastIndexOf(" ");
			if (pos<=0)
				textEt.setSelection(0);
			else
				textEt.setSelection(pos);
		}
	}

	private void moveToNextChar() {
		int pos=textEt.getSelectionEnd();
		// The upper bound is inclusive of the length, so the caret can reach the end.
		if (pos<textEt.getText().length())
			textEt.setSelection(pos+1);
	}

	private void moveToPrevChar() {
		int pos=textEt.getSelectionEnd();
		if (pos>0)
			textEt.setSelection(pos-1);
	}

    public void go_back(boolean ok) {
    	KeyboardTools.hideKeyboard(this, textEt);

  	Intent risposta=new Intent();
    	if (ok) {
    		risposta.putExtra("text"+this.getPackageName(), textEt.getText().toString());
    	}
    	// The extra is written only on OK; a cancel sends an empty intent.
    	setResult((ok)?RESULT_OK:RESULT_CANCELED, risposta);
  		this.finish();
       }

    public void onResume() {
   		super.onResume();		
   		prepareEditor();
    }		
    private void prepareEditor() {
   		//abilito l'immissione del testo
   		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    
    public void onDestroy() {
   		// Removes any pending repeat so the runnable can't run after the activity is gone.
   		longClickHandler.removeCallbacks(longClickRunnable);
   		super.onDestroy();		
    }		
    

}
