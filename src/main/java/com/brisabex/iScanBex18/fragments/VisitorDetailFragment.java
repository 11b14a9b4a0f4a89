/*
 * Shows one scanned visitor, lets the user edit a remark for them, and uploads pending visitor
 * records. onCreateView reads the fragment arguments and looks the visitor up through DbService by
 * name and time. It fills the detail fields and the action and product lists, and keeps the name,
 * email, timestamp and loaded remark in fields. Both buttons call saveDetails, which stores the
 * edited remark and shows a dialog. Pressing OK starts syncPostToServer on a worker thread when a
 * network is up, and then calls exit.
 */
package com.brisabex.iScanBex18.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.db.DbService;
import com.brisabex.iScanBex18.db.model.Action;
import com.brisabex.iScanBex18.db.model.Product;
import com.brisabex.iScanBex18.db.model.Visitor;
import com.brisabex.iScanBex18.utilities.IFFSService;
import com.brisabex.iScanBex18.utilities.NetworkHelper;
import com.brisabex.iScanBex18.utilities.TempDataHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VisitorDetailFragment extends BaseFragment {
	/**
	 * Stays null when the lookup finds no row, so each later use of it is guarded by a null check.
	 */
	private Visitor visitor;
	private EditText remarkField;
	private List<Visitor> sendUser;
	private String deviceId;
	String visitorName, visitorEmail, visitorTimestamp;
	/**
	 * Remark as loaded at creation, or empty if the visitor has none; saveDetails compares the
	 * edited text against it.
	 */
	private String remark = "";
	/**
	 * Only the exact string "true" makes exit finish the whole host activity.
	 */
	private String flag = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.visitor_detail_fragment, container,
				false);
		
		// Read once here so the worker thread in syncPostToServer can use it without touching the
		// singleton.
		deviceId = TempDataHandler.getInstance().getDeviceId();
		
		String name = null;
		String email = null;
		String timeStamp = null;
		String time2 = null;

		Bundle bundle = getArguments();
		if(bundle != null){
			name = bundle.getString("Name");
			email = bundle.getString("Email");
			timeStamp = bundle.getString("timestamp");
			time2 = bundle.getString("time2");
			flag = bundle.getString("flag");
		}
		// With neither a name nor an email the bare layout is returned: no button listeners are
		// set and remarkField stays null, so saveDetails can't be reached.
		if (name == null && email == null) {
			return rootView;
		}
		// An empty or missing "time2" falls back to the timestamp, so time2 "" with timestamp
		// "123" looks the visitor up with "123".
		if (time2 != null){
			if ("".equals(time2)){
				time2 = timeStamp;
			}
		}else {
			time2 = timeStamp;
		}
		visitor = DbService.getVisitorByNameAndTime(getActivity(), name, time2);

		remarkField = (EditText) rootView.findViewById(R.id.remarkField);
		
		visitorName = name;
		visitorEmail = email;
		visitorTimestamp = timeStamp;

		if (visitor != null) {
			if (visitor.remark != null) {
				System.out.println("Remark: " + visitor.remark);
				remark = visitor.remark;
			}

			remarkField.setText(remark);
			// Writes the stored remark back at once when the screen opens, with the last argument
			// set to true.
			DbService.UpdateUser(getActivity(), remark, visitorName, visitorEmail, visitorTimestamp, true);
		}
		
		Button syncBtn = (Button) rootView.findViewById(R.id.syncBtn);
		syncBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveDetails();
			}
		});

		Button saveBtn = (Button) rootView.findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveDetails();
			}
		});
		
		TextView enquiryTxt = (TextView) rootView.findViewById(R.id.enquiryText);
		TextView actionTxt = (TextView) rootView.findViewById(R.id.actionText);

		if (visitor != null) {
			TextView nameTxt = (TextView) rootView.findViewById(R.id.name);
			nameTxt.setText(name);
			TextView tv_email = (TextView) rootView.findViewById(R.id.visitor_email);
			tv_email.setText(visitor.Email);
			TextView tv_company = (TextView) rootView.findViewById(R.id.visitor_company);
			tv_company.setText(visitor.Company);
			TextView tv_country= (TextView) rootView.findViewById(R.id.visitor_country);
			tv_country.setText(visitor.Country);
			TextView jobTxt = (TextView) rootView.findViewById(R.id.jobText);
			jobTxt.setText(visitor.Jobtitle);
			TextView tv_contact = (TextView) rootView.findViewById(R.id.tv_contact);
			tv_contact.setText(visitor.phone);
			View rl_call= rootView.findViewById(R.id.call_row);
			rl_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty or blank number does nothing; resolveActivity below skips the dial
					// when no app can handle ACTION_DIAL, which would otherwise throw.
					if (!visitor.phone.trim().isEmpty()){
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:"+visitor.phone));
						if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
							startActivity(intent);
						}
					}
				}
			});
			TextView tv_register_id= (TextView) rootView.findViewById(R.id.tv_register_id);
			tv_register_id.setText(visitor.RegisterID);
			enquiryTxt.setText(visitor.products);
			actionTxt.setText(visitor.actions);
		}

		// These queries use the original timestamp, not time2, so they may match a different key
		// than the visitor lookup.
		List<Action> actionQuery = DbService.getActionTimeThisList(getActivity(), name, timeStamp);
		List<Product> productQuery = DbService.getProductTimeThisList(getActivity(), name, timeStamp);
		
		// A non-null result replaces the text set from visitor.actions, even an empty list giving
		// "". Names ["Call", "Email"] join to "Call, Email".
		if (actionQuery != null) {
			String actions = "";
			for (int i = 0; i < actionQuery.size(); i++) {
				String action = actionQuery.get(i).name;
				if (actions.length() > 0) {
					actions = actions.concat(", ");
				}
				actions = actions.concat(action);
			}
			actionTxt.setText(actions);
		}

		// Same comma join as for actions, overriding visitor.products whenever the query returns a
		// list.
		if (productQuery != null) {
			String products = "";
			for (int i = 0; i < productQuery.size(); i++) {
				String product = productQuery.get(i).name;
				if (products.length() > 0) {
					products = products.concat(", ");
				}
				products = products.concat(product);
			}
			enquiryTxt.setText(products);
		}
		return rootView;
	}
	
	/**
	 * The last argument is true when the text still equals the loaded remark and false when the
	 * user changed it.
	 */
	private void saveDetails(){
		if(remark.equals(remarkField.getText().toString())){
			DbService.UpdateUser(getActivity(), remarkField.getText().toString(), visitorName, visitorEmail, visitorTimestamp, true);
		}else {
			DbService.UpdateUser(getActivity(), remarkField.getText().toString(), visitorName, visitorEmail, visitorTimestamp, false);
		}
		new AlertDialog.Builder(getActivity())
		.setTitle("Success")
		.setMessage("The remark for visitor is successfully added.")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (NetworkHelper.isNetworkAvailable(getActivity())
						|| NetworkHelper.isWiFiActive(getActivity())) {
					syncPostToServer();
				}
				dialog.cancel();
				exit();
			}
		}).show();
	}
	
	/**
	 * The choice comes from the "flag" argument read in onCreateView.
	 */
	private void exit(){
		if ("true".equals(flag)){
			getActivity().finish();
		}else {
			finishFragment();
		}
	}
	
	private void syncPostToServer(){
		// The list is fetched on the calling thread, before the worker starts, and the worker
		// reads it through the field.
		sendUser = DbService.SendUserListRepeat(getActivity());
		// exit() closes the screen at once, so the worker thread can't ask getActivity().
		final Context context = getActivity().getApplicationContext();
		new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// Only records whose Send is the string "false" are posted; they go one at a
					// time and block on each reply.
					if (sendUser != null) {
						int users = sendUser.size();

						for (int i = 0; i < users; i++) {
							if ("false".equals(sendUser.get(i).Send)) {
								// The timestamp must be decimal epoch milliseconds, since it is
								// formatted through new Date(long) as "yyyy-MM-dd HH:mm:ss".
								long date = Long.valueOf(sendUser.get(i).timestamp);

								List<NameValuePair> params = new ArrayList<>();
								// An id of 7 on device "D1" is sent as "7^D1".
								params.add(new BasicNameValuePair("QRCode", sendUser.get(i).id + "^" + deviceId));
								params.add(new BasicNameValuePair("Product", sendUser.get(i).products));
								params.add(new BasicNameValuePair("Action", sendUser.get(i).actions));
								// The remark is wrapped in markers, so "ok" goes out as
								// "$${ok}$$".
								params.add(new BasicNameValuePair("Remark", "$${"
										+ sendUser.get(i).remark + "}$$"));
								params.add(new BasicNameValuePair("Date", sdf.format(new Date(date))));
								params.add(new BasicNameValuePair("LoginID", deviceId));


								String result = IFFSService.syncDevice(params);
								System.out.println("JSON:" + result);
								if (result != null) {
									// A record is marked as sent, by its timestamp, only when the
									// reply body contains the device id; a null or other reply
									// leaves it pending for a later run.
									if (result.contains(deviceId)) {
										DbService.updateSendBrisabexProductList(context, sendUser.get(i).timestamp);
									}
								}
							}
						}
					}
				}
		}).start();
	}
}
