package kr.co.veldera;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {
	// whether the package of that name is installed
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra details. Only whether the lookup throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
