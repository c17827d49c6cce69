/*
 * Hosts the app's web pages in one WebView and links them to native features. onCreate reads
 * launch extras to pick the first page: a notification URL under StaticVal.ROOT, an upload return
 * address, a tab number, or the home page. It also restores any saved login from the local SQLite
 * store and starts or refreshes push registration. MyWebClient keeps site pages inside the WebView
 * and hands other schemes to outside apps. AndroidBridge is exposed to page scripts as "wowplan";
 * it posts its work through the shared Handler and shares fields such as seq, buffer and userName
 * with the Activity.
 */
package kr.co.veldera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;

import kr.co.veldera.common.StaticVal;
import kr.co.veldera.httpClient.RegistService;

public class Wowplan extends Activity {
  WebView webview;
  ProgressBar pb;  
  /**
   * Taken from the launching Intent; javascript and target are run as scripts after a page
   * finishes loading.
   */
  String boardUrl, javascript, target;
  Context thisContext;
  /**
   * These default to "" so later equals/startsWith checks work when the extras are absent.
   */
  String param1 = "";
  String return_address = "";
  String file_name = "";
  /**
   * Created on the UI thread; bridge calls run on a WebView worker thread, so they post UI and
   * database work here to run on the main thread.
   */
  private final Handler handler = new Handler(); 
  Dialog mDialog;
  String userName, password;
  /**
   * seq holds the login row's fourth column; buffer is scratch text that pages store and read
   * through the bridge.
   */
  String seq, buffer;
  Resources r;
  Drawable daNav1, daNav2, daNav3, daNav4, daNav5;
  Drawable daNav1On, daNav2On, daNav3On, daNav4On, daNav5On;
  Drawable background, backgroundOn;
  ImageView nav1Img, nav2Img, nav3Img, nav4Img, nav5Img;

  
  /**
   * 0 means no tab is selected; 1 to 5 match the five nav images. It is set from an extra and by
   * nav clicks, and reset to 0 after site pages load.
   */
  int currentPage = 0;
  public int isExistId = 0;
  
  Intent registrationIntent;
  public MyProgressDialog progressDialog;
  int mProgressStatus = 0;
  /**
   * Dialog id passed to showDialog/removeDialog; onCreateDialog builds the progress dialog for it.
   */
  final int DEFAULT_PROGRESS_BAR = 1;
//  sqlite
  DBAdapter dbAdapter;
  /**
   * True when no usable notification URL was given, so the start page is chosen from the other
   * extras.
   */
  boolean urlBoo = true;
  /** Called when the activity is first created. */
  @Override  public void onCreate(Bundle savedInstanceState) {
//	  notitle
	  requestWindowFeature(Window.FEATURE_NO_TITLE);

    // requestWindowFeature above must run before any content is set, which is why it precedes
    // super.onCreate and setContentView.
    super.onCreate(savedInstanceState);
//    Notification Action 통한 페이지 이동
    Intent urlIntent = getIntent();
    boardUrl = urlIntent.getStringExtra("boardUrl");
    javascript = urlIntent.getStringExtra("javascript");
    target = urlIntent.getStringExtra("target");
//    a script runs only when this app's notification sent it
    PendingIntent sender = urlIntent.getParcelableExtra("app");
    // If the "app" PendingIntent is missing or was created by another package, both scripts are
    // dropped, so only this package's own notifications can make the page run script.
    if(sender == null || !getPackageName().equals(sender.getCreatorPackage()))
    	javascript = target = null;
    
    Intent intent = getIntent();
    try {
    	// A missing bundle or key throws from toString, and the empty catch leaves the remaining
    	// fields at "". For example, if return_address is present but file_name is missing, param1
    	// is never read even when it was sent.
    	return_address = intent.getExtras().getString("return_address").toString();
    	file_name = intent.getExtras().getString("file_name").toString();
        param1 = intent.getExtras().getString("param1").toString();
    } catch(Exception e) {}
    
//    currentPage
    try {
    	// getInt gives 0 for a missing key; a null bundle throws and is ignored, so currentPage
    	// stays 0.
    	currentPage = intent.getExtras().getInt("currentPage");
    } catch(Exception e) {}
    
    // boardUrl is used only when it starts with StaticVal.ROOT followed by a slash.
    if(boardUrl == null || !boardUrl.startsWith(StaticVal.ROOT + "/")) {
        urlBoo = true;
    	// first launch: show the splash screen
        if(return_address.equals("") && currentPage == 0) {
	        Intent splashIntent = new Intent(this, Splash.class);
	        startActivity(splashIntent);
        }
    }
    else
    	urlBoo = false;
    
//  remove Notifications
    String ns = Context.NOTIFICATION_SERVICE;  
    NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);  
    // Clears every notification of this app once the activity opens.
    mNotificationManager.cancelAll();
    
//  is KakaoTalk installed?
    boolean isExistApp = PackageUtil.isPackageInstalled(this,"com.kakao.talk");
    // Sent to the home page as the isKakao query value, "yes" or "no".
    String isKakao = (isExistApp) ? "yes" : "no";
    
    setContentView(R.layout.main);
    webview = (WebView) findViewById(R.id.webview);
    WebSettings webSettings = webview.getSettings();
    
    webview.getSettings().setJavaScriptEnabled(true);
    webview.getSettings().setGeolocationEnabled(true);
    webview.getSettings().setSavePassword(false);
    webview.getSettings().setSaveFormData(true);
    webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    // Public methods of AndroidBridge become callable from page scripts as window.wowplan.
    webview.addJavascriptInterface(new AndroidBridge(), "wowplan");
    webSettings.setLoadWithOverviewMode(true);
    
//    android C2DM 등록
    registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");    
    registrationIntent.setPackage("com.google.android.gsf");
    // The registration intent is built once and reused. It is started here when no id is stored,
    // and again from setLogin in the same case.
    registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));    
    registrationIntent.putExtra("sender", "push-sender@sender.example");
    
    /* DB 여부 */
    dbAdapter = new DBAdapter(this);  
    dbAdapter.open();

//    Login 여부
    String sql = " select * from login ";
    String sql2 = " select registration from uid ";
    Cursor rs = dbAdapter.excuteQuery(sql);
    // Only the first login row is read, by column index: 1 is the username, 2 the password and 3
    // seq. Column 0 is not read.
    if(rs.getCount() != 0) {
        rs.moveToNext();
        userName = rs.getString(1);
        password = rs.getString(2);
        seq = rs.getString(3);
        StaticVal.SEQ = seq;
    }
    rs.close();
    
//    기기 등록 여부
    Cursor rs2 = dbAdapter.excuteQuery(sql2);
    // With no stored registration id, ask for a new one; otherwise RegistService is handed the
    // stored id.
    if(rs2.getCount() == 0) {
        startService(registrationIntent);
    }
    else {
        rs2.moveToNext();
        RegistService hc = new RegistService();
        // post
        hc.execute(new String [] {rs2.getString(0)});
    }
    rs2.close();
    // The adapter is closed before any page loads; each bridge call later creates its own adapter.
    dbAdapter.close();
    
    pb = (ProgressBar) findViewById(R.id.pb);  
    r = getResources();
    webview.setWebViewClient(new MyWebClient() );
    
//    url, currentPage call
     if(currentPage > 0) {
    	 // Tabs 1 to 5 open the same pages as the matching nav images; any other positive number
    	 // loads nothing here.
    	 switch(currentPage) {
    	 	case 1: webview.loadUrl("http://www.pension-app.example/layout/veldera/favorites.php?app_id=veldera&app_ver=1.5&test=true");
    	 	break;
    	 	case 2: webview.loadUrl("http://www.pension-app.example/layout/m/position.php?app_id=veldera&app_ver=1.5&test=true");
     	 	break;
     	 	case 3: webview.loadUrl("http://www.pension-app.example/layout/m/community/index.php?app_id=veldera&app_ver=1.5&test=true");
    	 	break;
    	 	case 4: webview.loadUrl("http://www.pension-app.example/layout/m/mytravel/mytravel.php?app_id=veldera&app_ver=1.5&test=true");
     	 	break;
    	 	case 5: webview.loadUrl("http://www.pension-app.example/layout/m/search/search.php?app_id=veldera&app_ver=1.5&test=true");
     	 	break;
    	 }
     }
     else {
    	 /* Intent activity */
    	 if(urlBoo) {
    		 // A return address must start with "/" to be appended to the site host. For example,
    		 // "/b/view.php?no=3", file "a.jpg" and param1 "7" load the host plus
    		 // "/b/view.php?no=3&file_name=a.jpg&s_id=7". Because "&" is appended, the address
    		 // must already carry a query string.
    		 if(!return_address.startsWith("/"))
    			 webview.loadUrl("http://www.pension-app.example/layout/veldera/index.php?app_id=veldera&app_ver=1.5&test=true&isKakao="+isKakao);
    		 else {
    			 // param1 "mytravel" ignores the return address and opens the travel page.
    			 if(param1.equals("mytravel")) {
    				 webview.loadUrl("http://www.pension-app.example/layout/m/mytravel/mytravel.php?app_id=veldera&app_ver=1.5&test=true");
    			 } else {
    				 webview.loadUrl("http://www.pension-app.example"+return_address + "&file_name=" +file_name +"&s_id="+param1);
    			 }
    		 }
    	 }
    	 else {
    		webview.loadUrl(boardUrl);
    	 }
     }
     
    mDialog = new Dialog(this, R.style.NewDialog);  
    ProgressBar progressBar = new ProgressBar(this);  
    mDialog.addContentView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
    mDialog.dismiss(); 
    // Kept so that bridge runnables and dialog listeners can reach the Activity where this would
    // refer to the inner class.
    thisContext = this;
    
//    navigation drawables
    daNav1 = r.getDrawable(R.drawable.btn_nav00__);
    daNav2 = r.getDrawable(R.drawable.btn_nav01__);
    daNav3 = r.getDrawable(R.drawable.btn_nav02__);
    daNav4 = r.getDrawable(R.drawable.btn_nav03__);
    daNav5 = r.getDrawable(R.drawable.btn_nav04__);
    
    daNav1On = r.getDrawable(R.drawable.btn_nav00__on);
    daNav2On = r.getDrawable(R.drawable.btn_nav01__on);
    daNav3On = r.getDrawable(R.drawable.btn_nav02__on);
    daNav4On = r.getDrawable(R.drawable.btn_nav03__on);
    daNav5On = r.getDrawable(R.drawable.btn_nav04__on);
  
    background = r.getDrawable(R.drawable.tilebg);
    backgroundOn = r.getDrawable(R.drawable.tilebg_on);
    
    nav1Img = (ImageView) findViewById(R.id.nav1Img);
    nav2Img = (ImageView) findViewById(R.id.nav2Img);
    nav3Img = (ImageView) findViewById(R.id.nav3Img);
    nav4Img = (ImageView) findViewById(R.id.nav4Img);
    nav5Img = (ImageView) findViewById(R.id.nav5Img);
    
//    favorites
    nav1Img.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	webview.loadUrl("http://www.pension-app.example/layout/veldera/favorites.php?app_id=veldera&app_ver=1.5&test=true");
        	// The page number is set before setNavImages so the repaint sees the new tab; the
        	// other four listeners follow the same order.
        	currentPage = 1;
        	setNavImages();
        }
    });
//    position
    nav2Img.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	webview.loadUrl("http://www.pension-app.example/layout/m/position.php?app_id=veldera&app_ver=1.5&test=true");
        	currentPage = 2;
        	setNavImages();
        }
    });
    // community
    nav3Img.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	webview.loadUrl("http://www.pension-app.example/layout/m/community/index.php?app_id=veldera&app_ver=1.5&test=true");
        	currentPage = 3;
        	setNavImages();
        }
    });
    // mytravel
    nav4Img.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	webview.loadUrl("http://www.pension-app.example/layout/m/mytravel/mytravel.php?app_id=veldera&app_ver=1.5&test=true");
        	currentPage = 4;
        	setNavImages();
        }
    });
    // search
    nav5Img.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	webview.loadUrl("http://www.pension-app.example/layout/m/search/search.php?app_id=veldera&app_ver=1.5&test=true");
        	currentPage = 5;
        	setNavImages();
        }
    });
    
    webview.setWebChromeClient(new WebChromeClient()
    {
        public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback callback) {
             // Grants location access to every requesting origin without asking, and does not keep
             // the grant (retain is false).
             callback.invoke(origin, true, false);
        }

        public void onProgressChanged(WebView view, int progress) {
          // The bar receives progress times 100, so 45 becomes 4500. Once the load completes, the
          // bar is reset to 0 and the spinner dialog is dismissed.
          pb.setProgress(progress * 100); 
          if(progress >= 100) {
        	pb.setProgress(0);
            mDialog.dismiss();
          }
          // Webview Onload
          if(progress == 100) {
        	// javaScript
        	if(javascript != null && !"".equals(javascript)) {
        		// javascript and target are never cleared after running, so they run again after
        		// every later page load that reaches 100 in this activity.
        		webview.loadUrl("javascript:"+javascript);
        	}
        	// target
        	if(target != null && !"".equals(target)) {
        		webview.loadUrl("javascript:"+target);
        	}
        	// Android setLogin
        		if( webview.getUrl().startsWith("http://www.pension-app.example/") ) {
          			if( userName != null && !"".equals(userName)) {
          				// Replays the saved login on every finished site page. The page must
          				// already have jQuery loaded. The values pass through jsEscape so a quote
          				// inside them cannot end the script's string literal.
          				webview.loadUrl("javascript:" + "(function(){" +
          				"  $.ajaxSetup( {async:false} ) ;" +
          				" $.ajaxSetup( {dataType:\"json\"});" +   
          				" $.post( '/layout/m/login/login.php', { 'login_id': '"+jsEscape(userName)+"' , 'login_pw': '"+jsEscape(password)+"' }, function(){});" +
          				" })()");
          			}
          				// This runs for every finished site page, logged in or not. The nav images
          				// are not repainted here, so they keep their old look until setNavImages
          				// runs again.
          				currentPage = 0;
          			  }
          }
        }
  });
  }
  // escape a value for use inside a single-quoted JavaScript string
  private static String jsEscape(String value) {
	  // Backslashes are doubled first so the escapes added for quotes are not doubled again. For
	  // example, O'Neil becomes O\'Neil. A null value returns null, which string concatenation
	  // turns into the text "null".
	  if(value == null) return null;
	  return value.replace("\\", "\\\\").replace("'", "\\'");
  }
  // escape a value for use inside a single-quoted SQL string
  private static String sqlEscape(String value) {
	  if(value == null) return null;
	  // Doubles single quotes, so O'Neil becomes O''Neil inside a quoted SQL literal; null passes
	  // through and concatenates as "null".
	  return value.replace("'", "''");
  }
  @Override
  protected Dialog onCreateDialog(int id) {
      // showDialog calls this once per id until removeDialog drops the dialog, so each show after
      // a remove builds a new MyProgressDialog. Unknown ids yield null.
      Dialog dialog = null;

      switch (id) {

      case DEFAULT_PROGRESS_BAR:

          progressDialog = MyProgressDialog.show(this, "", "", true, true,
                  null);
          dialog = progressDialog;
          break;
      default:
          dialog = null;
      }

      return dialog;
  }
  // navImages
  public void setNavImages() {
	  // Values from 0 to 5 repaint the bar; other values leave it as it is. For 0, only the images
	  // are reset and the backgrounds keep their last state.
	  if(currentPage < 6) {
		  if(currentPage == 0) {
			  nav1Img.setImageDrawable(daNav1);
			  nav2Img.setImageDrawable(daNav2);
			  nav3Img.setImageDrawable(daNav3);
			  nav4Img.setImageDrawable(daNav4);
			  nav5Img.setImageDrawable(daNav5);
		  } 
		  else if(currentPage == 1) {
			  nav1Img.setImageDrawable(daNav1On);
			  nav1Img.setBackgroundDrawable(backgroundOn);
			  nav2Img.setImageDrawable(daNav2);
			  nav2Img.setBackgroundDrawable(background);
			  nav3Img.setImageDrawable(daNav3);
			  nav3Img.setBackgroundDrawable(background);
			  nav4Img.setImageDrawable(daNav4);
			  nav4Img.setBackgroundDrawable(background);
			  nav5Img.setImageDrawable(daNav5);
			  nav5Img.setBackgroundDrawable(background);
		  } 
		  else if(currentPage == 2) {
			  nav1Img.setImageDrawable(daNav1);
			  nav1Img.setBackgroundDrawable(background);
			  nav2Img.setImageDrawable(daNav2On);
			  nav2Img.setBackgroundDrawable(backgroundOn);
			  nav3Img.setImageDrawable(daNav3);
			  nav3Img.setBackgroundDrawable(background);
			  nav4Img.setImageDrawable(daNav4);
			  nav4Img.setBackgroundDrawable(background);
			  nav5Img.setImageDrawable(daNav5);
			  nav5Img.setBackgroundDrawable(background);
		  } 
		  else if(currentPage == 3) {
			  nav1Img.setImageDrawable(daNav1);
			  nav1Img.setBackgroundDrawable(background);
			  nav2Img.setImageDrawable(daNav2);
			  nav2Img.setBackgroundDrawable(background);
			  nav3Img.setImageDrawable(daNav3On);
			  nav3Img.setBackgroundDrawable(backgroundOn);
			  nav4Img.setImageDrawable(daNav4);
			  nav4Img.setBackgroundDrawable(background);
			  nav5Img.setImageDrawable(daNav5);
			  nav5Img.setBackgroundDrawable(background);
		  } 
		  else if(currentPage == 4) {
			  nav1Img.setImageDrawable(daNav1);
			  nav1Img.setBackgroundDrawable(background);
			  nav2Img.setImageDrawable(daNav2);
			  nav2Img.setBackgroundDrawable(background);
			  nav3Img.setImageDrawable(daNav3);
			  nav3Img.setBackgroundDrawable(background);
			  nav4Img.setImageDrawable(daNav4On);
			  nav4Img.setBackgroundDrawable(backgroundOn);
			  nav5Img.setImageDrawable(daNav5);
			  nav5Img.setBackgroundDrawable(background);
		  } 
		  else if(currentPage == 5) {
			  nav1Img.setImageDrawable(daNav1);
			  nav1Img.setBackgroundDrawable(background);
			  nav2Img.setImageDrawable(daNav2);
			  nav2Img.setBackgroundDrawable(background);
			  nav3Img.setImageDrawable(daNav3);
			  nav3Img.setBackgroundDrawable(background);
			  nav4Img.setImageDrawable(daNav4);
			  nav4Img.setBackgroundDrawable(background);
			  nav5Img.setImageDrawable(daNav5On);
			  nav5Img.setBackgroundDrawable(backgroundOn);
		  } 	  
	  }
  }
//  perfect App Exit
  public void onBackPressed() {
     // Back first walks the WebView history; only on the first page does it ask before exiting.
     if(webview.canGoBack()) {
    	 // webview canGoBack
    	 webview.goBack();
     } else {
    	// Home Exit
    	 AlertDialog.Builder ad = new AlertDialog.Builder(thisContext);
    	 ad.setTitle("종료 확인");
    	 ad.setMessage("정말로 종료하시겠습니까?");
         ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
        	  public void onClick(DialogInterface dialog, int whichButton) {
                  //확인을 눌렀을때 실행할 내용.
        		   clearApplicationCache(null);
        		   finish();
                }
              });
         ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
        	  public void onClick(DialogInterface dialog, int whichButton) {
                  //취소를 눌렀을때 실행할 내용.
                }
              });
         ad.show();
     }
  }
  public void onDestroy() {
	  super.onDestroy();
	  this.clearApplicationCache(null);
  }
//  clearCache
  private void clearApplicationCache(File dir){
	    // A null argument starts at the app cache directory; recursion passes in subdirectories.
	    // Only files are deleted and the directories themselves stay. A null listFiles result
	    // throws inside the try and ends that level quietly.
	    if(dir==null)
	        dir = getCacheDir();
	    if(dir==null)
	        return;
	    File[] children = dir.listFiles();
	    try{
	        for(int i=0;i<children.length;i++)
	            if(children[i].isDirectory())
	                clearApplicationCache(children[i]);
	            else children[i].delete();
	    }
	    catch(Exception e){}
}
//  JavaScript bridge for the web pages
  private class AndroidBridge {
      /**
       * Saves the credentials that pages pass in, then refreshes push registration the same way
       * onCreate does. All work runs on the UI thread through the Handler.
       */
      public void setLogin(final String id, final String pw, final String seq) {
    	  
    	  handler.post(new Runnable() {		 
    		  public void run() {
    			  Log.d("wowplan", "id : "+id);
    			  Log.d("wowplan", "pw : ****");
    			  Log.d("wowplan", "seq : "+seq);
    			  dbAdapter = new DBAdapter(thisContext);
    			  
    			  String select = " select * from login ";
    			  String select2 = " select registration from uid ";
    			  Cursor rs = dbAdapter.excuteQuery(select);
    			  Cursor rs2 = dbAdapter.excuteQuery(select2);
    			  // This local isExistId hides the public field of the same name, which this
    			  // method leaves unchanged.
    			  int isExistId = rs.getCount();
    			  int isExistId2 = rs2.getCount();
    			  
//    			  isExist login
    			  if(isExistId != 0)
    			       select = " update login set username = '" + sqlEscape(id) + "', password = '" + sqlEscape(pw) +"' , seq = '" + sqlEscape(seq) + "' ";
    			  else 
    			       select = " insert into login ( username, password , seq ) values('" + sqlEscape(id) + "', '" + sqlEscape(pw) +"' , '" + sqlEscape(seq) + "' ) ";
    			  
    			  dbAdapter.excuteSQL(select);
    			  rs.close();
    			  
    			  // Inside this runnable, seq is the parameter, so StaticVal.SEQ changes while the
    			  // Activity's seq field, which w_getSql returns, keeps its value from onCreate.
    			  StaticVal.SEQ = seq;
//    			  reIntent id exist?
    			  if(isExistId2 != 0) {
    			     rs2.moveToNext();
    			     RegistService hc = new RegistService();
    			     hc.execute(new String [] {rs2.getString(0)});
    			  } else {
    				 startService(registrationIntent);
    			  }
    			  rs2.close();
    	          dbAdapter.close();
    		  }
    	  });
      }
//      logout
      public void setLogout() {
    	  // Deletes every login row. The userName and password fields in memory stay set, so the
    	  // login replay after page loads continues until the activity is created again.
    	  handler.post(new Runnable() {
    		  public void run() {
//    			  Logout - sqlite delete data
    			  dbAdapter = new DBAdapter(thisContext);
    			  String select = " select * from login ";
    			  Cursor rs = dbAdapter.excuteQuery(select);
    			  if(rs.getCount() > 0) {
    				  select = " delete from login ";
    				  dbAdapter.excuteSQL(select);
    			  }
    			  rs.close();
    			  dbAdapter.close();
    		  }
    	  });
      }
      // goBack
      public void goback() {
    	  // Same behaviour as the hardware back button: go back in history, or confirm before
    	  // exiting.
    	  handler.post(new Runnable() {
    		  public void run() {
    	    	// browser goBack
    			  if(webview.canGoBack()) {
    				  webview.goBack();
    			  } else {
    	    		    AlertDialog.Builder ad = new AlertDialog.Builder(thisContext);
    	    	    	ad.setTitle("종료 확인");
    	    	    	ad.setMessage("정말로 종료하시겠습니까?");
    	                ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
    	               	  public void onClick(DialogInterface dialog, int whichButton) {
    	                         //확인을 눌렀을때 실행할 내용.
    	               		   clearApplicationCache(null);
    	               		   finish();
    	                       }
    	                     });
    	                ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
    	               	  public void onClick(DialogInterface dialog, int whichButton) {
    	                         //취소를 눌렀을때 실행할 내용.
    	                       }
    	                     });
    	                ad.show();
    			  }
    		  }
    	  });
      }
      // goHome
      public void goHome() {
    	  handler.post(new Runnable() {
    		 public void run() {
    			 // The home page opened here has no isKakao parameter, unlike the one loaded in
    			 // onCreate.
    			 String home = "http://www.pension-app.example/layout/veldera/index.php?app_id=veldera&app_ver=1.5&test=true";
       			 webview.loadUrl(home);
    		 }
    	  });
      }
      // getAppInfo
      public String getAppInfo(int num) {
    	  // Only 1 and 3 return text, the app id and the version; every other number, including
    	  // ones outside 0 to 5, returns "".
    	  String val = "";
    	  switch(num) {
    	    case 0: 
    	    	val = ""; 
    	    	break;
    	    case 1:
    	    	val = "veldera"; 
    	    	break;
    	    case 2: 
    	    	val = "";
    	    	break;
    	    case 3:
    	    	val = "1.5"; 
    	    	break;
    	    case 4:
    	    	val = "";
    	    	break;
    	    case 5:
    	    	val = ""; 
    	    	break;
    	  }
    	  return val;
      }
      // getSQL
      public String w_getSql() {
    	  return seq;
      }
      // getBuffer
      public String w_getBuffer() {
    	  // buffer is read and written directly on the calling thread, without going through the
    	  // Handler.
    	  return buffer;
      }
      // setBuffer
      public void w_setBuffer(String buf) {
    	  buffer = buf;
      }
      // getAppID
      public String w_getAppID() {
    	  // Returns the push registration id held in StaticVal.
    	  return StaticVal.REGIST_ID;
      }
      // veldera mapView
      public void w_mapview(final double x, final double y, final String mu_idx, final String locationName) {
    	  handler.post(new Runnable() {
    		  public void run() {
    			  // y is placed first in the geo query, so it is the latitude and x the longitude.
    			  // For example, x=127.0, y=37.5 and name "Inn" build geo:0,0?q=37.5,127.0(Inn).
    			  Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+y+","+x+"("+Uri.encode(locationName)+")"));
    			  startActivity(i);
    		  }
    	  });
      }

      public void loading_start(){
    	  handler.post(new Runnable() { 
    	       public void run() { 
        	     // The first show builds the dialog through onCreateDialog.
        	     showDialog(DEFAULT_PROGRESS_BAR);
    	       }
    	  });
      	
      }
//   webView ProgressBar
   public void loading_stop(){
	   handler.post(new Runnable() { 
  	       public void run() { 
	  	         // removeDialog drops the saved dialog, so the next loading_start builds a new
	  	         // one.
	  	         removeDialog(DEFAULT_PROGRESS_BAR);
  	       }
  	  });
   }
   // email
   public void email(final String address) {
	   handler.post(new Runnable() { 
  	       public void run() {
   
	       	 Uri uri = Uri.parse("mailto:"+address);
	     	  
	     	 Intent it = new Intent(Intent.ACTION_SENDTO, uri);
	     	  
	     	 startActivity(it);
  	       }
	   });
 }
  // photo_file_upload
   public void photo_file_upload(final String return_address, final String insert_address, final String param1) {
	     handler.post(new Runnable() {
		     public void run() {
		    	// Starts ImageUpload with the return_address and param1 keys that onCreate reads,
		    	// plus insert_address.
		    	Intent intent = new Intent(Wowplan.this, ImageUpload.class);
				intent.putExtra("return_address", return_address);
			    intent.putExtra("insert_address", insert_address);
			    intent.putExtra("param1", param1);
				startActivity(intent);
		     }
	   	 });
	}
 //   app_exit
  public void app_exit() {
	  handler.post(new Runnable() {
	  	 public void run() {
	  	    System.out.println("어플 종료 함수 call");
	  	    AlertDialog.Builder ad = new AlertDialog.Builder(thisContext);
	  	    ad.setTitle("종료 확인");
	  	    ad.setMessage("정말로 종료하시겠습니까?");
             ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            	  public void onClick(DialogInterface dialog, int whichButton) {
                      //확인을 눌렀을때 실행할 내용.
           		   clearApplicationCache(null);
           		   // The cache is cleared before the activity closes, as in the other exit paths.
           		   finish();
                    }
                  });
             ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            	  public void onClick(DialogInterface dialog, int whichButton) {
                      //취소를 눌렀을때 실행할 내용.
                    }
                  });
             ad.show();
	  	 }
      });
   }
  public void googleMapWay(final String sText, final String eText) {
	  handler.post(new Runnable() {
		  public void run() {
			  // Both place names are URI-encoded into a directions query; hl=ko sets the page
			  // language.
			  Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&saddr="+Uri.encode(sText)+"&daddr="+Uri.encode(eText)+"&hl=ko"));
		      startActivity(i); 
		  }
	});
  }
  }
  class MyWebClient extends WebViewClient
    {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {   
    	  // Returning true stops the WebView from loading the URL itself. Only site pages return
    	  // false, after loadUrl has already been called on them.
    	  boolean loading = true;
	
	      if(url.startsWith("tel:")) {
	    	  Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
	    	  startActivity(i); 
	      } else if(url.startsWith("market://")) {
	    	  // google market
	    	  Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    	  startActivity(i);
	      } else if(url.startsWith("kakaolink://")) {
	    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    	startActivity(i);
	      } else if(url.startsWith("http://www.pension-app.example/")) {
	    	// browser url
	    	view.loadUrl(url);
	    	// Site pages stay inside the WebView, so they keep access to the wowplan bridge.
	    	loading = false;
	      } else if(url.startsWith("http://")) {
	    	// open browser
	    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	     	// Any other http page opens in an outside viewer.
	     	startActivity(i);
	      } else if(url.startsWith("wowplanopen://")) {
	    	// open url
	    	url = url.replace("wowplanopen", "http");
	    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	     	startActivity(i);
	      } else {
	         // other pages open outside the app, away from the bridge
	         Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	         // Any remaining scheme, https included, is handed to the system. If no app can handle
	         // it, startActivity throws ActivityNotFoundException.
	         startActivity(i);
	      }

          return loading;
      }
      @Override
      public void onPageFinished(WebView view, String url)
    	{
    		super.onPageFinished(view, url);
    		// Every finished page drops the progress dialog, which onPageStarted shows.
    		removeDialog(DEFAULT_PROGRESS_BAR);
    	}
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {
          super.onPageStarted(view, url, favicon);
          // A page that starts with a non-site http URL is opened in an outside viewer. Site pages
          // and all other schemes show the progress dialog instead.
          if(!url.startsWith("http://www.pension-app.example/")&&url.startsWith("http://")){
                Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                startActivity(intent);
          }else{
             showDialog(DEFAULT_PROGRESS_BAR);
          }
      }
      
  }  
}
