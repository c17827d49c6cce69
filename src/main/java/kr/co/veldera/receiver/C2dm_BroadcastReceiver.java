/*
 * Handles the two C2DM broadcast actions. On registration it stores the new id in StaticVal, sends
 * it to the server through RegistService, and replaces the row in the local uid table. On a pushed
 * message it parses the JSON payload and posts a custom-layout notification; tapping it opens the
 * Wowplan activity with the url, script and target as extras.
 */
package kr.co.veldera.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.Iterator;
import java.util.List;

import kr.co.veldera.DBAdapter;
import kr.co.veldera.R;
import kr.co.veldera.common.StaticVal;
import kr.co.veldera.httpClient.RegistService;

import org.json.JSONException;
import org.json.JSONObject;

public class C2dm_BroadcastReceiver extends BroadcastReceiver {
    /**
     * Null after a registration intent that carried no id, because handleRegistration assigns it
     * before checking.
     */
    public static String registration_id = null;
    static String c2dm_msg = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(context, intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            Bundle extras = intent.getExtras();
            c2dm_msg = extras.getString("msg") ;

            String strTicker = "새로운 소식";
            String strTitle = " 국내여행총정리 ";
            String strText = "";
            String pushUrl = "";
            String javascript = "";
            String target = "";
            try
            {
                // url and alert are required. If either is missing, the JSONException is swallowed
                // and fields assigned so far keep their values, so with url present but alert
                // absent pushUrl holds the bare path without ROOT.
                JSONObject jsonO = new JSONObject(c2dm_msg);
                pushUrl = jsonO.getString("url");
                strText = jsonO.getString("alert") ;
                javascript = jsonO.optString("javascript") ;
                target = jsonO.optString("target") ;
                // The payload carries a site path, so a url of /board/view.php becomes ROOT
                // followed by /board/view.php.
                pushUrl = StaticVal.ROOT + pushUrl;
                System.out.println("receiver - board url : " + pushUrl);
                System.out.println("receiver - javaScript url : " + javascript);
                System.out.println("receiver - target url : " + target);
            }
            catch (JSONException e)
            {
            }



            // The notification is posted even when parsing failed, in that case with empty text
            // and an empty board url.
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

            CharSequence tickerText = strTicker;

            int icon = R.drawable.notification_32_33_top;
            long when = System.currentTimeMillis();
            Notification notification = new Notification(icon, tickerText, when);
            // RemoteViews : 커스텀 노티를 만들기 위한 객체
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_layout);
            contentView.setTextViewText(R.id.text, strTitle);
            contentView.setTextViewText(R.id.contents, strText);
            notification.contentView = contentView;

            Intent showNotiIntent = new Intent();

              showNotiIntent.setAction(android.content.Intent.ACTION_VIEW);
              showNotiIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // The explicit component sends the tap to the Wowplan activity rather than letting
                // the system choose a handler.
                ComponentName compName = new ComponentName("kr.co.veldera", "kr.co.veldera.Wowplan");
               showNotiIntent.setComponent(compName);

            showNotiIntent.putExtra("boardUrl", pushUrl);
            showNotiIntent.putExtra("javascript", javascript);
            showNotiIntent.putExtra("target", target);
            // tells Wowplan that this app sent the extras
            showNotiIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
            // extras with this push's values.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, showNotiIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The fixed notification id 1 used below makes each push replace the previous
            // notification rather than add another.
            notification.contentIntent = contentIntent;
            //default 설정
            notification.defaults = Notification.DEFAULT_ALL;

            // 노티 생성
            mNotificationManager.notify(1, notification);


        }
        return;

    }

    /**
     * Returns true only when the first task's top activity is Wowplan, and false when the list is
     * empty or another activity is on top; of up to seven tasks requested, only the first is
     * examined.
     */
    public boolean getFirstActivity(Context mContext){
        boolean retVal = false;
        ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> info;
        info = activityManager.getRunningTasks(7);
        Iterator<ActivityManager.RunningTaskInfo> iterator = info.iterator();

        if(iterator.hasNext()){ // the first task is the top one

            ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();

            if("kr.co.veldera.Wowplan".equals(runningTaskInfo.topActivity.getClassName())) //현재 최상위에서 실행중인 클래스 명
                retVal = true;
            else
                retVal = false;
        }

        return retVal;
    }



    /**
     * Called when a registration token has been received.
     */
    private void handleRegistration(Context context, Intent intent) {
        // Runs only for the REGISTRATION action; the id goes to StaticVal, then the server, then
        // the local uid table.
        registration_id = intent.getStringExtra("registration_id");
        if (registration_id == null) return; // error or unregistered: no id to send or store
        StaticVal.setREGIST_ID(registration_id);

        RegistService hc = new RegistService();
        // execute returns at once and the server call finishes on a background thread without
        // being awaited, so the local table is updated whatever the server outcome.
        hc.execute(registration_id);

        DBAdapter dbAdapter = new DBAdapter(context); 
        // quotes are doubled so the id cannot break out of the SQL literal
        String safeId = registration_id.replace("'", "''");
        String sql = " insert into uid" +
                " ( registration )" +
                " values(" +
                " '"+safeId+"' )";
        dbAdapter.excuteSQL(" delete from uid "); // a refreshed id replaces the old one
        dbAdapter.excuteSQL(sql);
        dbAdapter.close();

        // Reached only when an id was present, so these extras are read after the id has already
        // been sent and stored.
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");
        if (error != null) {
            // registration failed
        } else if (unregistered != null) {
            // unregistered
        } else {
        }
    }
}
