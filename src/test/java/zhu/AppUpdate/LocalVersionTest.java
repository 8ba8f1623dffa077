/*
 * Checks under Robolectric that LocalVersion.getVersionCode fills the static LocalVersionCode and
 * LocalVersionName fields from the package manager, and that getVersionName returns the installed
 * name, or an empty string when the package is absent.
 */
package zhu.AppUpdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The version of the package that LocalVersion names, or its defaults. */
@RunWith(RobolectricTestRunner.class)
public class LocalVersionTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void readsTheInstalledPackagesVersion() {
		PackageInfo info = new PackageInfo();
		info.packageName = "zhu.baidumusic";
		info.versionCode = 7;
		info.versionName = "7.1";
		// Registering the package with the shadow package manager is what lets the lookup find it;
		// the second test leaves this out.
		shadowOf(app.getPackageManager()).installPackage(info);
		LocalVersion.getVersionCode(app);
		assertEquals(7, LocalVersion.LocalVersionCode);
		assertEquals("7.1", LocalVersion.LocalVersionName);
		assertEquals("7.1", LocalVersion.getVersionName(app));
	}

	@Test
	public void keepsTheDefaultsWithoutThePackage() {
		// Snapshots the statics rather than assuming their defaults, since they can still hold
		// values an earlier test set.
		int code = LocalVersion.LocalVersionCode;
		String name = LocalVersion.LocalVersionName;
		LocalVersion.getVersionCode(app);
		assertEquals(code, LocalVersion.LocalVersionCode);
		assertEquals(name, LocalVersion.LocalVersionName);
		assertEquals("", LocalVersion.getVersionName(app));
	}
}
