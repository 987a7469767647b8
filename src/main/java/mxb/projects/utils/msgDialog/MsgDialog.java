/*
 * Builds and shows a custom dialog from msg_dialog_layout with a title, message, optional icon and
 * up to three buttons: OK, Cancel and Retry. The five-argument constructor derives the visible
 * buttons from a DIALOG_BUTTONS_ code and shows the dialog at once. With the one-argument
 * constructor, callers set the fields first and then call ShowDialog. Each visible button reports
 * its BUTTON_ id to the listener, if one is set, and then dismisses the dialog.
 */
package mxb.projects.utils.msgDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mxb.projects.wsagenda.R;

public class MsgDialog {

	public final static int	DIALOG_BUTTONS_OK=1;
	public final static int	DIALOG_BUTTONS_OK_CANCEL=2;
	public final static int	DIALOG_BUTTONS_OK_CANCEL_RETRY=3;
	public final static int	DIALOG_BUTTONS_CANCEL=4;
	public final static int	DIALOG_BUTTONS_CANCEL_RETRY=5;

	public final static int BUTTON_CANCEL=0;
	public final static int BUTTON_OK=1;
	public final static int BUTTON_RETRY=2;

	Context context;
    OnMsgDialogEventListener mListener;
    
	String title=null, message=null;
	String btnOkText=null, btnCancelText=null, btnRetryText=null;
	boolean btnOk=true, btnCancel=false, btnRetry=false;
	/**
	 * -1 keeps whatever image the layout gives.
	 */
	int iconResId=-1;

	public MsgDialog(Context context) {
		this.context=context;
	}

	public MsgDialog(Context context, String title, String message, int buttons, OnMsgDialogEventListener listener) {
		this.context=context;
		mListener=listener;
		// Example: DIALOG_BUTTONS_CANCEL (4) gives Cancel only, and DIALOG_BUTTONS_OK_CANCEL_RETRY
		// (3) gives all three.
		btnOk=(buttons<=DIALOG_BUTTONS_OK_CANCEL_RETRY);
		btnCancel=(buttons>=DIALOG_BUTTONS_OK_CANCEL);
		btnRetry=(buttons==DIALOG_BUTTONS_OK_CANCEL_RETRY || buttons==DIALOG_BUTTONS_CANCEL_RETRY);
		msgDialog(title,message,btnOk,btnCancel,btnRetry);
	}

	public void setMsgDialogEventListener(OnMsgDialogEventListener eventListener) {
		mListener=eventListener;
	}

	public void setIcon(int icon_res_id) {
		iconResId=icon_res_id;
	}

	public void setTitle(String title) {
		this.title=title;		
	}

	public void setMessage(String message) {
		this.message=message;		
	}

	/**
	 * A null text keeps the layout's own label for that button.
	 */
	public void setButton(int button_id, boolean enable, String text) {
		switch (button_id) {
		case BUTTON_CANCEL:
			btnCancel=enable;
			btnCancelText=text;
			break;
		case BUTTON_OK:
			btnOk=enable;
			btnOkText=text;
			break;
		case BUTTON_RETRY:
			btnRetry=enable;
			btnRetryText=text;
			break;
		default:
			break;
		}
	}

	public void ShowDialog() {
		// Each call builds a new Dialog from the current fields.
		msgDialog(title,message,btnOk,btnCancel,btnRetry);
	}

	private void msgDialog(String title, String message, boolean confirm, boolean cancel, boolean retry) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.msg_dialog_layout);
		// A fully transparent window background, so only the layout's own drawing shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		TextView tvTitle=(TextView)dialog.findViewById(R.id.textview_dialog_title);
		tvTitle.setText(title);
		TextView tvText=(TextView)dialog.findViewById(R.id.textview_dialog_text);
		tvText.setText(message);

		if (iconResId>-1) {
			ImageView icon=(ImageView)dialog.findViewById(R.id.imageview_dialog_image);
			icon.setImageResource(iconResId);
		}
		
		Button buttonDialogYes=(Button)dialog.findViewById(R.id.button_dialog_yes);
		if (confirm) {
			if (btnOkText!=null) buttonDialogYes.setText(btnOkText);
			buttonDialogYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mListener is read at click time, so a listener set after the dialog is shown
					// still receives the event.
					if (mListener!=null) mListener.onButtonAction(BUTTON_OK);
					dialog.dismiss();
				}
			});
			buttonDialogYes.setVisibility(View.VISIBLE);
		}
		else
			buttonDialogYes.setVisibility(View.GONE);

		Button buttonDialogNo=(Button)dialog.findViewById(R.id.button_dialog_no);
		if (cancel) {
			if (btnCancelText!=null) buttonDialogNo.setText(btnCancelText);
			buttonDialogNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener!=null) mListener.onButtonAction(BUTTON_CANCEL);
					dialog.dismiss();
				}
			});
			buttonDialogNo.setVisibility(View.VISIBLE);
		}
		else
			buttonDialogNo.setVisibility(View.GONE);

		Button buttonDialogRetry=(Button)dialog.findViewById(R.id.button_dialog_retry);
		if (retry) {
			if (btnRetryText!=null) buttonDialogRetry.setText(btnRetryText);
			buttonDialogRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener!=null) mListener.onButtonAction(BUTTON_RETRY);
					dialog.dismiss();
				}
			});
			buttonDialogRetry.setVisibility(View.VISIBLE);
		}
		else
			buttonDialogRetry.setVisibility(View.GONE);
			
		dialog.show();
	}	

}
