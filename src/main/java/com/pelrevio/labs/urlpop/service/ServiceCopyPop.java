/*
 * Runs a floating bubble drawn over other apps that opens a popup list of saved URLs. onCreate
 * loads the stored list once into mPopUrlList and adds the bubble to the window manager. It then
 * wires a touch listener for dragging and a click listener that calls initiatePopupWindow. Picking
 * a row either opens the URL in a browser or copies it to the clipboard, depending on a
 * preference. With the drag-right preference on, dragging far right swaps the bubble for a
 * notification whose tap starts this service again, and onDestroy removes the bubble view.
 */
package com.pelrevio.labs.urlpop.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import com.github.pwittchen.prefser.library.Prefser;
import com.pelrevio.labs.urlpop.R;
import com.pelrevio.labs.urlpop.adapter.CustomAdapter;
import com.pelrevio.labs.urlpop.objects.PopUrl;
import com.pelrevio.labs.urlpop.objects.PopUrlList;

import java.util.Iterator;

public class ServiceCopyPop extends Service {
	/**
	 * A fixed notification id means each createNotification call replaces the earlier notification
	 * instead of adding another.
	 */
	public static int ID_NOTIFICATION = 2018;

	private WindowManager windowManager;
	private ImageView chatHead;
	/**
	 * Bubble's last horizontal position, read by the drag-right check; set from the raw touch on
	 * press and from the layout x while moving.
	 */
	private float mInitialTouchX;
	long lastPressTime;
	boolean mHasDoubleClicked = false;
	private Boolean _enable = true;

	/**
	 * Filled from storage in onCreate; the adapter and the item click handler both read this same
	 * list.
	 */
	PopUrlList mPopUrlList = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mPopUrlList = new PopUrlList();

		Prefser prefser = new Prefser(getApplicationContext());
		PopUrlList prefListFromStorage = null;

		// When nothing is stored yet, an empty list is used, so the copy loop below adds nothing.
		if(!prefser.contains("mydata")){
			prefListFromStorage = new PopUrlList();
		}else{
			prefListFromStorage = prefser.get("mydata", PopUrlList.class, null);
		}

		Iterator<PopUrl> itr = prefListFromStorage.getPopUrls().iterator();
		while(itr.hasNext()) {
			PopUrl element = itr.next();
			mPopUrlList.getPopUrls().add(element);
		}

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		chatHead = new ImageView(this);
		chatHead.setImageResource(R.drawable.ic_launcher);

		// TYPE_PHONE lets the bubble sit above other apps, and FLAG_NOT_FOCUSABLE keeps key input
		// going to the app underneath.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		// With top-left gravity, x and y are offsets from the screen's top-left corner, which the
		// drag arithmetic relies on.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;

		Display display = windowManager.getDefaultDisplay();
		// Starts the bubble 400 pixels above the bottom edge; on a display 1920 pixels high, y is
		// 1520.
		params.y = display.getHeight() - 400;
		mInitialTouchX = 0;

		windowManager.addView(chatHead, params);


		try{
			chatHead.setOnTouchListener(new View.OnTouchListener() {
				private int initialX;
				private int initialY;
				private float initialTouchX;
				private float initialTouchY;
				private WindowManager.LayoutParams paramsF = params;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lastPressTime = System.currentTimeMillis();
						// Both the window position and the finger position at press time are kept,
						// and every later move is measured against them.
						initialX = paramsF.x;
						initialY = paramsF.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						mInitialTouchX = event.getRawX();

						break;
					case MotionEvent.ACTION_UP:
						// Lifting the finger after a drag cancels the press, so only a tap opens the list.
						int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
						if (Math.abs(event.getRawX() - initialTouchX) > touchSlop || Math.abs(event.getRawY() - initialTouchY) > touchSlop) {
							event.setAction(MotionEvent.ACTION_CANCEL);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// New position is the start position plus how far the finger travelled:
						// bubble at x 0, pressed at raw x 50 and moved to 250, gives x 200.
						paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
						paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);
						windowManager.updateViewLayout(chatHead, paramsF);

						mInitialTouchX = paramsF.x;


						// Dragging the bubble far to the right hides it into a notification
						if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("preferences_bubble_drag_right", false)) {
							Display display = windowManager.getDefaultDisplay();
							// The bubble counts as far right once its x passes about 77% of the
							// screen width, for example beyond 830 on a display 1080 pixels wide.
							if (mInitialTouchX > (display.getWidth() / 1.3)) {						

								// The notification is posted before stopSelf so its tap can start
								// the service again; stopping runs onDestroy, which removes the
								// bubble.
								createNotification();
								stopSelf();
								mHasDoubleClicked = true;
							}
						}
						break;
					}
					// Returning false leaves the event unconsumed, so the click listener still
					// fires on a tap; a drag's release was turned into a cancel above.
					return false;
				}
			});
		}catch (Exception ex){

		}

		chatHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap builds a new popup and adapter, so the list shown always reflects
				// mPopUrlList at that moment.
				initiatePopupWindow(chatHead);
				_enable = false;
			}
		});
	}

	private void initiatePopupWindow(View anchor) {
		try {	
			Display display = windowManager.getDefaultDisplay();
			final ListPopupWindow popup = new ListPopupWindow(this);

			popup.setAnchorView(anchor);	
			// Popup width is a fraction of the screen width: on a display 1080 pixels wide it is
			// 771 when wide and 600 otherwise.
			if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("preferences_show_bubble_list_wide", false)) {
				popup.setWidth((int)(display.getWidth()/1.4));
			}else{
				popup.setWidth((int)(display.getWidth()/1.8));
			}

			// A modal popup receives all touch input, and a touch outside it dismisses it instead
			// of passing through; modal is the default.
			if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("preferences_bubble_is_list_modal", true)) {
				popup.setModal(true);
			}else{
				popup.setModal(false);
			}

			// Animation is on by default and slides in from the bottom unless the from-top
			// preference is set.
			if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("preferences_show_bubble_list_animation", true)) {
				if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("preferences_show_bubble_list_animation_from_top", false)) {
					popup.setAnimationStyle(R.style.PopupAnimationTop);
				}else{ // Bottom animation
					popup.setAnimationStyle(R.style.PopupAnimationBottom);
				}
			}
			if(mInitialTouchX > (display.getWidth() / 1.3)){

			}

			CustomAdapter arrayAdapter = new CustomAdapter(getApplicationContext(), R.layout.row, mPopUrlList.getPopUrls());
			popup.setAdapter(arrayAdapter);
			popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					PopUrl url = mPopUrlList.getPopUrls().get(position);
					String _url = url.getUrl();

					// By default a row opens its URL; turning this preference off makes a row copy
					// the URL instead.
					if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("preferences_bubble_list_can_open_intent", true)) {

						Uri oUri = Uri.parse(url.getUrl());	
						if(_url.startsWith("http")){
							if(URLUtil.isValidUrl(_url)){
								try{

									Intent intent = new Intent(Intent.ACTION_VIEW);
									// NEW_TASK is required because the activity is started from a
									// service rather than from an activity.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setData(oUri);
									startActivity(intent);

								}catch(android.content.ActivityNotFoundException ex){

									Toast.makeText(getApplicationContext(), "Oops. This URL appears to be invalid", Toast.LENGTH_SHORT).show();
								}catch(Exception e){

								}

							}else{
								Toast.makeText(getApplicationContext(), "Oops. This URL appears to be invalid", Toast.LENGTH_SHORT).show();
								// On an invalid URL the popup closes and the handler returns
								// early, skipping the dismiss at the end.
								popup.dismiss();
								return;
							}	
						}else{
							_url = "http://"+_url;
							if(URLUtil.isValidUrl(_url)){
								try{

									final Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setData(Uri.parse(_url));
									startActivity(intent);

								}catch(android.content.ActivityNotFoundException ex){
									Toast.makeText(getApplicationContext(), "Oops. This URL appears to be invalid", Toast.LENGTH_SHORT).show();
								}catch(Exception e){

								}

							}else{
								Toast.makeText(getApplicationContext(), "Oops. This URL appears to be invalid", Toast.LENGTH_SHORT).show();
								popup.dismiss();
								return;
							}	
						}
					}else{
						// Below Honeycomb only the older text clipboard exists; later versions
						// store a plain-text ClipData.
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
							ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
							clipboard.setText(url.getUrl());
						}else{
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
							ClipData clip = ClipData.newPlainText("text label", url.getUrl());
							clipboard.setPrimaryClip(clip);							
						}
						// The copy toast appears unless the show-all-toasts preference is turned
						// off.
						if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("preferences_show_all_toasts", true)) {
							Toast.makeText(getApplicationContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
						}
					}

					// Closes the popup after a row has been opened or copied.
					popup.dismiss();
				}
			});  

			popup.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void createNotification(){
		Intent notificationIntent = new Intent(getApplicationContext(), ServiceCopyPop.class);
		// Tapping the notification delivers this intent to the service, starting it and so running
		// onCreate, which recreates the bubble.
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(),0, notificationIntent ,0);
		Notification notification = new Notification.Builder(getApplicationContext()).setSmallIcon(R.drawable.ic_launcher).setTicker("Click to show").setWhen(System.currentTimeMillis())
				.setContentTitle(getApplicationContext().getResources().getString(R.string.app_name) + " active").setContentText("Tap to open").setContentIntent(pendingIntent).build();
		// AUTO_CANCEL clears the notification when it is tapped, while ONGOING_EVENT keeps it from
		// being swiped away.
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(ID_NOTIFICATION, notification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the overlay so the bubble does not stay on screen after the service stops.
		if (chatHead != null) windowManager.removeView(chatHead);
	}
}
