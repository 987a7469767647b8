package mxb.projects.wsagenda.menubar;

/** Event which can be trigged from menubar layout */
public interface OnDatebar2xEventListener {

	/**
	 * Datebar2x passes DATA_DA_ID or DATA_A_ID and a yyyyMMdd date.
	 */
	public void onDateSet(int res_id, String mDataDB);
}
