/*
 * Lets the user pick an image from the gallery, posts it as a multipart upload to the site path in
 * insert_address, and reopens Wowplan with the name the site sends back. onCreate saves the three
 * extras and starts the picker. onActivityResult either starts UploadTask or finishes. UploadTask
 * streams the image off the main thread, and its onPostExecute starts Wowplan carrying
 * return_address, file_name and param1. The activity finishes in each of these paths.
 */
package kr.co.veldera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// picks an image, uploads it to the site and returns to Wowplan with the stored file name
public class ImageUpload extends Activity {
	static final int PICK_IMAGE = 1;
	/**
	 * These are copied from the launching intent in onCreate because UploadTask and onPostExecute
	 * read them later, after the picker returns.
	 */
	String return_address, insert_address, param1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		return_address = intent.getStringExtra("return_address");
		insert_address = intent.getStringExtra("insert_address");
		param1 = intent.getStringExtra("param1");

		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pick, PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick that carries a content Uri is uploaded; a cancel, a null intent
		// or a missing Uri ends the activity without any request.
		if(requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			new UploadTask().execute(data.getData());
		} else {
			// cancelled: back at the page
			finish();
		}
	}

	private class UploadTask extends AsyncTask<Uri, String, String> {
		@Override
		protected String doInBackground(Uri... params) {
			// The boundary must not occur inside the file's bytes, and adding the time in
			// milliseconds makes a clash unlikely. The same string closes the body below.
			String boundary = "----wowplan" + System.currentTimeMillis();
			try {
				InputStream in = getContentResolver().openInputStream(params[0]);
				// insert_address is appended directly to the fixed root, so it must begin with a
				// slash, as in /layout/m/upload.php.
				HttpURLConnection con = (HttpURLConnection) new URL("http://www.pension-app.example" + insert_address).openConnection();
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = con.getOutputStream();
				// Only one part is sent, the field uploadedfile, and its filename is the Uri's
				// last segment, e.g. 42 for .../images/media/42.
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"" + params[0].getLastPathSegment() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				byte[] buffer = new byte[8192];
				// Copies in 8192-byte chunks until read returns -1, so the image never has to fit
				// in memory at once.
				for(int n; (n = in.read(buffer)) != -1; )
					out.write(buffer, 0, n);
				in.close();
				// The closing delimiter starts with CRLF so that the part's content ends exactly
				// at the last file byte.
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
				// the site answers the stored file's name
				BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
				String fileName = reader.readLine();
				reader.close();
				// An empty answer becomes an empty name rather than null, so the page is still
				// reopened; null is reserved for failures.
				return fileName == null ? "" : fileName.trim();
			} catch(Exception e) {
				// An unreadable Uri, a network error or an HTTP error status raised when reading
				// the response all give null.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String fileName) {
			// On null no Wowplan is started and the activity only finishes.
			if(fileName != null) {
				Intent intent = new Intent(ImageUpload.this, Wowplan.class);
				intent.putExtra("return_address", return_address);
				intent.putExtra("file_name", fileName);
				intent.putExtra("param1", param1);
				startActivity(intent);
			}
			finish();
		}
	}
}
