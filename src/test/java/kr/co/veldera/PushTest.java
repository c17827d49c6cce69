/*
 * Tests push handling: registration broadcasts, sending the registration to the local site server,
 * and push messages that become notifications which reopen Wowplan. Broadcasts are delivered by
 * idling the main looper. StaticVal.SEQ and REGIST_ID are static and are reset before each test,
 * since the app writes them. The site server is new for each test.
 */
package kr.co.veldera;

import static kr.co.veldera.Launcher.await;
import static kr.co.veldera.Launcher.bridge;
import static kr.co.veldera.Launcher.launch;
import static kr.co.veldera.Launcher.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import kr.co.veldera.common.StaticVal;
import kr.co.veldera.httpClient.RegistService;
import kr.co.veldera.site.SiteStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	SiteStub site;
	Application context = RuntimeEnvironment.getApplication();

	@Before
	public void startSite() throws Exception {
		StaticVal.SEQ = "0";
		StaticVal.REGIST_ID = "";
		site = Launcher.startSite();
	}

	@After
	public void stopSite() {
		site.stop();
	}

	void broadcast(Intent intent) {
		// Adds the package name as category and idles the main looper, so the receivers run before
		// the test goes on.
		context.sendBroadcast(intent.addCategory("kr.co.veldera"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registrationIsStoredAndSentAgainOnLaunchAndLogin() throws Exception {
		// A REGISTRATION with an id must end up in StaticVal, in table uid, and at the site with
		// seq 0 (no login yet), app_name and app_ver.
		broadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA-1"));
		await(() -> site.registrations.containsKey("APA-1"));
		Map<String, String> sent = site.registrations.get("APA-1");
		assertEquals("0", sent.get("seq"));
		assertEquals("veldera", sent.get("app_name"));
		assertEquals("1.5", sent.get("app_ver"));
		assertEquals("APA-1", StaticVal.REGIST_ID);
		// Reads table uid through DBAdapter, which opens the database on its first query; exactly
		// one row must be there.
		Cursor stored = new DBAdapter(context).excuteQuery("select registration from uid");
		assertEquals(1, stored.getCount());
		stored.moveToNext();
		assertEquals("APA-1", stored.getString(0));
		stored.close();

		site.registrations.clear();
		Wowplan app = launch();
		// With a registration already stored, the launch starts no REGISTER service but still
		// sends the stored id again.
		assertNull(shadowOf(app).getNextStartedService());
		await(() -> site.registrations.containsKey("APA-1"));

		// Logging in sets seq to 77 and sends the same id again. The site keeps one entry per id,
		// so the count stays at 1.
		bridge(app, "setLogin", "kim", "pw", "77");
		await(() -> "77".equals(site.registrations.get("APA-1").get("seq")));
		assertEquals(1, site.registrations.size());
		assertNull(shadowOf(app).getNextStartedService());
		// A direct RegistService call gives an empty string while the server answers.
		assertEquals("", new RegistService().execute("APA-2").get(5, TimeUnit.SECONDS));

		// After a second registration, the next launch sends the newest id, APA-9.
		broadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA-9"));
		site.registrations.clear();
		launch();
		await(() -> site.registrations.containsKey("APA-9"));
		// With the server stopped the same call returns fail, within the ten-second limit.
		site.stop();
		assertEquals("fail", new RegistService().execute("APA-3").get(10, TimeUnit.SECONDS));
	}

	@Test
	public void failedRegistrationStoresAndSendsNothing() throws Exception {
		// An error broadcast carries no registration_id, so nothing is stored and REGIST_ID stays
		// empty.
		broadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals(0, new DBAdapter(context).excuteQuery("select registration from uid").getCount());
		assertEquals("", StaticVal.REGIST_ID);
	}

	@Test
	public void pushMessageNotifiesAndItsTapOpensThePage() throws Exception {
		broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg",
				"{\"url\":\"/layout/m/board.php?no=2\",\"alert\":\"Earlier\",\"javascript\":\"\",\"target\":\"\"}"));
		// After two messages one notification remains and it shows the later alert, so the newer
		// message takes the place of the earlier one.
		broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg",
				"{\"url\":\"/layout/m/board.php?no=3\",\"alert\":\"New review\",\"javascript\":\"showBoard(3)\",\"target\":\"focus('r')\"}"));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// contentView is a RemoteViews, and applying it inflates the layout so its text views can
		// be read.
		View view = notification.contentView.apply(context, new FrameLayout(context));
		assertEquals(" 국내여행총정리 ", ((TextView) view.findViewById(R.id.text)).getText().toString());
		assertEquals("New review", ((TextView) view.findViewById(R.id.contents)).getText().toString());

		// getSavedIntent returns the intent the tap would start, and starting Wowplan with it
		// loads the message's url under StaticVal.ROOT.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		Wowplan app = (Wowplan) Launcher.start(tap);
		assertEquals(StaticVal.ROOT + "/layout/m/board.php?no=3", loaded(app));
		// When the page reaches 100%, the target script runs first. Clearing target makes the next
		// completion run the javascript field instead.
		app.webview.getWebChromeClient().onProgressChanged(app.webview, 100);
		assertEquals("javascript:focus('r')", loaded(app));
		app.target = null;
		app.webview.getWebChromeClient().onProgressChanged(app.webview, 100);
		assertEquals("javascript:showBoard(3)", loaded(app));
	}

	@Test
	public void messageThatIsNotJsonStillNotifies() {
		// Text that is not JSON is still shown as a notification.
		broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "plain words"));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).size());
	}
}
