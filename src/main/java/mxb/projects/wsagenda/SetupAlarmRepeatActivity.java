/*
 * Lets the user pick an alarm repeat rule and hands it back to the calling activity as a result.
 * The rule lives in current_repeat_string and is parsed and built through AlarmRepeat. Each
 * checkbox, text and button handler updates that string or one of the remembered flag strings,
 * then calls setData, which derives current_repeat_type again and redraws every control from it.
 * Start-up state comes from the saved bundle, else from package-suffixed intent extras, else
 * defaults to "none". OK returns the rule plus the two flags under the same keys, while close and
 * cancel return RESULT_CANCELED with no extras.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import mxb.projects.utils.AlarmRepeat;
import mxb.projects.wsagenda.pref.MyPreferences;

public class SetupAlarmRepeatActivity extends Activity implements View.OnClickListener
{
	private MyPreferences Pref;
    /**
     * Encoded rule returned on OK; setData derives current_repeat_type from it, so it alone
     * decides which mode is shown.
     */
    private String current_repeat_string = null;
    /**
     * Flag string for the twelve meseBtn buttons, kept apart from current_repeat_string so a
     * selection survives switching to another mode and back; onCreate sets it to twelve zeros.
     */
    private String current_repeat_string_mese = null;
    /**
     * Same role for the seven settimanaBtn buttons, defaulting to seven zeros.
     */
    private String current_repeat_string_settimana = null;
    private boolean current_feriali_flag = false;
    /**
     * Starts true, so a caller that sends no delete extra still gets true back on OK.
     */
    private boolean current_delete_flag = true;
    // tipo di ripetizione: 0 nessuna, 1 ogni N giorni, 2 mese, 3 settimana
    private int current_repeat_type = 0;
    private EditText giorniEt;
    private CheckBox noneRB,ogniRB,meseRB,settimanaRB,ferialiChk,deleteChk;
    /**
     * Index n matches the button_id that onClick passes to setRepeatString for type 3 and the
     * flagList[n] that setData paints.
     */
    private Button settimanaBtn[]=new Button[7];
    /**
     * Index n matches the button_id that onClick passes to setRepeatString for type 2 and the
     * flagList[n] that setData paints.
     */
    private Button meseBtn[]=new Button[12];

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Pref = new MyPreferences(this);
		Pref.setApplicationLanguage(); // set app language
		
        setContentView(R.layout.activity_setup_alarm_repeat);

        giorniEt=(EditText)findViewById(R.id.repeat_alarm_ogni_giorniEt);
        // The field's text then comes only from setData, so a framework restore of the old text
        // cannot fire the watcher below and force the mode to type 1.
        giorniEt.setSaveEnabled(false);
        giorniEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){}
            @Override
            public void afterTextChanged(Editable s)
            {
                // Empty text is ignored, so clearing the field keeps the previous rule. A number
                // rebuilds the rule as type 1, but the boxes are switched only when the mode was
                // not already 1, so the setText in setData case 1 just rebuilds the same string.
                if(!TextUtils.isEmpty(giorniEt.getText().toString()))
                {
                    current_repeat_string = AlarmRepeat.setContent_ogni(Integer.parseInt(giorniEt.getText().toString()));
                    if(current_repeat_type!=1)
                    {
                        current_repeat_type=1;
                        ferialiChk.setChecked(false);
                        current_feriali_flag=false;
                        ogniRB.setChecked(true);
                        noneRB.setChecked(false);
                        meseRB.setChecked(false);
                        settimanaRB.setChecked(false);
                    }
                }
            }
        });

        settimanaBtn[0]=(Button)findViewById(R.id.alarm_repeat_sett_doBtn);
        settimanaBtn[1]=(Button)findViewById(R.id.alarm_repeat_sett_luBtn);
        settimanaBtn[2]=(Button)findViewById(R.id.alarm_repeat_sett_maBtn);
        settimanaBtn[3]=(Button)findViewById(R.id.alarm_repeat_sett_meBtn);
        settimanaBtn[4]=(Button)findViewById(R.id.alarm_repeat_sett_giBtn);
        settimanaBtn[5]=(Button)findViewById(R.id.alarm_repeat_sett_veBtn);
        settimanaBtn[6]=(Button)findViewById(R.id.alarm_repeat_sett_saBtn);
        for(int n=0;n<7;n++)
            settimanaBtn[n].setOnClickListener(this);

        meseBtn[0]=(Button)findViewById(R.id.alarm_repeat_mese_1Btn);
        meseBtn[1]=(Button)findViewById(R.id.alarm_repeat_mese_2Btn);
        meseBtn[2]=(Button)findViewById(R.id.alarm_repeat_mese_3Btn);
        meseBtn[3]=(Button)findViewById(R.id.alarm_repeat_mese_4Btn);
        meseBtn[4]=(Button)findViewById(R.id.alarm_repeat_mese_5Btn);
        meseBtn[5]=(Button)findViewById(R.id.alarm_repeat_mese_6Btn);
        meseBtn[6]=(Button)findViewById(R.id.alarm_repeat_mese_7Btn);
        meseBtn[7]=(Button)findViewById(R.id.alarm_repeat_mese_8Btn);
        meseBtn[8]=(Button)findViewById(R.id.alarm_repeat_mese_9Btn);
        meseBtn[9]=(Button)findViewById(R.id.alarm_repeat_mese_10Btn);
        meseBtn[10]=(Button)findViewById(R.id.alarm_repeat_mese_11Btn);
        meseBtn[11]=(Button)findViewById(R.id.alarm_repeat_mese_12Btn);
        for(int n=0;n<12;n++)
            meseBtn[n].setOnClickListener(this);

        ferialiChk=(CheckBox)findViewById(R.id.alarm_repeat_ferialiChk);
        ferialiChk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                current_feriali_flag=((CheckBox)v).isChecked();
                // The feriali flag may stay set only for types 2 and 3: ticking it while the none
                // or ogni box is checked is undone at once.
                if(current_feriali_flag && (noneRB.isChecked()||ogniRB.isChecked()))
                {
                    ferialiChk.setChecked(false);
                    current_feriali_flag=false;
                }
            }
        });

        deleteChk=(CheckBox)findViewById(R.id.alarm_delete_oldChk);
        deleteChk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                current_delete_flag=((CheckBox)v).isChecked();
            }
        });

        noneRB=(CheckBox)findViewById(R.id.alarm_repeat_noneChk);
        noneRB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A click can never clear the none box: it is checked again, and either way the
                // rule becomes the AlarmRepeat none content.
                if(!((CheckBox)v).isChecked())
                {
                    noneRB.setChecked(true);
                }
                current_repeat_string=AlarmRepeat.setContent_none();
                setData();
            }
        });

        ogniRB=(CheckBox)findViewById(R.id.alarm_repeat_ogniChk);
        ogniRB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Unticking a mode box falls back to the none rule, which setData then shows as
                // type 0.
                if(!((CheckBox)v).isChecked())
                {
                    current_repeat_string=AlarmRepeat.setContent_none();
                    setData();
                }
                else
                {
                    // An empty field is filled with 1 so parseInt never sees an empty string; that
                    // setText already runs the watcher, and setData then redraws the same state.
                    if(TextUtils.isEmpty(giorniEt.getText().toString())) giorniEt.setText("1");
                    current_repeat_string=AlarmRepeat.setContent_ogni(Integer.parseInt(giorniEt.getText().toString()));
                    setData();
                }
            }
        });

        meseRB=(CheckBox)findViewById(R.id.alarm_repeat_meseChk);
        meseRB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!((CheckBox)v).isChecked())
                {
                    current_repeat_string=AlarmRepeat.setContent_none();
                    setData();
                }
                else
                {
                    // Restores the meseBtn selection remembered in this session instead of
                    // starting from empty.
                    current_repeat_string="mese"+current_repeat_string_mese;
                    setData();
                }
            }
        });

        settimanaRB=(CheckBox)findViewById(R.id.alarm_repeat_settimanaChk);
        settimanaRB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!((CheckBox)v).isChecked())
                {
                    current_repeat_string=AlarmRepeat.setContent_none();
                    setData();
                }
                else
                {
                    // Restores the remembered settimanaBtn selection in the same way.
                    current_repeat_string="sett"+current_repeat_string_settimana;
                    setData();
                }
            }
        });

        final Button okBtn=(Button)findViewById(R.id.alarm_repeat_okBtn);
        okBtn.setOnClickListener(this);

        final Button cancelBtn=(Button)findViewById(R.id.alarm_repeat_cancelBtn);
        cancelBtn.setOnClickListener(this);
        final ImageView closeBtn=(ImageView)findViewById(R.id.alarm_repeat_closeBtn);
        closeBtn.setOnClickListener(this);

        // Defaults whose lengths equal the twelve meseBtn and seven settimanaBtn buttons. They
        // apply unless the saved bundle or an incoming type 2 or 3 rule replaces them.
        current_repeat_string_mese="000000000000";
        current_repeat_string_settimana="0000000";

        // A saved bundle wins over the intent, so recreating the activity keeps unconfirmed edits
        // instead of reloading the caller's rule.
        if (savedInstanceState != null)
        {
            current_repeat_string=savedInstanceState.getString("current_repeat_string");
            current_feriali_flag=savedInstanceState.getBoolean("current_feriali_flag");
            current_delete_flag=savedInstanceState.getBoolean("current_delete_flag");
            current_repeat_string_mese=savedInstanceState.getString("current_repeat_string_mese");
            current_repeat_string_settimana=savedInstanceState.getString("current_repeat_string_settimana");
        }
        else
        {
            if(getIntent().getExtras()!=null)
            {
                Bundle b=getIntent().getExtras();
                // Keys carry the package name as a suffix, matching those go_back writes. A
                // missing rule key means none, while missing flag keys keep the field defaults.
                if(b.containsKey("repeat_string"+this.getPackageName()))
                    current_repeat_string=b.getString("repeat_string"+this.getPackageName());
                else
                    current_repeat_string="none";

                if(b.containsKey("feriali_flag"+this.getPackageName()))
                    current_feriali_flag=b.getBoolean("feriali_flag"+this.getPackageName());

                if(b.containsKey("delete_flag"+this.getPackageName()))
                    current_delete_flag=b.getBoolean("delete_flag"+this.getPackageName());

                // Seeds only the flag string for the incoming rule's type; the other keeps its
                // default.
                if(AlarmRepeat.getType(current_repeat_string)==3) current_repeat_string_settimana=AlarmRepeat.getContent(current_repeat_string);
                else if(AlarmRepeat.getType(current_repeat_string)==2) current_repeat_string_mese=AlarmRepeat.getContent(current_repeat_string);

            }
            else
                current_repeat_string="none";
        }

        // Must run after every view is found and every listener is set, because it touches all the
        // controls.
        setData();
    }

    /**
     * Redraws all controls from the fields: it sets both flag boxes, derives current_repeat_type
     * from current_repeat_string, then checks one mode box and unchecks the rest. Types 0 and 1
     * also clear the feriali flag. Types 2 and 3 copy the rule's content back into the remembered
     * flag string and paint each button on or off from the parsed flag array. A type outside 0 to
     * 3 leaves the mode boxes and buttons as they were.
     */
    public void setData()
    {
        ferialiChk.setChecked(current_feriali_flag);
        deleteChk.setChecked(current_delete_flag);
        current_repeat_type=AlarmRepeat.getType(current_repeat_string);

        boolean[] flagList;
        switch(current_repeat_type)
        {
            case 0:                  // nessuna ripetizione
                noneRB.setChecked(true);
                ogniRB.setChecked(false);
                meseRB.setChecked(false);
                settimanaRB.setChecked(false);
                ferialiChk.setChecked(false);
                current_feriali_flag=false;
                break;
            case 1:                  // ogni N giorni
                noneRB.setChecked(false);
                ogniRB.setChecked(true);
                meseRB.setChecked(false);
                settimanaRB.setChecked(false);
                // This setText fires the giorniEt watcher; because current_repeat_type is already
                // 1 here, the watcher only rebuilds the same string.
                giorniEt.setText(Integer.toString(AlarmRepeat.getContent_ogni(current_repeat_string)));
                ferialiChk.setChecked(false);
                current_feriali_flag=false;
                break;
            case 2:                  // mese
                noneRB.setChecked(false);
                ogniRB.setChecked(false);
                meseRB.setChecked(true);
                settimanaRB.setChecked(false);
                // Keeps the remembered string in step with the rule, so the next toggle in
                // setRepeatString starts from what is on screen.
                current_repeat_string_mese=AlarmRepeat.getContent(current_repeat_string);
                flagList=AlarmRepeat.getContent_mese(current_repeat_string);
                for(int n=0;n<12;n++)
                {
                    // Reads flagList at indexes 0 to 11, so getContent_mese must yield at least
                    // twelve entries.
                    AlarmRepeat.setCellFlag(flagList[n],meseBtn[n],R.drawable.button_shape_alarm_on,R.drawable.button_shape_alarm_off);
                }
                break;
            case 3:                  // settimana
                noneRB.setChecked(false);
                ogniRB.setChecked(false);
                meseRB.setChecked(false);
                settimanaRB.setChecked(true);
                current_repeat_string_settimana=AlarmRepeat.getContent(current_repeat_string);
                flagList=AlarmRepeat.getContent_settimana(current_repeat_string);
                // Reads flagList at indexes 0 to 6, so getContent_settimana must yield at least
                // seven entries.
                for(int n=0;n<7;n++)
                {
                    AlarmRepeat.setCellFlag(flagList[n],settimanaBtn[n],R.drawable.button_shape_alarm_on,R.drawable.button_shape_alarm_off);
                }
                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true with no items added, so the options menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keys match the reads in onCreate; current_repeat_type is left out because setData
        // computes it again.
        outState.putString("current_repeat_string",current_repeat_string);
        outState.putBoolean("current_feriali_flag",current_feriali_flag);
        outState.putBoolean("current_delete_flag",current_delete_flag);
        outState.putString("current_repeat_string_mese",current_repeat_string_mese);
        outState.putString("current_repeat_string_settimana",current_repeat_string_settimana);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onClick(View v)
    {
        // Close and cancel share the cancel path. Each settimanaBtn and meseBtn id maps to its
        // array index and goes to setRepeatString with type 3 or 2 and toggle true.
        switch(v.getId())
        {
            case R.id.alarm_repeat_closeBtn:
            case R.id.alarm_repeat_cancelBtn:
                go_back(false);
                break;

            case R.id.alarm_repeat_sett_doBtn:
                setRepeatString(3,0,true);
                break;
            case R.id.alarm_repeat_sett_luBtn:
                setRepeatString(3,1,true);
                break;
            case R.id.alarm_repeat_sett_maBtn:
                setRepeatString(3,2,true);
                break;
            case R.id.alarm_repeat_sett_meBtn:
                setRepeatString(3,3,true);
                break;
            case R.id.alarm_repeat_sett_giBtn:
                setRepeatString(3,4,true);
                break;
            case R.id.alarm_repeat_sett_veBtn:
                setRepeatString(3,5,true);
                break;
            case R.id.alarm_repeat_sett_saBtn:
                setRepeatString(3,6,true);
                break;

            case R.id.alarm_repeat_mese_1Btn:
                setRepeatString(2,0,true);
                break;
            case R.id.alarm_repeat_mese_2Btn:
                setRepeatString(2,1,true);
                break;
            case R.id.alarm_repeat_mese_3Btn:
                setRepeatString(2,2,true);
                break;
            case R.id.alarm_repeat_mese_4Btn:
                setRepeatString(2,3,true);
                break;
            case R.id.alarm_repeat_mese_5Btn:
                setRepeatString(2,4,true);
                break;
            case R.id.alarm_repeat_mese_6Btn:
                setRepeatString(2,5,true);
                break;
            case R.id.alarm_repeat_mese_7Btn:
                setRepeatString(2,6,true);
                break;
            case R.id.alarm_repeat_mese_8Btn:
                setRepeatString(2,7,true);
                break;
            case R.id.alarm_repeat_mese_9Btn:
                setRepeatString(2,8,true);
                break;
            case R.id.alarm_repeat_mese_10Btn:
                setRepeatString(2,9,true);
                break;
            case R.id.alarm_repeat_mese_11Btn:
                setRepeatString(2,10,true);
                break;
            case R.id.alarm_repeat_mese_12Btn:
                setRepeatString(2,11,true);
                break;
            case R.id.alarm_repeat_okBtn:
                go_back(true);
                break;
        }
    }

    /**
     * Reads the button's current state from the prefixed flag string, inverts it when toggle is
     * true (every caller here passes true), writes it back through setContent_flag and rebuilds
     * current_repeat_string with the same prefix. For example, tapping meseBtn[4] while type 3 is
     * shown inverts that one stored flag, sets the rule to "mese" plus the updated string, and
     * setData moves the boxes to type 2 with meseBtn[4] repainted.
     */
    private void setRepeatString(int type,int button_id,boolean toggle)
    {
        // setData overwrites this at the end of each case; a type other than 2 or 3 changes only
        // this field.
        current_repeat_type=type;
        boolean state;
        switch(type)
        {
            case 2:
                state=AlarmRepeat.getCellFlag("mese"+current_repeat_string_mese,button_id);
                if(toggle)
                    if(state) state=false; else state=true;
                current_repeat_string_mese=AlarmRepeat.setContent_flag(2,current_repeat_string_mese,button_id,state);
                current_repeat_string="mese"+current_repeat_string_mese;
                setData();
                break;

            case 3:
                state=AlarmRepeat.getCellFlag("sett"+current_repeat_string_settimana,button_id);
                if(toggle)
                    if(state) state=false; else state=true;
                current_repeat_string_settimana=AlarmRepeat.setContent_flag(3,current_repeat_string_settimana,button_id,state);
                current_repeat_string="sett"+current_repeat_string_settimana;
                setData();
                break;
        }

    }

    /**
     * On OK, the three values go out under the same package-suffixed keys that onCreate reads, so
     * the caller can pass them straight back next time. On cancel, the result intent carries no
     * extras.
     */
    public void go_back(boolean ok)
    {
        Intent risposta = new Intent();
        if(ok)
        {
            risposta.putExtra("repeat_string"+this.getPackageName(),this.current_repeat_string);
            risposta.putExtra("feriali_flag"+this.getPackageName(),this.current_feriali_flag);
            risposta.putExtra("delete_flag"+this.getPackageName(),this.current_delete_flag);
        }
        setResult (ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, risposta);
        finish();
    }



}
