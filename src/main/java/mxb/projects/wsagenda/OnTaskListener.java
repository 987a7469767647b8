/*
 * Reports the start, progress count and completion, with a result code and message, of a numbered
 * task.
 */
package mxb.projects.wsagenda;

public interface OnTaskListener
{
	public void onTaskStart(int task_id);
	public void onTaskProgress(int task_id, int progress_counter);
	public void onTaskCompleted(int task_id, int result_code, String result_message);
}
