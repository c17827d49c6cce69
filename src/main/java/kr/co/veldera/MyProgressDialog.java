/*
 * Builds and shows a dialog holding only a ProgressBar, styled by R.style.NewDialog.
 */
package kr.co.veldera;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;

// a spinning progress bar on a transparent dialog with no title
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context, R.style.NewDialog);
	}

	/**
	 * Title, cancelability and the cancel listener are set before show(), so when cancelable is
	 * true a back press reaches cancelListener.
	 */
	public static MyProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(indeterminate);
		// addContentView adds the bar without replacing the dialog's content, and WRAP_CONTENT
		// keeps the bar at its natural size.
		dialog.addContentView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		dialog.show();
		return dialog;
	}
}
