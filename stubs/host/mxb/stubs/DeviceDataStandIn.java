package mxb.stubs;

import android.app.Application;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/*
 * Stand-in for the device's data folder: Environment.getDataDirectory() is a /data whose
 * data/<package> is the app's own data folder, as on a phone, so the database path that
 * DatabaseTools names (backup, restore, the menu's automatic backup, the first start's restore)
 * is the database the app opens. Registered for every test in robolectric.properties.
 */
@Implements(Environment.class)
public class DeviceDataStandIn extends ShadowEnvironment {
	@Implementation
	protected static File getDataDirectory() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		File appData = new File(app.getApplicationInfo().dataDir);
		File root = new File(appData.getParentFile(), "device-data");
		File link = new File(root, "data/" + app.getPackageName());
		if (!link.exists()) {
			link.getParentFile().mkdirs();
			Files.createSymbolicLink(link.toPath(), appData.toPath());
		}
		return root;
	}
}
