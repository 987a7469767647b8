/*
 * Callbacks for a license check outcome: allowed, not allowed, upgrade, or cancel.
 */
package mxb.projects.utils;

public interface OnLicenseEventListener
{
    public void onAllow(int response);
    public void onDontAllow(int response);
    public void onUpgrade();
    public void onCancel();
}
