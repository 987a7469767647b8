/*
 * Plain mutable holder for a slot id, an update-check flag, user and guest credentials, a message,
 * a timestamp and an email, with no behaviour.
 */
package mxb.projects.utils.openBrowser;

public class BrowserInfoData {
	public int slot_id = 0;
	public int check_for_updates = 0;
	public String user, pw;
	public String user_guest, pw_guest;
	public String message;
	public String datetime;
	public String email;
	
	public BrowserInfoData(){ }
	public BrowserInfoData(String user, String pw){ this.user = user; this.pw = pw; }
}
