/*
 * Wraps a message panel that already exists in the hosting activity's view tree. It binds the
 * panel, its text and its close, OK and info buttons, shows a text tagged with a numeric id, and
 * slides the panel in or out through AnimationTools. The flag layout_visibile is the state every
 * path shares: hideLayout acts only while it is true and the type is not LAYOUT_FIXED, and
 * showLayout always sets it. Clicks and status changes go to the optional OnMessageEventListener
 * together with the current message_id, so callers set the listener and then call showMessage.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mxb.projects.utils.AnimationTools;

public class MessageLayout
{
	public static final String tag = "MessageLayout";

	public static final int LAYOUT_HIDDABLE = 0;
	public static final int LAYOUT_AUTO_HIDDABLE = 1;
	public static final int LAYOUT_FIXED = 2;

	public static final int DEFAULT_PORTRAIT_SLIDE = 14;
	public static final int DEFAULT_LANDSCAPE_SLIDE = 14;

	/**
	 * Starts true so that a start_hidden hide in the constructor actually runs; setVisibility does
	 * not change it.
	 */
	private boolean layout_visibile = true;		//se false allora la il layout e' nascosto

	/**
	 * Passed to AnimationTools on every show and hide; nothing in this class assigns them, so 0 is
	 * always passed.
	 */
	private int closeBtn_height = 0;
	private int closeBtn_width = 0;

	/**
	 * Id of the message now shown, set by showMessage or setMessageId. It is handed back in every
	 * click callback so the listener can tell messages apart.
	 */
	private int message_id = 0;

	private final Context context;
	private int layout_type;
	private int layout_slide_direction;
	
	private final RelativeLayout layout;

	private final TextView closeBtn;
	private final Button okBtn;
	private final Button infoBtn;
	private final TextView messageTxt;

	/**
	 * Null until setMessageEventListener is called; each callback site checks for null, so events
	 * fired before that are dropped.
	 */
	OnMessageEventListener mListener;		//utilizzato dagli OnMessageEventListener (attivita' che lo richiedono)
	//onCloseButtonClick
	//onInfoButtonClick
	//onOkButtonClick
	//onChangeViewStatus

	public MessageLayout(Context ctx, Activity activity, int layout_type, int layout_slide_direction, boolean start_hidden)
	{
		context = ctx;
		this.layout_type = layout_type;
		this.layout_slide_direction = layout_slide_direction;

		// Every view is looked up in the activity, so the activity must already hold a view tree
		// containing these ids.
		layout = (RelativeLayout)activity.findViewById(R.id.message_layout);

		closeBtn = (TextView)activity.findViewById(R.id.msg_closeBtn); 
		// A LAYOUT_FIXED panel can never be closed, so the close and OK buttons get no listener
		// and are set to GONE; only this type is checked in the class.
		if (layout_type != LAYOUT_FIXED)
		{
			closeBtn.setOnClickListener(new android.view.View.OnClickListener() 
			{
				public void onClick(View v)
				{
					// The panel hides before the listener is called, so the listener first
					// receives onChangeViewStatus(INVISIBLE) and then the click with the current
					// id.
					hideLayout(false);

					if (mListener != null)
						mListener.onCloseButtonClick(message_id);
				}
			});
		}
		else
			closeBtn.setVisibility(View.GONE);

		okBtn = (Button)activity.findViewById(R.id.msg_okBtn);
		if (layout_type != LAYOUT_FIXED)
		{
			okBtn.setOnClickListener(new android.view.View.OnClickListener() 
			{
				public void onClick(View v)
				{
					hideLayout(false);

					if (mListener != null)
						mListener.onOkButtonClick(message_id);
				}
			});
		}
		else
			okBtn.setVisibility(View.GONE);

		infoBtn = (Button)activity.findViewById(R.id.msg_infoBtn);
		// The info button is wired for every layout type and does not hide the panel.
		infoBtn.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v)
			{
				if (mListener != null)
					mListener.onInfoButtonClick(message_id);
			}
		});

		messageTxt = (TextView)activity.findViewById(R.id.msg_messageTv);

		// This runs before any listener can be set, so the hide fires no status callback; passing
		// true places the panel hidden at once.
		if (start_hidden == true)
			hideLayout(true);
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void setMessageEventListener(OnMessageEventListener eventListener)
	{
		mListener = eventListener;
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public boolean isLayoutVisible()
	{
		return layout_visibile;
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void setMessageId(int id)
	{
		message_id = id;
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public int getMessageId()
	{
		return message_id;
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void showInfoButton()
	{
		infoBtn.setVisibility(View.VISIBLE);
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void hideInfoButton()
	{
		infoBtn.setVisibility(View.GONE);
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void setOkButtonText(String btn_text)
	{
		okBtn.setText(btn_text);
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void setInfoButtonText(String btn_text)
	{
		infoBtn.setText(btn_text);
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
		// Unlike hideLayout there is no guard: calling it while already shown repeats the
		// animation with mode 2 and fires onChangeViewStatus(VISIBLE) again.
		AnimationTools.showHideLayout(context, layout_slide_direction, layout, 2, disable_animation, closeBtn_width, closeBtn_height);

		layout_visibile = true;

		if (mListener != null)
			mListener.onChangeViewStatus(View.VISIBLE);
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void setLayoutOverKeyboard(boolean keyboard_is_visible, int keyboard_y)
	{
		// When the keyboard goes away, a panel still flagged visible is shown again without
		// animation to restore its resting place; a hidden panel stays where hideLayout left it.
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

	public void showMessage(String message, int message_id, boolean disable_animation)
	{
		// The id is stored before showing, so the status callback fired by the show and any later
		// clicks report this message.
		this.message_id = message_id;

		messageTxt.setText(message);

		showLayout(disable_animation);
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public String getText()
	{
		return messageTxt.getText().toString();
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void setText(String message)
	{
		messageTxt.setText(message);
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void resetText()
	{
		messageTxt.setText("");
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void setVisibility(int visible_status)
	{
		// Changes the view directly and leaves layout_visibile as it was, so hideLayout and
		// showLayout keep deciding from the old flag.
		layout.setVisibility(visible_status);
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void pause()
	{
		destroy();
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void destroy()
	{
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

	public void resume()
	{
	}

	//-----------------------------------------------------------------------------------------------------------------------------------

}
