/*
 * Callbacks for allow or deny on a slot id, plus upgrade and cancel events.
 */
package mxb.projects.utils.openBrowser;

public interface OnBrowserChooserEventListener {
	
	public abstract void onAllow(int slot_id);
	public abstract void onDontAllow(int slot_id);
	public abstract void onUpgrade();
	public abstract void onCancel();
}
