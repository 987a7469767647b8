package mxb.projects.wsagenda.menubar;

/** Event which can be trigged from menubar layout */
public interface OnDatebarEventListener {

	public void onDateClick(String mDataDB);

	public void onDateLongTouch(String mDataDB);

	/**
	 * Same signature as OnDatebar2xEventListener.onDateSet, taking a field id and a date.
	 */
	public void onDateSet(int res_id, String mDataDB);
}
