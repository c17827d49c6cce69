/*
 * A runnable entry point rather than a check: it launches Wowplan as the home screen would and
 * prints the first page loaded, the first activity started and the first service started, printing
 * none when there is no activity or service. It asserts nothing.
 */
package kr.co.veldera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start: Robolectric hosts the app as Android would. Run with `mvn -q test -Dtest=Start`.
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Wowplan app = Launcher.launch();
		System.out.println("page: " + Launcher.loaded(app));
		Intent activity = shadowOf(app).getNextStartedActivity();
		System.out.println("activity started: " + (activity == null ? "none" : activity.getComponent().getClassName()));
		Intent service = shadowOf(app).getNextStartedService();
		System.out.println("service started: " + (service == null ? "none" : service.getAction() + " (" + service.getPackage() + ")"));
	}
}
