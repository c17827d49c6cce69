/*
 * Holds app-wide constants (site root, app identity and the page URLs built from them), plus
 * mutable static push-registration state that other classes read and write through the static
 * accessors.
 */
package kr.co.veldera.common;

public class StaticVal {
	
	public static final String app_ver = "1.5";
	public static final String ROOT = "http://www.pension-site.example";
	public static final String app_id = "veldera";
	/**
	 * Appended to every navigation address, so each page request carries the app id, version and
	 * test flag.
	 */
	private static final String parameter = "?app_id=veldera&app_ver=1.5&test=true";

	// navigation url
	public static final String HOME_ADDR =  ROOT + "/layout/veldera/index.php" + parameter;
	public static final String NAV_1_ADDR = ROOT + "/layout/veldera/favorites.php" + parameter;
	public static final String NAV_2_ADDR = ROOT + "/layout/m/position.php" + parameter;
	public static final String NAV_3_ADDR = ROOT + "/layout/m/community/index.php" + parameter;
	public static final String NAV_4_ADDR = ROOT + "/layout/m/mytravel/mytravel.php" + parameter;
	public static final String NAV_5_ADDR = ROOT + "/layout/m/search/search.php" + parameter;
	/**
	 * Left without the query suffix because RegistService appends its own registration query to
	 * it.
	 */
	public static final String REGISTRATION_INDEX = ROOT + "/layout/mobile/common/notification/notification_set.php"; //for C2dm registration url	
	
	// push notification key_value
	public static String REGIST_ID = "";
	public static String SEQ = "0";	
	public static int noticeId = 0;
	
	
	public static String getREGIST_ID() {
		return REGIST_ID;
	}
	public static void setREGIST_ID(String rEGIST_ID) {
		REGIST_ID = rEGIST_ID;
	}
	public static String getSEQ() {
		return SEQ;
	}
	public static void setSEQ(String sEQ) {
		SEQ = sEQ;
	}

	
	
}
