/*
 * Callbacks for a developer-message download: a result with message fields and release, an error,
 * or a cancellation.
 */
package mxb.projects.utils;

public interface OnDownloadDevMessageListener
{
	public void onDownloaded(boolean has_msg,boolean show_msg,String msg_title,String msg_body, String release);
	public void onError();
	public void onCancel();
}
