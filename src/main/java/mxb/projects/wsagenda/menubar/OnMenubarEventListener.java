package mxb.projects.wsagenda.menubar;

/** Event which can be trigged from menubar layout */
public interface OnMenubarEventListener {

	/**
	 * Receives a Menubar BUTTON_ constant. Menubar hides its bar before calling this.
	 */
	public void onButtonAction(int button_action);

}
