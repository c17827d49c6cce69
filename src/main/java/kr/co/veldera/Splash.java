/*
 * Shows the splash drawable cropped to fill the screen, then finishes itself after DELAY
 * milliseconds, which is two seconds.
 */
package kr.co.veldera;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

public class Splash extends Activity {
	static final long DELAY = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.splash);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setContentView(image);

		// The Handler is bound to this thread's looper, the main one, so WowplanTest can trigger
		// finish by idling that looper for DELAY.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, DELAY);
	}
}
