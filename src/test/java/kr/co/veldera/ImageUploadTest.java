/*
 * Tests ImageUpload end to end under Robolectric. A page's photo_file_upload bridge call opens it,
 * a picked image is posted to the local site server from Launcher.startSite, and Wowplan reloads
 * the page with the stored name. Each test gets a fresh server and upload folder, created before
 * the test and stopped after it. openFromPage is the shared setup, and it also checks the intent
 * sent to the picker.
 */
package kr.co.veldera;

import static kr.co.veldera.Launcher.await;
import static kr.co.veldera.Launcher.bridge;
import static kr.co.veldera.Launcher.launch;
import static kr.co.veldera.Launcher.loaded;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import kr.co.veldera.site.SiteStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUploadTest {
	SiteStub site;

	@Before
	public void startSite() throws Exception {
		site = Launcher.startSite();
	}

	@After
	public void stopSite() {
		site.stop();
	}

	ImageUpload openFromPage() throws Exception {
		Wowplan app = launch();
		shadowOf(app).clearNextStartedActivities();
		// The arguments are return_address, insert_address and param1; param1 later comes back in
		// the page URL as s_id.
		bridge(app, "photo_file_upload", "/layout/m/review.php?no=5", "/layout/m/upload.php", "5");
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("/layout/m/upload.php", open.getStringExtra("insert_address"));
		ImageUpload upload = (ImageUpload) Launcher.start(open);
		Intent pick = shadowOf(upload).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		return upload;
	}

	@Test
	public void pickedImageIsUploadedAndThePageReturnsWithItsName() throws Exception {
		ImageUpload upload = openFromPage();
		// The stored file is compared to these bytes one for one, which shows that the multipart
		// framing neither adds nor drops a byte.
		byte[] image = {(byte) 0xFF, (byte) 0xD8, 13, 10, 45, 45, 0, 7, (byte) 0xFF, (byte) 0xD9};
		Uri picked = Uri.parse("content://media/external/images/media/42");
		// Robolectric's content resolver serves these bytes for the picked Uri, so openInputStream
		// in UploadTask reads them.
		shadowOf(upload.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
		// Answers the pending picker request with RESULT_OK and the Uri, which starts UploadTask.
		shadowOf(upload).receiveResult(shadowOf(upload).peekNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(picked));
		// The upload runs on a background thread, so await polls isFinishing while running
		// main-looper tasks until onPostExecute has run.
		await(upload::isFinishing);

		File[] stored = site.folder.toFile().listFiles();
		assertEquals(1, stored.length);
		assertArrayEquals(image, Files.readAllBytes(stored[0].toPath()));
		Intent back = shadowOf(upload).getNextStartedActivity();
		assertEquals(stored[0].getName(), back.getStringExtra("file_name"));
		Wowplan page = (Wowplan) Launcher.start(back);
		// return_address already has a query, so the name and s_id are appended with &:
		// review.php?no=5 becomes review.php?no=5&file_name=<name>&s_id=5.
		assertEquals(WowplanTest.SITE + "/layout/m/review.php?no=5&file_name=" + stored[0].getName() + "&s_id=5", loaded(page));
	}

	@Test
	public void cancelledPickUploadsNothing() throws Exception {
		ImageUpload upload = openFromPage();
		// A cancelled pick has null data and takes the finish branch at once, so no waiting is
		// needed.
		shadowOf(upload).receiveResult(shadowOf(upload).peekNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertTrue(upload.isFinishing());
		assertNull(shadowOf(upload).getNextStartedActivity());
		// The empty folder shows that no request reached the server.
		assertEquals(0, site.folder.toFile().listFiles().length);
	}
}
