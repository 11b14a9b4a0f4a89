/*
 * Client calls to the server rooted at Constants.URL. resetDevice and syncDevice are plain HTTP
 * calls that block the caller and return the body on status 200, or null otherwise. The other
 * entry points each start one AsyncTask that sends a SOAP 1.1 call to Service1.asmx. Each task
 * keeps any exception in a field, then reports through TaskListener from onPostExecute on the main
 * thread. The two download tasks turn the nested SOAP reply into a JSONArray of id and name
 * objects and store it in TempDataHandler.
 */
package com.brisabex.iScanBex18.utilities;

import android.os.AsyncTask;
import android.util.Log;

import com.brisabex.iScanBex18.db.Constants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class IFFSService {
	private static final String SPLASH_METHOD_NAME = "LauchImageURL";
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL = Constants.URL + "Service1.asmx";
	private static final String RESET_DEVICE_URL = Constants.URL + "uplock.aspx?Exh_Code=";
	private static final String MANUAL_METHOD_NAME = "getUserManul";
	private static final String ACTION_METHOD_NAME = "getActions";
	private static final String PRODUCT_METHOD_NAME = "getProducts";

	public static final String SAVE_FAV_ACTION_METHOD_NAME = "saveFavouriteActions";
	public static final String SAVE_FAV_PRODUCT_METHOD_NAME = "saveFavouriteProducts";
	public static final String SAVE_QRCODE_METHOD_NAME = "saveQRData";
	private static final String SYNC_DEVICE_URL = Constants.URL + "upscan.aspx";
	/**
	 * Milliseconds, so 100 seconds; resetDevice sets it on its HTTP client and every SOAP
	 * transport gets it, but syncDevice does not.
	 */
	private static final int timeout = 100000;

	/**
	 * The success flag is paired with data that varies by task: the response text, the login user,
	 * a JSONArray, a server status string, or null.
	 */
	public interface TaskListener{
		void onTaskResult(boolean success, Object data);
	}

	/**
	 * Blocking GET with the device id appended to the query string; Android forbids it on the main
	 * thread. A non-200 status or an I/O error gives null.
	 */
	public static String resetDevice() {
		String deviceId = TempDataHandler.getInstance().getDeviceId();

		HttpGet getHttpPost = new HttpGet(RESET_DEVICE_URL + deviceId );
		HttpResponse response;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			httpParams.setParameter("http.connection.timeout", timeout);
			httpParams.setParameter("http.socket.timeout", timeout);
			response = httpClient.execute(getHttpPost);

			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				return EntityUtils.toString(entity);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Posts the pairs as a UTF-8 form body to upscan.aspx and returns the raw reply on 200; any
	 * other status or an I/O error gives null. VisitorDetailFragment treats a reply containing the
	 * device id as accepted.
	 */
	public static String syncDevice(List<NameValuePair> params) {
        HttpPost httppost = new HttpPost(IFFSService.SYNC_DEVICE_URL);
		HttpResponse response;
		try {
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpclient = new DefaultHttpClient();
			response = httpclient.execute(httppost);

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				String data = EntityUtils.toString(entity);
				Log.e("result obtained", "Result is " + data);
				return data;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void downloadActions(TaskListener listener, String loginUser){
		// The login user becomes urls[0] inside the task and is the only SOAP parameter.
		new DownloadActionsTask(listener).execute(loginUser);
	}

	public static void downloadProducts(TaskListener listener, String loginUser){
		new DownloadProductsTask(listener).execute(loginUser);
	}

	public static void postFavouriteAction(TaskListener listener, String anaction, String visitorQR, String exhibitorQRCode) {
		new PostFavouriteActionTask(listener, anaction, visitorQR, exhibitorQRCode).execute();
	}

	public static void postFavouriteProduct(TaskListener listener, String aproduct, String visitorQR, String exhibitorQRCode) {
		new PostFavouriteProductTask(listener, aproduct, visitorQR, exhibitorQRCode).execute();
	}

	/**
	 * The four values go out as properties QR, datetime, userType and UserQR of saveQRData.
	 */
	public static void postQRData(TaskListener listener, String qr, String datetime, String userType, String userQR) {
		new PostQRDataTask(listener, qr, datetime, userType, userQR).execute();
	}

	/**
	 * doInBackground can't throw checked exceptions, so a failure is kept in the exception field
	 * and decides which branch onPostExecute takes.
	 */
	static class PostQRDataTask extends AsyncTask<Void, Void, SoapPrimitive> {
		private String QR;
		private String datetime;
		private String userType;
		private String UserQR;
		private Exception exception;
		private TaskListener listener;

		PostQRDataTask(TaskListener listener, String qr, String datetime, String userType, String userQR){
			QR = qr;
			this.datetime = datetime;
			this.userType = userType;
			UserQR = userQR;

			this.listener = listener;
		}

		protected SoapPrimitive doInBackground(Void... urls) {
			try {
				String METHOD = SAVE_QRCODE_METHOD_NAME;
				String SOAP_ACTION = NAMESPACE + METHOD;

				SoapObject request = new SoapObject(NAMESPACE, METHOD);
				request.addProperty("QR", QR);
				request.addProperty("datetime", datetime);
				request.addProperty("userType", userType);
				request.addProperty("UserQR", UserQR);

				SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				// Makes ksoap2 serialize the envelope in the form ASMX services expect.
				soapEnvelope.dotNet = true;
				soapEnvelope.setOutputSoapObject(request);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, timeout);
				androidHttpTransport.call(SOAP_ACTION, soapEnvelope);

				// A reply that is not a single primitive fails this cast and is reported as a
				// failure.
				return (SoapPrimitive) soapEnvelope.getResponse();
			} catch (Exception e) {
				exception = e;
				return null;
			}
		}

		protected void onPostExecute(SoapPrimitive result) {
			if (exception == null) {
				String data = result.toString();
				Log.e("", "PostQRDataTask RESPONSE " + data);
				if (this.listener != null){
					this.listener.onTaskResult(true, data);
				}
			} else {
				Log.e("", "PostQRDataTask error: " + exception);
				if (this.listener != null){
					this.listener.onTaskResult(false, null);
				}
			}
		}
	}

	/**
	 * The SOAP property names below must match the server parameters exactly, including
	 * "ExhibitorQRcode" with a lowercase c.
	 */
	static class PostFavouriteProductTask extends AsyncTask<Void, Void, SoapPrimitive> {
		private String aproduct, VisitorQR, ExhibitorQRCode;
		private Exception exception;
		private TaskListener listener;

		PostFavouriteProductTask(TaskListener listener, String aproduct, String visitorQR, String exhibitorQRCode){
			this.aproduct = aproduct;
			this.VisitorQR = visitorQR;
			this.ExhibitorQRCode = exhibitorQRCode;

			this.listener = listener;
		}

		protected SoapPrimitive doInBackground(Void... urls) {
			try {
				String METHOD = SAVE_FAV_PRODUCT_METHOD_NAME;
				String SOAP_ACTION = NAMESPACE + METHOD;

				SoapObject request = new SoapObject(NAMESPACE, METHOD);
				request.addProperty("aproduct", aproduct);
				request.addProperty("VisitorQR", VisitorQR);
				request.addProperty("ExhibitorQRcode", ExhibitorQRCode);
				Log.e("", "PostFavouriteProductTask: aproduct: " + aproduct + " VisitorQR: " + VisitorQR + " ExhibitorQRCode: " + ExhibitorQRCode);

				SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				soapEnvelope.dotNet = true;
				soapEnvelope.setOutputSoapObject(request);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, timeout);
				androidHttpTransport.call(SOAP_ACTION, soapEnvelope);

				return (SoapPrimitive) soapEnvelope.getResponse();
			} catch (Exception e) {
				exception = e;
				return null;
			}
		}

		protected void onPostExecute(SoapPrimitive result) {
			if (exception == null) {
				String data = result.toString();
				Log.e("", "PostFavouriteProductTask RESPONSE " + data);
				if (this.listener != null){
					this.listener.onTaskResult(true, data);
				}
			} else {
				Log.e("", "PostFavouriteProductTask error: " + exception);
				if (this.listener != null){
					this.listener.onTaskResult(false, null);
				}
			}
		}
	}

	/**
	 * Same request shape as the product task, calling saveFavouriteActions with the action text as
	 * "Anaction".
	 */
	static class PostFavouriteActionTask extends AsyncTask<Void, Void, SoapPrimitive> {
		private String Anaction, VisitorQR, ExhibitorQRCode;
		private Exception exception;
		private TaskListener listener;

		PostFavouriteActionTask(TaskListener listener, String anaction, String visitorQR, String exhibitorQRCode){
			Anaction = anaction;
			VisitorQR = visitorQR;
			ExhibitorQRCode = exhibitorQRCode;

			this.listener = listener;
		}

		protected SoapPrimitive doInBackground(Void... urls) {
			try {
				String METHOD = SAVE_FAV_ACTION_METHOD_NAME;
				String SOAP_ACTION = NAMESPACE + METHOD;

				SoapObject request = new SoapObject(NAMESPACE, METHOD);
				request.addProperty("Anaction", Anaction);
				request.addProperty("VisitorQR", VisitorQR);
				request.addProperty("ExhibitorQRcode", ExhibitorQRCode);
				Log.e("", "PostFavouriteActionTask: Anaction: " + Anaction + " VisitorQR: " + VisitorQR + " ExhibitorQRCode: " + ExhibitorQRCode);

				SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				soapEnvelope.dotNet = true;
				soapEnvelope.setOutputSoapObject(request);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, timeout);
				androidHttpTransport.call(SOAP_ACTION, soapEnvelope);

				return (SoapPrimitive) soapEnvelope.getResponse();
			} catch (Exception e) {
				exception = e;
				return null;
			}
		}

		protected void onPostExecute(SoapPrimitive result) {
			if (exception == null) {
				String data = result.toString();
				Log.e("", "PostFavouriteActionTask RESPONSE " + data);
				if (this.listener != null){
					this.listener.onTaskResult(true, data);
				}
			} else {
				Log.e("", "PostFavouriteActionTask error: " + exception);
				if (this.listener != null){
					this.listener.onTaskResult(false, null);
				}
			}
		}
	}

	/**
	 * The data field keeps the login user so it can be handed to the listener as the result.
	 */
	static class DownloadProductsTask extends AsyncTask<String, Void, SoapObject> {
		private Exception exception;
		TaskListener listener;
		String data;

		DownloadProductsTask(TaskListener listener){
			this.listener = listener;
		}

		protected SoapObject doInBackground(String... urls) {
			try {
				String METHOD = PRODUCT_METHOD_NAME;
				String SOAP_ACTION = NAMESPACE + METHOD;

				SoapObject request = new SoapObject(NAMESPACE, METHOD);
				request.addProperty("LoginUser", urls[0]);
				data = urls[0];

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, timeout);

				androidHttpTransport.call(SOAP_ACTION, envelope);
				return (SoapObject) envelope.getResponse();
			} catch (Exception e) {
				exception = e;
				return null;
			}
		}

		/**
		 * The reply is read as tables of rows, and each row gives property 0 as the id and
		 * property 1 as the name. The first plain value met ends parsing and discards rows already
		 * collected. "Duplicate" and "Invalid Company" fail with that text, "No Product Company"
		 * succeeds with the login user, and any other value fails with the login user.
		 */
		protected void onPostExecute(SoapObject result) {
			if (exception == null) {
				JSONObject obj;
				JSONArray array = new JSONArray();

				for (int i = 0; i < result.getPropertyCount(); i++) {
					SoapObject root = (SoapObject) result.getProperty(i);
					for (int j = 0; j < root.getPropertyCount(); j++) {
						// A plain value instead of a product row is a status message from the server
						if (SoapPrimitive.class.isInstance(root.getProperty(j))) {
							SoapPrimitive value = (SoapPrimitive) root
									.getProperty(j);
							if (this.listener != null){
								if (value.toString().equals("Duplicate")) {
									this.listener.onTaskResult(false, "Duplicate");
								}else
								if (value.toString().equals("Invalid Company")) {
									this.listener.onTaskResult(false, "Invalid Company");
								} else if (value.toString().equals("No Product Company")) {
									Log.e("", "NO PRODUCT COMPANY!");
									this.listener.onTaskResult(true, data);

								} else {
									this.listener.onTaskResult(false, data);
								}
							}
							return;
						} else if (SoapObject.class.isInstance(root.getProperty(j))) {
							SoapObject root2 = (SoapObject) root.getProperty(j);

							// ID
							SoapPrimitive p0 = (SoapPrimitive) root2.getProperty(0);
							// Name
							SoapPrimitive p = (SoapPrimitive) root2
									.getProperty(1);
							obj = new JSONObject();
							obj.put("id", p0.toString());
							obj.put("name", p.toString());
							array.add(obj);
						}
					}
				}

				// An empty list leaves whatever products were stored before in place, yet the
				// listener still gets success.
				if (array.size() > 0) {
					TempDataHandler.getInstance().setExhibitorProducts(array);

					Log.e("", "DownloadProductsTask RESPONSE " + array.toJSONString());
				}

				if (this.listener != null){
					this.listener.onTaskResult(true, data);
				}
			} else {
				if (this.listener != null){
					this.listener.onTaskResult(false, null);
				}
				Log.e("", "DownloadProductsTask error: " + exception);
			}
		}
	}

	/**
	 * Unlike the product task, every row must be a nested object, and the listener receives the
	 * parsed array itself, even when it is empty.
	 */
	static class DownloadActionsTask extends AsyncTask<String, Void, SoapObject> {
		private Exception exception;
		TaskListener listener;

		DownloadActionsTask(TaskListener listener){
			this.listener = listener;
		}

		protected SoapObject doInBackground(String... urls) {
			try {
				String METHOD = ACTION_METHOD_NAME;
				String SOAP_ACTION = NAMESPACE + METHOD;

				SoapObject request = new SoapObject(NAMESPACE, METHOD);
				request.addProperty("LoginUser", urls[0]);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, timeout);

				androidHttpTransport.call(SOAP_ACTION, envelope);
				return (SoapObject) envelope.getResponse();
			} catch (Exception e) {
				exception = e;
				return null;
			}
		}

		protected void onPostExecute(SoapObject result) {
			// A null reply without an exception also counts as a failure here.
			if (exception == null && result != null) {
				JSONObject obj;
				JSONArray array = new JSONArray();
				for (int i = 0; i < result.getPropertyCount(); i++) {
					SoapObject root = (SoapObject) result.getProperty(i);
					for (int j = 0; j < root.getPropertyCount(); j++) {
						SoapObject root2 = (SoapObject) root.getProperty(j);

						// ID
						SoapPrimitive p0 = (SoapPrimitive) root2.getProperty(0);
						// Name
						SoapPrimitive p = (SoapPrimitive) root2.getProperty(1);
						obj = new JSONObject();
						obj.put("id", p0.toString());
						obj.put("name", p.toString());
						array.add(obj);
					}
				}

				// Only a non-empty list replaces the actions stored in TempDataHandler.
				if (array.size() > 0) {
					TempDataHandler.getInstance().setExhibitorActions(array);
				}
				Log.e("", "DownloadActionsTask RESPONSE " + array.toJSONString());
				if (this.listener != null){
					this.listener.onTaskResult(true, array);
				}

			} else {
				Log.e("", "DownloadActionsTask error: " + exception);
				if (this.listener != null){
					this.listener.onTaskResult(false, null);
				}
			}
		}
	}


}
