/*
 * Runs as a sticky service. Its worker thread is started on the first onStart and wakes about
 * every 33 minutes. When more than a day has passed since the stored notification_event_time, it
 * saves the new time and asks the server for the event list with reply code 4001. The handler
 * stores a successful, non-empty list and re-posts each stored event as 4002. Each 4002 event is
 * checked by notice id against the list of notices already shown, appended to it, and posted as a
 * system notification that opens the all-messages activity.
 */
package com.ralletec.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Constants;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ServiceLocator;
import com.ralletec.wifishareV2.lite.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationService extends Service {
	private   long  lastEventTime;
	/**
	 * Written by the worker thread and read by the handler when case 4002 re-saves the event time.
	 */
	private   long  currentTime;

	private Intent intent = null;
	private PendingIntent pendingIntent = null;
	private int notificationId = Constants.port;
	private Notification notification = null;
	private NotificationManager notificationManager = null;
	Thread workerThread = null;

	private void startEventThread() {
		Logger.log("wifishare eh thread thr");
		if (workerThread == null) {
			workerThread = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						while (true) {
							String storedTime = ServiceLocator.getPrefs().getString(
									"notification_event_time");
							// Reset on each loop, so a missing stored time counts as 0; the first
							// check then exceeds a day and fetches at once.
							lastEventTime = 0;
							if (storedTime != null) {
								// A stored value that is not a number throws, and the outer catch
								// ends the loop for the life of this thread.
								lastEventTime = Long.valueOf(storedTime);
							}
							currentTime = System.currentTimeMillis();
							Logger.log("wifishare eh thread creatThread nowth  nowThrounds = "
									+ currentTime
									+ " ,lastThrounds="
									+ lastEventTime
									+ ", total="
									+ (currentTime - lastEventTime)
									+ ",mHandler="+mHandler);
							// more than a day since the stored event time
							if (currentTime - lastEventTime > Constants.dayMillis) {
								// The time is saved before the request, so the next wake within
								// the day does not fetch again, even if the reply fails.
								ServiceLocator
										.getPrefs()
										.putString("notification_event_time",
												String.valueOf(currentTime));
								ServiceLocator.getCommitMessage().getEventList(mHandler, 4001);
							}

							// 200 * 10000 = 2,000,000 ms, about 33 minutes. The interrupt from
							// onDestroy makes this sleep throw, and the outer catch then ends the
							// loop.
							Thread.sleep(200 * 10000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			workerThread.start();
		}
	}

	public Handler mHandler = null;
	{
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Logger.log("wifishare eh thread "+msg.what);
				
				switch(msg.what){
					case 4001:
						// Storing first lets showStoredEvents read the list just saved. A failed
						// or empty reply leaves the older stored list in place, and that list is
						// re-posted instead.
						storeEventList(msg.obj);
						showStoredEvents();
						break;
					case 4002:
						showNotification(msg.obj);
						// This saves whatever time the worker last set, not the moment this event
						// arrived.
						ServiceLocator
						.getPrefs()
						.putString("notification_event_time",
								Long.toString(currentTime));
						break;
				}
				
			}};
	}
	private void showNotification(Object mobj) {

		try {
			JSONObject obj=(JSONObject) mobj;
			String context=ServiceLocator.getPrefs().getString(CommitMessage.M_EVENT_CONTEXT_NOTIONCAT);
			// Notices are matched on M_NOTICEID; an id already present in the shown list is
			// skipped.
			if(!isNewNotice(context,obj)){
				Logger.log("wifishare eh don't obj ");
				return;
			}
			// The notice is recorded as shown before the notification is built, so an event that
			// fails further down is not shown on a later pass.
			appendNotice(context, obj);
			Logger.log("wifishare eh Notify");
			Notification notification = new NotificationCompat.Builder(
					ServiceLocator.getContext()).getNotification();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.icon = R.drawable.icon;
			notification.tickerText = getResources().getString(
					R.string.notice_theme);
			notification.defaults = Notification.DEFAULT_SOUND;
			Intent intent = new Intent();
			intent.setClassName(ServiceLocator.getActivity().getPackageName(),
					"com.ralletec.activity.AllMessageActivity");
			Bundle bundle = new Bundle();
			bundle.putString(Constants.activityKey, "com.ralletec.activity.AllMessageActivity");
			bundle.putString(Constants.eventMessageKey, obj.toString());
			bundle.putParcelable("notify", notification);
			intent.putExtras(bundle);
			// The notice id is offset by Constants.port, so each notice gets its own notification
			// slot and its own PendingIntent request code; for example notice 7 uses port + 7.
			int id = Constants.port + obj.getInt(CommitMessage.M_NOTICEID);
			notification.contentIntent = PendingIntent.getActivity(
					ServiceLocator.getContext(), id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationManager mNotificationManager = (NotificationManager) ServiceLocator
					.getContext().getSystemService(
							Context.NOTIFICATION_SERVICE);
			String title = obj.getString(CommitMessage.M_EVENTNAME);
			String text = "";
			if (obj.has(CommitMessage.M_OUTLINE)) {

				text = obj.getString(CommitMessage.M_OUTLINE);
			}

			// The outline is kept only when nullIfEmpty returns non-null; otherwise the body is
			// empty.
			text = ServiceLocator.getAppHelper().nullIfEmpty(text) == null ? ""
					: text;
			notification = Notification.Builder.recoverBuilder(ServiceLocator.getActivity(), notification)
					.setContentTitle(title).setContentText(text)
					.setContentIntent(notification.contentIntent).build();
			// Cancelling first clears any notification already posted under this id before the new
			// one is posted.
			mNotificationManager.cancel(id);
			mNotificationManager.notify(id, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void storeEventList(Object objstr){
		try{
			JSONObject obj=new JSONObject((String)objstr);
			// Only a reply whose success field equals the success code is stored; a missing field
			// throws and is logged.
			if(obj.getString(CommitMessage.M_SUCCESS).equals(CommitMessage.M_SUCCESSCODE)){
				JSONArray retobj=obj.getJSONArray(CommitMessage.M_RETOBJ);
				if(retobj!=null&&retobj.length()>0){
					ServiceLocator.getPrefs().putString(CommitMessage.M_EVENT_CONTEXT,retobj.toString());
				}
				
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Hands each event of the stored list to 4002, which shows those not shown before.
	 */
	public void showStoredEvents(){
		try{
			// With no stored list the string is null, so the JSONArray constructor throws and no
			// event is sent.
			JSONArray events=new JSONArray(ServiceLocator.getPrefs().getString(CommitMessage.M_EVENT_CONTEXT));
			for(int i=0;i<events.length();i++){
				MessageSender.send(mHandler, 4002, events.getJSONObject(i));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public boolean isNewNotice(String context,JSONObject notice){
		try{
			// A null or unparsable shown list is caught and treated as empty, so the notice counts
			// as new.
			JSONArray noticeArra=new JSONArray(context);
			for(int i=0;i<noticeArra.length();i++){
				JSONObject atomobj=noticeArra.getJSONObject(i);
				if(atomobj.getInt(CommitMessage.M_NOTICEID)==notice.getInt(CommitMessage.M_NOTICEID)){
					return false;
				}
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return true;
		
	}
	
	public void appendNotice(String context,JSONObject obj){
		try{
			JSONArray catObj=null;
			// A null shown list starts a new array. A list that fails to parse throws, and the
			// empty catch leaves the stored list unchanged.
			if(context==null){
				catObj=new JSONArray();
			}else{
				catObj=new JSONArray(context);
			}
			
			if(obj!=null){
				catObj.put(obj);
				ServiceLocator.getPrefs().putString(CommitMessage.M_EVENT_CONTEXT_NOTIONCAT,catObj.toString());
			}		
		}catch(Exception ex){
			
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.log("Service-onCreate");

	}
	
	@Override
	public void onDestroy() {
		Logger.log("Service-onDestory");
		if (workerThread != null)
			workerThread.interrupt();
		sendBroadcast(new Intent("wifishareeventservice"));
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// startEventThread creates the worker only while workerThread is null, so later starts
		// reuse the running loop.
		startEventThread();
		super.onStart(intent, startId);
		Logger.log("Service-onStart");
	}

	// When system call "startService()， the method will be execute
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

}
