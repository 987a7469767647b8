/*
 * Callbacks for share and save taps carrying the raw page path, and for panel visibility changes.
 */
package mxb.projects.views;

public interface OnHtmlViewerEventListener {
	public abstract void onShareButtonClick(String html_pathAndFile);
	public abstract void onSaveButtonClick(String html_pathAndFile);
	public abstract void onChangeViewStatus(int newViewStatus);
}
