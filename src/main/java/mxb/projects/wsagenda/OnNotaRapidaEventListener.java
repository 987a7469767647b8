/*
 * Callbacks from NotaRapidaLayout, carrying the note text or the new View visibility.
 */
package mxb.projects.wsagenda;

public interface OnNotaRapidaEventListener
{
	//(NotaRapidaLayout)
	public void onSaveButtonClick(String nota);
	public void onRecordButtonClick(String nota);
	public void onSendButtonClick(String nota);
	public void onChangeViewStatus(int new_visibility_status);
}
