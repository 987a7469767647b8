/*
 * Drives the app from its launcher activity through the licence dialog to the menu under
 * Robolectric, with a WebStandIn over a folder under target started before and stopped after each
 * test. The main looper is idled in steps of simulated time, so the work each stage posts runs
 * before its screen is saved and its state is checked. The splash timer is reached only by
 * advancing ten seconds after the dialog's negative button is clicked. Once the menu intent is
 * queued, the seeded default tables are checked by row count.
 */
package mxb.projects.wsagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;

import mxb.stubs.WebStandIn;
import mxb.projects.wsagenda.database.StoredProcedures;

/**
 * The app's start, as the README's start command runs it: the launcher under Robolectric, the licence
 * stand-in's refusal, Quit, the splash timer, and the menu; each screen is written to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
	/**
	 * Made fresh in startWeb and stopped in stopWeb, so each test runs against its own started
	 * instance.
	 */
	private WebStandIn web;

	@Before
	public void startWeb() throws Exception {
		web = new WebStandIn(new File("target/web-stand-in"));
		web.start();
	}

	@After
	public void stopWeb() {
		web.stop();
	}

	@Test
	public void licenceRefusedThenMenuWithDefaultData() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Half a second of main-looper time lets the work posted during setup run before the
		// splash is saved and the dialog is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		Screens.save(main.getWindow().getDecorView(), "01_splash");

		AlertDialog licence = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("the licence stand-in refuses and the buy/quit dialog shows", licence);
		assertTrue(licence.isShowing());
		Screens.save(licence.getWindow().getDecorView(), "02_licence_dialog");
		// The negative button closes the dialog, which lets the flow go on to the splash timer.
		licence.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// Ten simulated seconds cover the splash delay, so getNextStartedActivity then returns the
		// intent the timer queued.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull("the splash timer starts the menu", next);
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());

		// The counts are those of the default seed: four shifts, nine priorities, one shift set,
		// and a non-empty holiday table.
		assertEquals(4, StoredProcedures.getTurniData(main, null).size());
		assertEquals(9, StoredProcedures.getPriorityData(main, null).size());
		assertEquals(1, StoredProcedures.getSetTurniData(main, null).size());
		assertTrue(StoredProcedures.getFestivitaData(main, null).size() > 0);

		// The menu is built from the very intent the splash started, so whatever that intent
		// carries reaches MenuActivity.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Screens.save(menu.getWindow().getDecorView(), "03_menu");
	}
}
