/*
 * Drives Wowplan through its launcher intent, its tab images, its extras, its WebView clients and
 * its JavaScript bridge, and asserts the URLs it loads and the intents and dialogs it opens. Loads
 * are checked by the URL the WebView was last given, not by page content. StaticVal.SEQ and
 * REGIST_ID are reset before every test because Wowplan and the bridge write them.
 */
package kr.co.veldera;

import static kr.co.veldera.Launcher.bridge;
import static kr.co.veldera.Launcher.launch;
import static kr.co.veldera.Launcher.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kr.co.veldera.common.StaticVal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WowplanTest {
	/**
	 * The site root that every expected URL starts with; Wowplan adds its paths to this root.
	 */
	static final String SITE = "http://www.pension-app.example";

	@Before
	public void resetStatics() {
		StaticVal.SEQ = "0";
		StaticVal.REGIST_ID = "";
	}

	@Test
	public void launchLoadsHomeStartsSplashAndRegisters() throws Exception {
		Wowplan app = launch();
		// The home URL carries the app id, version, test=true and isKakao, which stays no until
		// the package installed below is present.
		assertEquals(SITE + "/layout/veldera/index.php?app_id=veldera&app_ver=1.5&test=true&isKakao=no", loaded(app));
		// The launch also opens Splash and, with no stored registration, starts the REGISTER
		// service in the platform's services package.
		assertEquals(Splash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals(View.VISIBLE, app.findViewById(R.id.nav5Img).getVisibility());

		PackageInfo kakao = new PackageInfo();
		kakao.packageName = "com.kakao.talk";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(kakao);
		// The package check runs again on each launch, so a launch after the install gets yes.
		assertTrue(loaded(launch()).endsWith("&isKakao=yes"));
	}

	@Test
	public void splashFinishesAfterItsDelay() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertFalse(splash.isFinishing());
		// idleFor moves the looper clock forward by exactly DELAY, which runs the posted finish.
		shadowOf(Looper.getMainLooper()).idleFor(Splash.DELAY, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void tabLoadsItsPageAndIsShownOn() throws Exception {
		Wowplan app = launch();
		// Tab 3 loads the community page. Its image switches to the on drawable and the on tile
		// background, and tab 1 goes back to its off images.
		app.findViewById(R.id.nav3Img).performClick();
		assertEquals(SITE + "/layout/m/community/index.php?app_id=veldera&app_ver=1.5&test=true", loaded(app));
		ImageView on = app.findViewById(R.id.nav3Img), off = app.findViewById(R.id.nav1Img);
		assertEquals(R.drawable.btn_nav02__on, shadowOf(on.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.tilebg_on, shadowOf(on.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btn_nav00__, shadowOf(off.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.tilebg, shadowOf(off.getBackground()).getCreatedFromResId());
	}

	@Test
	public void extrasOpenTheirPage() throws Exception {
		// currentPage 5 opens the search page directly, and no Splash is started.
		Intent intent = Launcher.launchIntent().putExtra("currentPage", 5);
		Wowplan app = (Wowplan) Launcher.start(intent);
		assertEquals(SITE + "/layout/m/search/search.php?app_id=veldera&app_ver=1.5&test=true", loaded(app));
		assertNull(shadowOf(app).getNextStartedActivity());

		// For a return from an upload, the page is return_address with file_name and s_id (from
		// param1) appended: photo.php?a=1&file_name=f.jpg&s_id=7.
		intent = Launcher.launchIntent().putExtra("return_address", "/layout/m/photo.php?a=1")
				.putExtra("file_name", "f.jpg").putExtra("param1", "7");
		app = (Wowplan) Launcher.start(intent);
		assertEquals(SITE + "/layout/m/photo.php?a=1&file_name=f.jpg&s_id=7", loaded(app));

		String home = SITE + "/layout/veldera/index.php?app_id=veldera&app_ver=1.5&test=true&isKakao=no";
		// A boardUrl on another host loads home, and its javascript does not run at full progress.
		intent = Launcher.launchIntent().putExtra("boardUrl", "http://other.example/x").putExtra("javascript", "run()");
		app = (Wowplan) Launcher.start(intent);
		assertEquals(home, loaded(app));
		app.webview.getWebChromeClient().onProgressChanged(app.webview, 100);
		assertEquals(home, loaded(app));
		// A return_address that does not start with a slash would make the root part of another
		// host name, so it also falls back to home.
		intent = Launcher.launchIntent().putExtra("return_address", ".other.example/x")
				.putExtra("file_name", "f.jpg").putExtra("param1", "7");
		assertEquals(home, loaded((Wowplan) Launcher.start(intent)));
	}

	@Test
	public void storedLoginIsPostedWhenASitePageLoadsUntilLogout() throws Exception {
		Wowplan app = launch();
		// The password holds a quote, to check that it is escaped as \' in the script that posts
		// the login.
		bridge(app, "setLogin", "kim", "pa'ss", "42");
		assertEquals("42", StaticVal.SEQ);

		Wowplan next = launch();
		// A new launch finds the stored login, and a site page at 100% loads a javascript: URL
		// that posts login_id and login_pw.
		next.webview.getWebChromeClient().onProgressChanged(next.webview, 100);
		String posted = loaded(next);
		assertTrue(posted, posted.startsWith("javascript:(function(){"));
		assertTrue(posted, posted.contains("'login_id': 'kim' , 'login_pw': 'pa\\'ss'"));
		// w_getSql returns the seq stored at login.
		assertEquals("42", bridge(next, "w_getSql"));
		// This host only begins with the site's root string, so it does not count as a site page,
		// nothing is posted and the loaded URL stays the same.
		next.webview.loadUrl(SITE + ".other.example/");
		next.webview.getWebChromeClient().onProgressChanged(next.webview, 100);
		assertEquals(SITE + ".other.example/", loaded(next));

		// After setLogout nothing is stored, so a finished load leaves the home URL in place.
		bridge(next, "setLogout");
		Wowplan after = launch();
		String home = loaded(after);
		after.webview.getWebChromeClient().onProgressChanged(after.webview, 100);
		assertEquals(home, loaded(after));
	}

	@Test
	public void bridgeNavigationAndInfo() throws Exception {
		Wowplan app = launch();
		app.findViewById(R.id.nav1Img).performClick();
		bridge(app, "goHome");
		// goHome reloads home without isKakao, unlike the URL loaded at launch.
		assertEquals(SITE + "/layout/veldera/index.php?app_id=veldera&app_ver=1.5&test=true", loaded(app));
		// Index 1 gives the app id and index 3 the version.
		assertEquals("veldera", bridge(app, "getAppInfo", 1));
		assertEquals("1.5", bridge(app, "getAppInfo", 3));
		bridge(app, "w_setBuffer", "kept");
		assertEquals("kept", bridge(app, "w_getBuffer"));
		// w_getAppID reads StaticVal.REGIST_ID when it is called, so a value set here is returned.
		StaticVal.REGIST_ID = "reg-1";
		assertEquals("reg-1", bridge(app, "w_getAppID"));

		// app_exit opens the same confirmation as pressing back with no history.
		bridge(app, "app_exit");
		confirmExit(app);
	}

	@Test
	public void backWithNoHistoryAsksThenExitsAndClearsCache() throws Exception {
		Wowplan app = launch();
		// The file in the cache dir has to be gone once the exit is confirmed.
		File cached = new File(app.getCacheDir(), "page.cache");
		assertTrue(cached.createNewFile());
		app.onBackPressed();
		confirmExit(app);
		assertFalse(cached.exists());
	}

	private static void confirmExit(Wowplan app) {
		// The app must keep running until the positive button is clicked. The looper is then idled
		// so anything the click posts runs before the check.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(app.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isFinishing());
	}

	@Test
	public void loadingIndicatorFollowsBridgeAndPages() throws Exception {
		Wowplan app = launch();
		// loading_start shows dialog id 1 as a MyProgressDialog, and loading_stop removes it, so
		// getDialogById then returns null.
		bridge(app, "loading_start");
		Dialog dialog = shadowOf(app).getDialogById(1);
		assertTrue(dialog instanceof MyProgressDialog);
		assertTrue(dialog.isShowing());
		bridge(app, "loading_stop");
		assertNull(shadowOf(app).getDialogById(1));

		// onPageStarted and onPageFinished, called directly here, show and remove the same dialog
		// id.
		Wowplan.MyWebClient client = app.new MyWebClient();
		client.onPageStarted(app.webview, SITE + "/a.php", null);
		assertTrue(shadowOf(app).getDialogById(1).isShowing());
		client.onPageFinished(app.webview, SITE + "/a.php");
		assertNull(shadowOf(app).getDialogById(1));

		app.webview.getWebChromeClient().onProgressChanged(app.webview, 40);
		// Progress is scaled by 100, so 40 percent sets the bar to 4000.
		assertEquals(4000, app.pb.getProgress());
	}

	@Test
	public void linksAreRouted() throws Exception {
		Wowplan app = launch();
		shadowOf(app).clearNextStartedActivities();
		Wowplan.MyWebClient client = app.new MyWebClient();
		String[][] opened = {
				{"tel:0212345678", Intent.ACTION_DIAL, "tel:0212345678"},
				{"market://details?id=a.b", Intent.ACTION_VIEW, "market://details?id=a.b"},
				{"kakaolink://send?msg=hi", Intent.ACTION_VIEW, "kakaolink://send?msg=hi"},
				{"http://other.example/x", Intent.ACTION_VIEW, "http://other.example/x"},
				{SITE + ".other.example/x", Intent.ACTION_VIEW, SITE + ".other.example/x"},
				{"https://other.example/s", Intent.ACTION_VIEW, "https://other.example/s"},
				{"wowplanopen://other.example/y", Intent.ACTION_VIEW, "http://other.example/y"}};
		for (String[] link : opened) {
			// true means the WebView does not load the link itself.
			assertTrue(client.shouldOverrideUrlLoading(app.webview, link[0]));
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(link[1], intent.getAction());
			assertEquals(link[2], intent.getDataString());
		}
		// onPageStarted also hands a URL on another host to an outside viewer.
		client.onPageStarted(app.webview, "http://other.example/z", null);
		assertEquals("http://other.example/z", shadowOf(app).getNextStartedActivity().getDataString());

		String page = SITE + "/layout/m/position.php";
		// A site page returns false, is loaded in the WebView, and no activity is started.
		assertFalse(client.shouldOverrideUrlLoading(app.webview, page));
		assertEquals(page, loaded(app));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bridgeOpensOutsideApps() throws Exception {
		Wowplan app = launch();
		shadowOf(app).clearNextStartedActivities();
		// email opens a SENDTO intent with a mailto: URI.
		bridge(app, "email", "help@site.example");
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@site.example", mail.getDataString());

		// The directions URL carries saddr, daddr and hl=ko.
		bridge(app, "googleMapWay", "Seoul", "Busan");
		Intent way = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, way.getAction());
		assertEquals("http://maps.google.com/maps?f=d&saddr=Seoul&daddr=Busan&hl=ko", way.getDataString());

		// w_mapview takes longitude before latitude. The geo URI puts latitude first and encodes
		// the space in the label as %20.
		bridge(app, "w_mapview", 127.5, 37.25, "9", "Sea View");
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:0,0?q=37.25,127.5(Sea%20View)", map.getDataString());
	}
}
