/*
 * Shows the scan history as a swipeable list that switches between products and visitors, and lets
 * a row be opened, edited or deleted. The two tab buttons exist only once a device id is set; each
 * click reloads its list from DbService, turns it into a JSONArray of row objects and hands it to
 * the adapter. Without a device id, onResume shows the product list held by TempDataHandler. The
 * shared field type records which list is showing and decides how row clicks and deletes are
 * handled. The product and users lists are kept in the same order as the adapter rows, so a row
 * position indexes straight into them.
 */
package com.brisabex.iScanBex18.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.activities.FollowUpActivity;
import com.brisabex.iScanBex18.activities.TabBarActivity;
import com.brisabex.iScanBex18.db.DbService;
import com.brisabex.iScanBex18.db.model.Visitor;
import com.brisabex.iScanBex18.db.model.brisabexProductList;
import com.brisabex.iScanBex18.utilities.Const;
import com.brisabex.iScanBex18.utilities.TempDataHandler;
import com.brisabex.iScanBex18.views.cells.HistoryCellAdapter;
import com.brisabex.iScanBex18.views.cells.HistoryCellWrapper;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class HistoryFragment extends BaseFragment implements
		HistoryCellAdapter.HistoryCellEditListener {

	/**
	 * Keys for the product row objects built below; FIELD_ID and FIELD_TIMESTAMP match the "id"
	 * and "timestamp" keys of visitor rows, so both row kinds share them.
	 */
	public static final String FIELD_ID = "id";
	public static final String FIELD_PRODUCT_NAME = "Name";
	public static final String FIELD_PRODUCT_COMPANY = "Company";
	public static final String FIELD_PRODUCT_BOOTH = "Booth";
	public static final String FIELD_PRODUCT_CONTACT = "Contact";
	public static final String FIELD_PRODUCT_WEBSITE = "Website";
	public static final String FIELD_TIMESTAMP = "timestamp";

	/**
	 * Set up in onCreateView; onResume and the listeners assume it has run.
	 */
	SwipeListView table;
	HistoryCellAdapter adapter;

	Button visitorBtn;
	Button productBtn;
	private Button editBtn;

	// 0 is for product, 1 is for visitor
	int type = 1;

	/**
	 * Last product list read from DbService; stays null until the product tab is clicked or
	 * deleteRow reloads it.
	 */
	List<brisabexProductList> product;

	/**
	 * Last visitor list read from DbService; row positions index into it while type is 1.
	 */
	List<Visitor> users;

	/**
	 * Re-selects the current tab so its list is read again from the database each time the
	 * fragment returns to view.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// performClick runs the tab's click handler, so the reload and the tab highlight both
		// happen. The visibility check stands in for "device id set", because onCreateView shows
		// the buttons only then. With a device id and the initial type of 1, the visitor tab is
		// chosen first.
		if (productBtn.getVisibility() == View.VISIBLE && type == 0) {
			productBtn.performClick();
		} else if (visitorBtn.getVisibility() == View.VISIBLE && type == 1) {
			visitorBtn.performClick();
		} else {
			// default is using product
			type = 0;
			// Without a device id there are no tabs, so the product list kept by TempDataHandler
			// is shown instead of stored history.
			JSONArray productList = TempDataHandler.getInstance()
					.getProductList();
			Log.e("", productList.toJSONString());
			Log.e("Adapter update", "Adapter update 3");
			adapter.updateData(productList);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.history_fragment, container,
				false);

		editBtn = (Button) view.findViewById(R.id.editBtn);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editClicked();
			}
		});

		table = (SwipeListView) view.findViewById(R.id.table);
		// The adapter starts with null data; onResume fills it, since it runs after onCreateView.
		adapter = new HistoryCellAdapter(getActivity(), null, this,
				editClickListener);

		table.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		table.setSwipeActionRight(SwipeListView.SWIPE_ACTION_REVEAL);
		// On a 1080 px wide screen a fifth is 216, giving a left offset of 864 and a right offset
		// of 1080.
		table.setOffsetLeft(fifthOfScreenWidth() * 4);
		table.setOffsetRight(fifthOfScreenWidth() * 5);
		table.setAnimationTime(250);
		table.setSwipeOpenOnLongPress(false);

		table.setAdapter(adapter);

		visitorBtn = (Button) view.findViewById(R.id.visitorBtn);
		productBtn = (Button) view.findViewById(R.id.productBtn);

		// Both tabs start hidden and are shown only when a device id exists.
		visitorBtn.setVisibility(View.GONE);
		productBtn.setVisibility(View.GONE);

		if (!TempDataHandler.getInstance().getDeviceId().isEmpty()) {

			visitorBtn.setVisibility(View.VISIBLE);
			productBtn.setVisibility(View.VISIBLE);
			visitorBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					visitorBtn.setSelected(true);
					productBtn.setSelected(false);

					type = 1;

					// Converts each Visitor into a JSON row, keeping list order so that row a
					// matches users.get(a).
					users = DbService.getUserListRepeat(getActivity());

					JSONArray visitorList = new JSONArray();

					for (int a = 0; a < users.size(); a++) {

						JSONObject e_List = new JSONObject();
						e_List.put("Name", users.get(a).Name);
						e_List.put("Email", users.get(a).Email);
						e_List.put("Company", users.get(a).Company);
						e_List.put("Country", users.get(a).Country);
						e_List.put("Jobtitle", users.get(a).Jobtitle);
						e_List.put("RegisterID", users.get(a).RegisterID);
						e_List.put("phone", users.get(a).phone);
						e_List.put("timestamp", users.get(a).timestamp);
						e_List.put("id", users.get(a).id);
						visitorList.add(a, e_List);

					}
					Log.e("Adaprer update", "Adaprer update 2 ");
					adapter.updateData(visitorList);
				}
			});

			productBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					visitorBtn.setSelected(false);
					productBtn.setSelected(true);

					type = 0;

					// Same conversion for products. deleteRow repeats it, so the key set must stay
					// the same in both places.
					product = DbService
							.getcorpitProductListListRepeat(getActivity());

					JSONArray p_list = new JSONArray();

					for (int a = 0; a < product.size(); a++) {
						JSONObject e_List = new JSONObject();
						e_List.put(FIELD_PRODUCT_NAME, product.get(a).Name);
						e_List.put(FIELD_PRODUCT_COMPANY,
								product.get(a).Company);
						e_List.put(FIELD_PRODUCT_BOOTH, product.get(a).Booth);
						e_List.put(FIELD_PRODUCT_CONTACT,
								product.get(a).Contact);
						e_List.put(FIELD_PRODUCT_WEBSITE,
								product.get(a).Website);
						e_List.put(FIELD_TIMESTAMP, product.get(a).timestamp);
						e_List.put(FIELD_ID, product.get(a).id);
						p_list.add(a, e_List);
					}

					adapter.updateData(p_list);
				}
			});

		}

		table.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
				// getChildAt counts only the rows on screen, so the adapter position is shifted by
				// the first visible position to find the right child view.
				HistoryCellWrapper cellWrapper = (HistoryCellWrapper) table
						.getChildAt(position - table.getFirstVisiblePosition()).getTag();
				cellWrapper.getEditButton().setVisibility(View.VISIBLE);

				// A swipe that opens to the right is closed straight away, so only a left swipe
				// leaves the edit button visible.
				if (toRight) {
					table.closeOpenedItems();
				}
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
				HistoryCellWrapper cellWrapper = (HistoryCellWrapper) table
						.getChildAt(position - table.getFirstVisiblePosition()).getTag();
				cellWrapper.getEditButton().setVisibility(View.GONE);
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				// Closes any row that is already open before another starts opening, so at most
				// one row is open at a time.
				table.closeOpenedItems();
			}

			@Override
			public void onClickFrontView(int position) {

				// type decides how the row is read. Product rows pass only their id, while visitor
				// rows pass name, email and timestamp as strings.
				if (type == 0) {
					ProductDetailFragment fragment = new ProductDetailFragment();
					Bundle bundle = new Bundle();
					JSONObject object = (JSONObject) ((JSONArray) adapter
							.getData()).get(position);
					String productId = (String) object.get(FIELD_ID);
					bundle.putSerializable(FIELD_ID, productId);
					gotoNextFragment(fragment, bundle, TabBarActivity.ANIMATION_PUSH);
				} else {
					VisitorDetailFragment f = new VisitorDetailFragment();

					Bundle bun = new Bundle();
					JSONObject object = (JSONObject) ((JSONArray) adapter
							.getData()).get(position);

					bun.putString("Name",
							(String) object.get("Name"));

					bun.putString("Email",
							(String) object.get("Email"));
					// String.valueOf accepts a non-String timestamp, and turns a missing one into
					// "null" rather than throwing.
					bun.putString("timestamp",
							String.valueOf(object.get("timestamp")));
					bun.putString("flag", "false");
					bun.putString("time2", "");

					gotoNextFragment(f, bun, TabBarActivity.ANIMATION_PUSH);
				}
			}

			@Override
			public void onClickBackView(int position) {
				table.closeOpenedItems();
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartClose(int position, boolean right) {
			}
		});

		return view;
	}

	/**
	 * Given to the adapter in onCreateView as a field initializer, so it already exists when the
	 * adapter is built.
	 */
	final HistoryCellAdapter.EditButtonClickListener editClickListener = new HistoryCellAdapter.EditButtonClickListener() {

		@Override
		public void onClick(int position) {
			proceedToEdit(position);
		}
	};

	/**
	 * Reads the row's visitor fields and saves them again through DbService.insertUser with the
	 * current time and Send "false", then queues the matching QR record.
	 */
	protected void proceedToEdit(int position) {

		JSONObject object = (JSONObject) ((JSONArray) adapter.getData())
				.get(position);

		String string_id = (String) object.get(FIELD_ID);
		String[] split_id = string_id.substring(1).split("\\^");

		Long timestamp = System.currentTimeMillis();

		ContentValues result = new ContentValues();
		result.put("id", string_id);
		result.put("Name", (String) object.get("Name"));
		result.put("Email", (String) object.get("Email"));
		result.put("Company", (String) object.get("Company"));
		result.put("Country", (String) object.get("Country"));
		result.put("Jobtitle", (String) object.get("Jobtitle"));
		result.put("RegisterID", (String) object.get("RegisterID"));
		result.put("phone", (String) object.get("phone"));
		result.put("timestamp", String.valueOf(timestamp));
		result.put("Send", "false");
		DbService.insertUser(getActivity(), result);

		editQrcode(string_id, split_id, timestamp);
	}

	// a fifth of the screen width in pixels
	public int fifthOfScreenWidth() {
		// Integer division after the float divide truncates, for example 1082 px gives 216.
		final float width = getResources().getDisplayMetrics().widthPixels;
		return (int) (width / 5);
	}

	/**
	 * The same timestamp saved with the user row is formatted here on a 12-hour clock with an
	 * AM/PM marker, so both records carry the same time.
	 */
	private void editQrcode(String string_id, String[] split_id, Long timestamp) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		Date time = cal.getTime();
		String dateTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a")
				.format(time);

		JSONObject qr_object = new JSONObject();
		qr_object.put("QR", string_id);
		qr_object.put("datetime", dateTime);
		qr_object.put("userType", "exhibitor");
		qr_object.put("UserQR", TempDataHandler.getInstance().getDeviceId());
		qr_object.put("URL", "saveQRData");

		// The QR record is queued through TempDataHandler.addUnpost rather than posted here; "URL"
		// names the call it is meant for.
		TempDataHandler.getInstance().addUnpost(qr_object);

		TabBarActivity.getInstance().selectTab("Scanned History");

		Intent intent = new Intent(getActivity(), FollowUpActivity.class);
		intent.putExtra("Name", split_id[0]);
		intent.putExtra("Email", split_id[1]);
		intent.putExtra("visitorId", string_id);
		intent.putExtra("timestamp", String.valueOf(timestamp));
		// The follow-up screen gets the name and email split out of the id, plus the full id and
		// the same timestamp.
		startActivityForResult(intent, Const.BACKFROMDETAIL_CODE);

	}

	/**
	 * Toggles edit mode and redraws the current data, passing the new selected state to the
	 * adapter.
	 */
	public void editClicked() {
		editBtn.setSelected(!editBtn.isSelected());
		adapter.updateData(adapter.getData(), editBtn.isSelected());
	}

	@Override
	public void onDeleteButtonClicked(View view) {
		// The delete button's tag holds its cell view, and the cell's tag holds the wrapper whose
		// id is the row index.
		View cell = (View) view.getTag();
		HistoryCellWrapper wrapper = (HistoryCellWrapper) cell.getTag();
		int index = wrapper.getId();
		deleteRow(index);
	}

	private void deleteRow(int index) {

		String name;

		// product or users must already have been loaded by a tab click for this index to resolve.
		// The product list shown without a device id is not stored history, so nothing is deleted.
		if (type == 0 && product == null) {
			return;
		}
		// Products are deleted by name alone, and visitors by name and email. The name is read
		// before the delete so the toast can still show it.
		if (type == 0) {
			name = product.get(index).Name;

			DbService.deleteBrisabexProductList(getActivity(),
					product.get(index).Name);
			// Reloads after the delete so that the cached list and the adapter rows line up again
			// by index.
			product = DbService.getcorpitProductListListRepeat(getActivity());
			JSONArray p_list = new JSONArray();
			for (int a = 0; a < product.size(); a++) {
				JSONObject e_List = new JSONObject();
				e_List.put(FIELD_PRODUCT_NAME, product.get(a).Name);
				e_List.put(FIELD_PRODUCT_COMPANY,
						product.get(a).Company);
				e_List.put(FIELD_PRODUCT_BOOTH, product.get(a).Booth);
				e_List.put(FIELD_PRODUCT_CONTACT,
						product.get(a).Contact);
				e_List.put(FIELD_PRODUCT_WEBSITE,
						product.get(a).Website);
				e_List.put(FIELD_TIMESTAMP, product.get(a).timestamp);
				e_List.put(FIELD_ID, product.get(a).id);
				p_list.add(a, e_List);
			}

			adapter.updateData(p_list);

		} else {

			name = users.get(index).Name;

			DbService.DeleteUser(getActivity(), users.get(index).Name,
					users.get(index).Email);

			users = DbService.getUserListRepeat(getActivity());

			JSONArray visitorList = new JSONArray();

			for (int a = 0; a < users.size(); a++) {

				JSONObject e_List = new JSONObject();
				e_List.put("Name", users.get(a).Name);
				e_List.put("Email", users.get(a).Email);
				e_List.put("Company", users.get(a).Company);
				e_List.put("Country", users.get(a).Country);
				e_List.put("Jobtitle", users.get(a).Jobtitle);
				e_List.put("RegisterID", users.get(a).RegisterID);
				e_List.put("phone", users.get(a).phone);
				e_List.put("timestamp", users.get(a).timestamp);
				e_List.put("id", users.get(a).id);
				visitorList.add(a, e_List);

			}
			Log.e("Adaprer update", "Adaprer update 1");
			adapter.updateData(visitorList);

		}
		// Called after updateData so the adapter learns which position was removed from the list
		// it now holds.
		adapter.cellDeleted(index);

		Toast.makeText(getActivity(),
				"You have deleted \"" + name + "\" from your History.",
				Toast.LENGTH_LONG).show();
	}

}
