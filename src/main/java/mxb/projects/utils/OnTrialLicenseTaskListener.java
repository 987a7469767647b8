/*
 * Callbacks for numbered trial-license tasks: start, progress, and completion with a response code
 * and message.
 */
package mxb.projects.utils;

public interface OnTrialLicenseTaskListener
{
	public abstract void onTaskStart(int task);
	public abstract void onTaskCompleted(int task,int response,String message);
	public abstract void onTaskProgress(int task,int progress);
}
