package mxb.projects.wsagenda.menubar;

import mxb.projects.wsagenda.SetTurniData;

/** Event which can be trigged from menubar layout */
public interface OnSetTurniBarEventListener {

	public void onBarClick(SetTurniData setTurniData_click);

	public void onBarLongTouch(SetTurniData setTurniData_longTouch);

	/**
	 * Unlike the click and long-touch callbacks, this also receives an integer set id.
	 */
	public void onBarSet(int setId, SetTurniData setTurniData);
}
