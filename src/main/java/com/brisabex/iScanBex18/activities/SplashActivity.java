/*
 * Shows the splash layout and reads the stored device id. When the id is set, it pushes unsent
 * visitor records to the server on a background thread. One second later it opens HowToUseActivity
 * when no device id is stored, and TabBarActivity when one is. The result from either screen
 * decides whether routing runs again or the splash closes.
 */
package com.brisabex.iScanBex18.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.db.DbService;
import com.brisabex.iScanBex18.db.model.Visitor;
import com.brisabex.iScanBex18.utilities.Const;
import com.brisabex.iScanBex18.utilities.IFFSService;
import com.brisabex.iScanBex18.utilities.NetworkHelper;
import com.brisabex.iScanBex18.utilities.TempDataHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SplashActivity extends FragmentActivity {

	private static final String TAG = "SplashActivity";
	/**
	 * Loaded on the main thread in syncPostToServer and then only read by the worker thread.
	 */
	private List<Visitor> sendUser;
	private String deviceId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_splash);
		super.onCreate(savedInstanceState);

		// Must run before any getInstance() call in this class, including the one in
		// navigateToMain.
		TempDataHandler.init(getApplicationContext());
		deviceId = TempDataHandler.getInstance().getDeviceId();
		// With no device id nothing is synced, since the device id is part of every request and
		// also the check on each response.
		if (!deviceId.isEmpty()) {
			syncPostToServer();
		}

		// The Handler is created on the main thread, so navigateToMain runs there after 1000 ms,
		// while the sync thread may still be running.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				navigateToMain();
			}
		}, 1000);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.e(TAG, "SPLASH RESULT "+requestCode+" "+resultCode);
		// Only RESULT_OK from one of the two screens started by navigateToMain routes again. Any
		// other code or result, such as the back button giving RESULT_CANCELED, closes the splash.
		if ((requestCode == Const.HOWTOUSE_REQUEST_CODE || requestCode == Const.TABBAR_REQUEST_CODE) && resultCode == RESULT_OK) {
			Log.e(TAG, "SPLASH RESET TO LOGIN");
			navigateToMain();
		} else {
			finish();
		}
	}

	public void navigateToMain() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// This reads the device id afresh rather than the cached field, so an id stored after
		// onCreate picks TabBarActivity.
		if (TempDataHandler.getInstance().getDeviceId().isEmpty()) {
			intent.setClass(SplashActivity.this, HowToUseActivity.class);
			startActivityForResult(intent, Const.HOWTOUSE_REQUEST_CODE);
		} else {
			intent.setClass(SplashActivity.this, TabBarActivity.class);
			// USER_EXHIBITOR makes TabBarActivity call IFFSService.downloadActions.
			intent.putExtra("user",TempDataHandler.USER_EXHIBITOR);
			startActivityForResult(intent, Const.TABBAR_REQUEST_CODE);
		}
		// Called after startActivityForResult, so the fade animations apply to this transition.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

	}

	/**
	 * Records whose send fails, or whose response lacks the device id, keep Send as "false" and
	 * are tried again the next time onCreate runs with a device id.
	 */
	private void syncPostToServer(){
		sendUser = DbService.SendUserListRepeat(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This is a new instance inside the thread, so the formatter is not shared across
				// threads.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Either check is enough. With neither, the whole batch is skipped.
				if (NetworkHelper.isNetworkAvailable(SplashActivity.this) || NetworkHelper.isWiFiActive(SplashActivity.this)) {
					if(sendUser!=null){
						int count = sendUser.size();
						for(int i = 0; i < count; i++) {
							// check if already send;if yes don't send it twice
							if("false".equals(sendUser.get(i).Send)) {
								// A timestamp that isn't a decimal number makes Long.valueOf
								// throw, which ends the loop and the thread, leaving the rest
								// unsent.
								long timestamp = Long.valueOf(sendUser.get(i).timestamp);
								List<NameValuePair> param = new ArrayList<NameValuePair>();
								// The id and device id are joined with "^", for example id "42"
								// and device "D1" give "42^D1".
								param.add(new BasicNameValuePair("QRCode", sendUser.get(i).id +"^"+deviceId));
								param.add(new BasicNameValuePair("Product", sendUser.get(i).products));
								param.add(new BasicNameValuePair("Action", sendUser.get(i).actions));
								// The remark is wrapped in the markers "$${" and "}$$", so a
								// remark "hi" is sent as "$${hi}$$".
								param.add(new BasicNameValuePair("Remark", "$${" + sendUser.get(i).remark + "}$$"));
								// The stored value is read as epoch milliseconds and formatted in
								// the device's default time zone.
								param.add(new BasicNameValuePair("Date", format.format(new Date(timestamp))));
								param.add(new BasicNameValuePair("LoginID", deviceId));

								String response = IFFSService.syncDevice(param);
								if (response != null) {
									// A record is marked sent only when the server reply contains
									// this device id. It is matched by its timestamp string.
									if(response.contains(deviceId)){
										System.out.println("\ufffd\u1f7b\ufffd\ufffd\ufffd\ufffd\u05b5\ufffd\ufffd"+response);
										DbService.updateSendBrisabexProductList(SplashActivity.this,sendUser.get(i).timestamp);
									}
								}
							}
						}
					}
				}
			}
		}).start();
	}
}
