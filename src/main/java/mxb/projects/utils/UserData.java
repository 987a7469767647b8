/*
 * Plain holder of a user's login and account fields; the two-argument constructor sets only user
 * and pw, leaving the other strings null and the ints 0.
 */
package mxb.projects.utils;

public class UserData {
	public String user; 
	public String pw; 
	public String email; 
	public String datetime;
	public int slot_id=0; 
	public int check_for_updates=0; 
	public String user_guest;
	public String pw_guest;
	public String message;

    public UserData() {
	}
	public UserData(String user, String pw) {
		this.user=user;
		this.pw=pw;
	}
}
