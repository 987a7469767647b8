/*
 * Callbacks from MessageLayout, carrying the message id or the new View visibility.
 */
package mxb.projects.wsagenda;

public interface OnMessageEventListener
{
	//(MessageLayout)
	public void onCloseButtonClick(int msg_id);
	public void onInfoButtonClick(int msg_id);
	public void onOkButtonClick(int msg_id);
	public void onChangeViewStatus(int new_visibility_status);
}
