/*
 * Shows the credits layout full-screen with no title bar. The menu's back item and the
 * layout-bound View handlers all end up closing the activity with finish().
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import mxb.projects.utils.DisplayTools;

public class CreditsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        DisplayTools.setScreenType(this);

		// This must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		
		setContentView(R.layout.activity_credits);
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.credits, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;
		
		switch (item.getItemId()) {
		case R.id.credits_action_back:
			go_back();
			retVal = true;
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
    	return retVal;
	}

	public void go_back() {
		finish();
	}

	/**
	 * The View overloads let the layout call into go_back as a click handler.
	 */
	public void go_back(View v) {
		go_back();
	}
	
	
	/**
	 * Closes the screen exactly as go_back does, with no other action.
	 */
	public void go_home_http(View view) {
		go_back();
	}

}
