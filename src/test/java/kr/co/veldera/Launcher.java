/*
 * Shared helpers for the Robolectric tests. startSite routes the app's plain-HTTP calls to a local
 * server. start and launch build activities through their full lifecycle, and bridge calls methods
 * on the page's JavaScript interface by name. await and bridge both drain the main looper, so work
 * posted back to the UI thread runs before the assertions.
 */
package kr.co.veldera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import kr.co.veldera.site.SiteStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// starts the app as the home screen does, calls its JavaScript bridge as a page does, and runs the site stub
class Launcher {
	static SiteStub startSite() throws IOException {
		SiteStub site = new SiteStub();
		// The app keeps its absolute http URLs, and these JVM proxy properties send java.net
		// plain-HTTP requests to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.port()));
		return site;
	}

	// waits for the app's background work, running what it posts back to the main thread
	static void await(BooleanSupplier done) throws InterruptedException {
		// Waits at most 500 rounds of 10 ms, about five seconds, before the final assert fails the
		// test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static Intent launchIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("kr.co.veldera");
	}

	static Activity start(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component, so the intent must name one explicitly, as
		// getLaunchIntentForPackage does.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, resume and makes the activity visible, as after a real
		// launch.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Wowplan launch() throws Exception {
		return (Wowplan) start(launchIntent());
	}

	static String loaded(Wowplan app) {
		return shadowOf(app.webview).getLastLoadedUrl();
	}

	static Object bridge(Wowplan app, String name, Object... args) throws Exception {
		Object bridge = shadowOf(app.webview).getJavascriptInterface("wowplan");
		// Matches by name and argument count only, and the first declared method that fits is
		// used. The argument types must already fit, e.g. an Integer for an int parameter.
		for (Method method : bridge.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				Object result = method.invoke(bridge, args);
				shadowOf(Looper.getMainLooper()).idle();
				return result;
			}
		}
		throw new NoSuchMethodException(name);
	}
}
