/*
 * Keeps rounded-corner masks drawn over the screen as system overlay windows: four CornerView
 * windows pinned to the display corners and an optional TopView strip centred along the top edge.
 * onCreate reads the radius, width and panel settings from preferences, measures the full display,
 * then creates and positions each window. The receiver repeats the same sizing whenever a
 * "config.change.intent" broadcast arrives, also applying a colour, or it removes everything and
 * stops the service. Window positions derive from displayWidth, displayHeight and mRadiusInPixel,
 * so those must be current before any create or update call.
 */
package com.melbetor.x.display.x.rounded.corners;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import com.melbetor.x.display.x.rounded.corners.Utils.Tools;

public class CornersHolder extends Service {
	/**
	 * Window manager through which every overlay view is added, updated and removed; it is
	 * assigned in onCreate only after the permission check passes.
	 */
	private WindowManager wm;
	private CornerView leftTopCornerView;
	private WindowManager.LayoutParams leftTopParams;
	
	private CornerView rightTopCornerView;
	private WindowManager.LayoutParams rightTopParams;
	
	private CornerView leftBottomCornerView;
	private WindowManager.LayoutParams leftBottomParams;
	
	private CornerView rightBottomCornerView;
	private WindowManager.LayoutParams rightBottomParams;
	
	private TopView topView;
	private WindowManager.LayoutParams topParams;
	
	/**
	 * The dip radius is handed to each view's setRadius, while mRadiusInPixel sizes and places the
	 * windows; both are recomputed together whenever the radius changes.
	 */
	private int mRadiusInDip;
	private int mRadiusInPixel;
    
	private Notification notif;
	private Intent nIntent;
	private boolean isForeground;
	/**
	 * Full screen size in pixels, written by setRealDeviceSizeInPixels and read to place the right
	 * and bottom windows and the centred top panel.
	 */
	int displayWidth;
	int displayHeight;
	int centreWidth;// percent
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Id passed to startForeground for the persistent notification.
	 */
	private static int NOTIFICATION_ID = 82811;
	
	@Override
	public void onCreate() {
		super.onCreate();
        // From Android 6.0, overlay windows need the draw-over-apps permission; without it the
        // service stops at once, registering no receiver and adding no window.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(getApplicationContext())) {
            stopSelf();
        } else {
			mRadiusInDip = Tools.getIntPreferences(this, "extra.radius.value", 25);
			mRadiusInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					mRadiusInDip, getResources().getDisplayMetrics());
			Log.i("tags",mRadiusInDip+"  radius DP");
			nIntent = new Intent(getApplicationContext(), MainActivity.class);
			nIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setContentTitle(getResources().getString(R.string.notification_title))
					.setContentText(getResources().getString(R.string.notification_text));
			
			// Tapping the notification opens MainActivity through a back stack built from its
			// declared parent activities.
			Intent resultIntent = new Intent(this, MainActivity.class);
			
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(MainActivity.class);
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent =
					stackBuilder.getPendingIntent(
							0,
							PendingIntent.FLAG_UPDATE_CURRENT
					);
			mBuilder.setContentIntent(resultPendingIntent);
			
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.infinity);
			mBuilder.setSmallIcon(R.drawable.infinity);
			mBuilder.setLargeIcon(bitmap);
			mBuilder.setShowWhen(false);
			notif = mBuilder.build();
			
			// The reliability preference, on by default, decides whether the service runs in the
			// foreground with the notification shown; otherwise the notification built above is
			// never posted.
			if(Tools.getBooleanPreferences(this, "extra.reliability.value", true)){
				startForeground(NOTIFICATION_ID, notif);
				isForeground=true;
			}else
				isForeground=false;
			
			// Settings changes arrive through this broadcast; the matching unregister is in
			// onDestroy.
			registerReceiver(receiver, new IntentFilter("config.change.intent"));
			wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			// Needs wm, which is assigned on the line above. The display size is measured here and
			// again on each broadcast, and every corner and panel position is derived from it.
			setRealDeviceSizeInPixels();
			// The stored percentage is offset by 50 here, so the default 30 yields 80; the
			// receiver takes its value from the broadcast without this offset.
			centreWidth = 50 + Tools.getIntPreferences(this, "extra.width.percent.value", 30);
			mRadiusInDip = Tools.getIntPreferences(this, "extra.radius.value", 20);
			// Converts using the current screen density, e.g. 20 dip at density 3.0 gives 60 px.
			mRadiusInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					mRadiusInDip, getResources().getDisplayMetrics());
			
			// Each create call adds its window only if it is absent; the block after it then
			// reapplies size, radius and position and pushes them with updateViewLayout, the same
			// pattern used for every window here and in the receiver.
			createTopLeft();
			if (leftTopCornerView != null) {
				leftTopParams.width = mRadiusInPixel;
				leftTopParams.height = mRadiusInPixel;
				leftTopCornerView.setRadius(mRadiusInDip);
				wm.updateViewLayout(leftTopCornerView, leftTopParams);
			}
			
			createTopRight();
			if (rightTopCornerView != null) {
				rightTopParams.width = mRadiusInPixel;
				rightTopParams.height = mRadiusInPixel;
				// With TOP|LEFT gravity, x and y count from the top-left corner, so a 1080 px wide
				// display and a 60 px radius put this window at x 1020.
				rightTopParams.x = displayWidth - mRadiusInPixel;
				rightTopParams.y = 0;
				rightTopCornerView.setRadius(mRadiusInDip);
				wm.updateViewLayout(rightTopCornerView, rightTopParams);
			}
			
			createBottomLeft();
			if (leftBottomCornerView != null) {
				leftBottomParams.width = mRadiusInPixel;
				leftBottomParams.height = mRadiusInPixel;
				leftBottomCornerView.setRadius(mRadiusInDip);
				leftBottomParams.x = 0;
				leftBottomParams.y = displayHeight - mRadiusInPixel;
				wm.updateViewLayout(leftBottomCornerView, leftBottomParams);
			}
			
			createBottomRight();
			if (rightBottomCornerView != null) {
				rightBottomParams.width = mRadiusInPixel;
				rightBottomParams.height = mRadiusInPixel;
				rightBottomCornerView.setRadius(mRadiusInDip);
				rightBottomParams.x = displayWidth - mRadiusInPixel;
				rightBottomParams.y = displayHeight - mRadiusInPixel;
				wm.updateViewLayout(rightBottomCornerView, rightBottomParams);
			}
			
			// The top panel is optional and on by default.
			if(Tools.getBooleanPreferences(this,"extra.top.panel.value",true)){
				createTopView();
				if (topView != null) {
					// Panel width is two thirds of centreWidth percent of the display width, in
					// integer arithmetic: centreWidth 80 on 1080 px gives 80*2*1080/3/100 = 576,
					// and x = (1080-576)/2 = 252 centres it.
					topParams.width = centreWidth * 2 * displayWidth / 3 / 100;
					topParams.height = mRadiusInPixel;
					topView.setRadius(mRadiusInDip);
					topParams.x = (displayWidth - centreWidth * 2 * displayWidth / 3 / 100) / 2;
					topParams.y = 0;
					wm.updateViewLayout(topView, topParams);
				}
			}
			
		}
	}
	
	// This would give us the real width and height of the device
	private void setRealDeviceSizeInPixels() {
		
		// getMetrics reports the usable area, which can leave out system bars; the version
		// branches below replace it with the raw size where the platform allows, and any
		// reflection failure silently keeps the getMetrics values.
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		double x = metrics.widthPixels;
		double y = metrics.heightPixels;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// includes window decorations (statusbar bar/menu bar)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
				try {
					// Between API 14 and 16, the raw size is reached only through the getRawWidth
					// and getRawHeight Display methods, called by reflection.
					x = (Integer) Display.class.getMethod("getRawWidth").invoke(
							display);
					y = (Integer) Display.class.getMethod("getRawHeight").invoke(
							display);
				} catch (Exception ignored) {
				}
		}
		// From API 17, getRealSize fills a Point with the full display size, overriding the
		// earlier values.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// includes window decorations (statusbar bar/menu bar)
			try {
				Point realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(display,
						realSize);
				x = realSize.x;
				y = realSize.y;
			} catch (Exception ignored) {
			}
		}
		// The values are truncated to int and replace the previous measurement.
		displayWidth = (int) x;
		displayHeight = (int) y;
		Log.i("tags",x+"   x   "+y);
	}
	
	/**
	 * Adds the top-left window only once; later calls do nothing while the view exists, and its
	 * default x and y of 0 keep it at the origin.
	 */
	public void createTopLeft() {
		if (leftTopCornerView == null) {
			leftTopCornerView = new CornerView(this, CornerView.LEFT_TOP);
			leftTopCornerView.setRadius(mRadiusInDip);
			leftTopParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					1832, PixelFormat.TRANSLUCENT);
			
			// The show-when-locked bit is cleared from the flags for this corner window.
			leftTopParams.flags &= ~WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
			leftTopParams.gravity = Gravity.TOP | Gravity.LEFT;
			leftTopParams.height = mRadiusInPixel;
			leftTopParams.width = mRadiusInPixel;
			
			wm.addView(leftTopCornerView, leftTopParams);
		}
	}
	
	public void createTopRight() {
		if (rightTopCornerView == null) {
			
			rightTopCornerView = new CornerView(this, CornerView.RIGHT_TOP);
			rightTopCornerView.setRadius(mRadiusInDip);
			rightTopParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					1832, PixelFormat.TRANSLUCENT);
			
			rightTopParams.gravity = Gravity.TOP | Gravity.LEFT;
			// Uses displayWidth as measured at creation; the update blocks recompute it
			// afterwards.
			rightTopParams.x = displayWidth - mRadiusInPixel;
			rightTopParams.y = 0;
			rightTopParams.height = mRadiusInPixel;
			rightTopParams.width = mRadiusInPixel;
			
			wm.addView(rightTopCornerView, rightTopParams);
		}
		
	}
	
	public void createTopView() {
		if (topView == null) {
			
			topView = new TopView(this);
			topView.setRadius(mRadiusInDip);
			topParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					1832, PixelFormat.TRANSLUCENT);
			
			topParams.gravity = Gravity.TOP | Gravity.LEFT;
			// The same width and centring formula as in onCreate and the receiver; the three
			// copies must stay in step.
			topParams.width = centreWidth * 2 * displayWidth / 3 / 100;
			topParams.height = mRadiusInPixel;
			topParams.x = (displayWidth - centreWidth * 2 * displayWidth / 3 / 100) / 2;
			topParams.y = 0;
			
			wm.addView(topView, topParams);
		}
	}
	
	/**
	 * Removal errors are swallowed; nulling the view and its params lets createTopView build a
	 * fresh window next time.
	 */
	public void destroyTop() {
		if (topView != null) {
			try {
				wm.removeView(topView);
			} catch (Exception e) {
			}
			topView = null;
			topParams = null;
		}
	}
	
	public void destroyTopLeft() {
		if (leftTopCornerView != null) {
			try {
				wm.removeView(leftTopCornerView);
			} catch (Exception e) {
			}
			leftTopCornerView = null;
			leftTopParams = null;
		}
	}
	
	public void destroyTopRight() {
		if (rightTopCornerView != null) {
			try {
				wm.removeView(rightTopCornerView);
			} catch (Exception e) {
			}
			rightTopCornerView = null;
			rightTopParams = null;
		}
	}
	
	public void destroyBottomRight() {
		if (rightBottomCornerView != null) {
			try {
				wm.removeView(rightBottomCornerView);
			} catch (Exception e) {
			}
			rightBottomCornerView = null;
			rightBottomParams = null;
		}
	}
	
	public void destroyBottomLeft() {
		if (leftBottomCornerView != null) {
			try {
				wm.removeView(leftBottomCornerView);
			} catch (Exception e) {
			}
			leftBottomCornerView = null;
			leftBottomParams = null;
		}
	}
	
	public void createBottomLeft() {
		if (leftBottomCornerView == null) {
			leftBottomCornerView = new CornerView(this, CornerView.LEFT_BOTTOM);
			leftBottomCornerView.setRadius(mRadiusInDip);
			
			leftBottomParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					1832, PixelFormat.TRANSLUCENT);
			
			leftBottomParams.gravity = Gravity.TOP | Gravity.LEFT;
			leftBottomParams.x = 0;
			// y counts from the top because gravity is TOP|LEFT, so the bottom corner sits at
			// displayHeight minus the radius, e.g. 1920 - 60 = 1860.
			leftBottomParams.y = displayHeight - mRadiusInPixel;
			leftBottomParams.height = mRadiusInPixel;
			leftBottomParams.width = mRadiusInPixel;
			
			wm.addView(leftBottomCornerView, leftBottomParams);
		}
	}
	
	public void createBottomRight() {
		if (rightBottomCornerView == null) {
			rightBottomCornerView = new CornerView(this, CornerView.RIGHT_BOTTOM);
			rightBottomCornerView.setRadius(mRadiusInDip);
			
			rightBottomParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					1832, PixelFormat.TRANSLUCENT);
			
			rightBottomParams.gravity = Gravity.TOP | Gravity.LEFT;
			rightBottomParams.x = displayWidth - mRadiusInPixel;
			rightBottomParams.y = displayHeight - mRadiusInPixel;
			rightBottomParams.height = mRadiusInPixel;
			rightBottomParams.width = mRadiusInPixel;
			
			wm.addView(rightBottomCornerView, rightBottomParams);
		}
	}
	
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	/**
	 * Applies settings sent by broadcast, reusing the create methods so that windows removed
	 * earlier are rebuilt before their layouts are updated.
	 */
	BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing enable extra counts as enabled; only an explicit false removes all five
			// windows and stops the service.
			if(!intent.getBooleanExtra("extra.enable.value",true)){
				destroyBottomRight();
				destroyBottomLeft();
				destroyTopRight();
				destroyTopLeft();
				destroyTop();
				stopSelf();
			}else {
				// The defaults when extras are missing are a width of 100, colour -1 and radius
				// 20.
				centreWidth = intent.getIntExtra("extra.width.percent.value",100);
				int color = intent.getIntExtra("extra.color.value",-1);
				mRadiusInDip = intent.getIntExtra("extra.radius.value",20);
				mRadiusInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						mRadiusInDip, getResources().getDisplayMetrics());
				// The device may have turned since the last measure.
				setRealDeviceSizeInPixels();
				
				createTopLeft();
				if (leftTopCornerView != null) {
					leftTopParams.width = mRadiusInPixel;
					leftTopParams.height = mRadiusInPixel;
					leftTopCornerView.setRadius(mRadiusInDip);
					leftTopCornerView.setColor(color);
					wm.updateViewLayout(leftTopCornerView, leftTopParams);
				}
				
				createTopRight();
				if (rightTopCornerView != null) {
					rightTopParams.width = mRadiusInPixel;
					rightTopParams.height = mRadiusInPixel;
					rightTopParams.x = displayWidth - mRadiusInPixel;
					rightTopParams.y = 0;
					rightTopCornerView.setRadius(mRadiusInDip);
					rightTopCornerView.setColor(color);
					wm.updateViewLayout(rightTopCornerView, rightTopParams);
				}
				
				createBottomLeft();
				if (leftBottomCornerView != null) {
					leftBottomParams.width = mRadiusInPixel;
					leftBottomParams.height = mRadiusInPixel;
					leftBottomCornerView.setRadius(mRadiusInDip);
					leftBottomCornerView.setColor(color);
					leftBottomParams.x = 0;
					leftBottomParams.y = displayHeight - mRadiusInPixel;
					wm.updateViewLayout(leftBottomCornerView, leftBottomParams);
				}
				
				createBottomRight();
				if (rightBottomCornerView != null) {
					rightBottomParams.width = mRadiusInPixel;
					rightBottomParams.height = mRadiusInPixel;
					rightBottomCornerView.setRadius(mRadiusInDip);
					rightBottomCornerView.setColor(color);
					rightBottomParams.x = displayWidth - mRadiusInPixel;
					rightBottomParams.y = displayHeight - mRadiusInPixel;
					wm.updateViewLayout(rightBottomCornerView, rightBottomParams);
				}
				// The panel flag comes from the broadcast, not from preferences; false removes the
				// panel window.
				if(intent.getBooleanExtra("extra.top.panel.value", true)){
					createTopView();
					if (topView != null) {
						topParams.width = centreWidth * 2 * displayWidth / 3 / 100;
						topParams.height = mRadiusInPixel;
						topView.setRadius(mRadiusInDip);
						topView.setColor(color);
						topParams.x = (displayWidth - centreWidth * 2 * displayWidth / 3 / 100) / 2;
						topParams.y = 0;
						wm.updateViewLayout(topView, topParams);
					}
				}else{
					destroyTop();
				}
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is never registered when onCreate stopped early for lack of overlay
		// permission, and unregistering it then throws, hence the guard.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
}
