/*
 * Callback that MsgDialog calls with BUTTON_OK, BUTTON_CANCEL or BUTTON_RETRY, just before it
 * dismisses itself.
 */
package mxb.projects.utils.msgDialog;

public interface OnMsgDialogEventListener {

	void onButtonAction(int buttonId);
}
