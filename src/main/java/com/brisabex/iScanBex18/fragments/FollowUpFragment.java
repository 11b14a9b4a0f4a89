/*
 * Lets the user tick enquired products and actions for one scanned visitor, then records each
 * choice and opens the visitor detail screen. The visitor name, email, id and scan timestamp come
 * from the host activity's intent. onCreateView builds two checklist sections from the exhibitor
 * product and action arrays in TempDataHandler, marked with names already saved for this visitor
 * and timestamp. The Next button walks both checklists: for each ticked entry it queues an upload
 * request, inserts a database row, and adds the entry's id to a "^"-joined list stored with
 * updateBrisabexProductList. Returning from the detail screen finishes the host activity.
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
import android.widget.ListView;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.activities.VisitorDetailActivity;
import com.brisabex.iScanBex18.db.DbService;
import com.brisabex.iScanBex18.db.model.Action;
import com.brisabex.iScanBex18.db.model.Product;
import com.brisabex.iScanBex18.utilities.Const;
import com.brisabex.iScanBex18.utilities.TempDataHandler;
import com.brisabex.iScanBex18.views.cells.FollowUpCellAdapter;
import com.brisabex.iScanBex18.views.cells.base.SeparatedListAdapter;

import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class FollowUpFragment extends BaseFragment {


    private static final String TAG = "FollowUpFragment";
    /**
     * Filled only from intent extras in onCreate, and left null when the intent has no extras.
     */
    private String visitorName;
    private String visitorEmail;
    private String timestamp;
    private SeparatedListAdapter adapter;
    private String visitorId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            visitorName = extras.getString("Name");
            visitorEmail = extras.getString("Email");
            timestamp = extras.getString("timestamp");
            visitorId = extras.getString("visitorId");
            Log.e(TAG, visitorName);
            Log.e(TAG, visitorEmail);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BACKFROMDETAIL_CODE is the request code used for the detail screen below. Returning from there
        // closes this screen as well.
        if (requestCode == Const.BACKFROMDETAIL_CODE) {
            //From Detail
            Log.i(TAG, "onActivityResult: BACK FROM DETAIL");
            // Finishes the host activity so the user goes back past this screen as well.
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.followup_fragment, container, false);

        ListView listView = (ListView) view.findViewById(R.id.table);
        adapter = new SeparatedListAdapter(getActivity());


        // Looks up entries already saved for this visitor name and scan time. A null list is
        // treated as empty below.
        List<Action> actionList = DbService.getActionTimeOutList(getActivity(),visitorName,timestamp);
        List<Product> productList = DbService.getProductTimeOutList(getActivity(), visitorName, timestamp);

        // Names are joined with no separator. The resulting string is what the adapter receives as
        // the existing selection.
        StringBuilder existProduct = new StringBuilder();
           if (productList != null) {
               for (int i = 0; i < productList.size(); i++) {
                   existProduct.append(productList.get(i).name);
               }
           }
        Log.i(TAG, "Products: "+existProduct);

        StringBuilder existActions = new StringBuilder();
        if (actionList != null) {
            for (int i = 0; i < actionList.size(); i++) {
                existActions.append(actionList.get(i).name);

            }
        }
        Log.i(TAG, "Actions: "+existActions);

        // Section order matters: the Next button reads the product checklist from adapter 0 and
        // the action checklist from adapter 1.
        adapter.addSection("Product enquired:", new FollowUpCellAdapter(getActivity(), TempDataHandler.getInstance().getExhibitorProducts(),existProduct.toString()));
        adapter.addSection("Actions to be taken:",new FollowUpCellAdapter(getActivity(), TempDataHandler.getInstance().getExhibitorActions(),existActions.toString()));

        listView.setAdapter(adapter);

        Button nextBtn = (Button) view.findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userQR = TempDataHandler.getInstance().getDeviceId();
                // Each checklist maps an Integer index into getExhibitorProducts() to a Boolean
                // tick, and unticked entries are skipped. Keys that are not Integer, or a null
                // value, would fail the casts below.
                JSONObject checkList = ((FollowUpCellAdapter) adapter.getAdapter(0)).getCheckList();
                JSONArray products = TempDataHandler.getInstance().getExhibitorProducts();
                // Collects the ticked products. The variable is then reused at the action step to
                // hold the exhibitor action array.
                JSONArray actions = new JSONArray();

                StringBuilder productId = new StringBuilder();
                StringBuilder actionId = new StringBuilder();

                Set<Object> keys = checkList.keySet();

                for (Object key : keys){
                    Boolean checked = (Boolean) checkList.get(key);
                    if (checked){
                        JSONObject product = (JSONObject) products.get((Integer) key);
                        String p_id = (String) product.get("id");

                        actions.add(product);

                        // One queued request per ticked product.
                        JSONObject requestLater = new JSONObject();
                        requestLater.put("aproduct", p_id);
                        requestLater.put("visitorQR", visitorId);
                        requestLater.put("exhibitorQRCode", userQR);
                        requestLater.put("URL", "saveFavouriteProducts");

                        //add in temp db
                        TempDataHandler.getInstance().addUnpost(requestLater);

                        ContentValues productContentValues = new ContentValues();
                        productContentValues.put("id",p_id);
                        productContentValues.put("name",(String) product.get("name"));
                        productContentValues.put("visitorName",visitorName);
                        productContentValues.put("visitorEmail",visitorEmail);
                        // time holds the scan timestamp, which is the key getProductTimeOutList
                        // uses together with visitorName to find these rows again.
                        productContentValues.put("time",timestamp);

                        // Builds "^id1^id2"; the leading caret is stripped after both loops.
                        productId.append("^");
                        productId.append(p_id);

                        DbService.insertProduct(getActivity(), productContentValues);
                    }
                }


                checkList = ((FollowUpCellAdapter) adapter.getAdapter(1)).getCheckList();
                actions = TempDataHandler.getInstance().getExhibitorActions();
                JSONArray newActions = new JSONArray();
                keys = checkList.keySet();
                for (Object key : keys){
                    Boolean checked = (Boolean) checkList.get(key);
                    if (checked){
                        JSONObject action = (JSONObject) actions.get((Integer) key);
                        String a_id = (String) action.get("id");

                        newActions.add(action);

                        JSONObject requestLater = new JSONObject();
                        requestLater.put("Anaction", a_id);
                        requestLater.put("visitorQR", visitorId);
                        requestLater.put("exhibitorQRCode", userQR);
                        requestLater.put("URL", "saveFavouriteActions");

                        //add in temp db
                        TempDataHandler.getInstance().addUnpost(requestLater);

                        ContentValues actionContentValues = new ContentValues();
                        actionContentValues.put("id",a_id);
                        actionContentValues.put("name",(String) action.get("name"));
                        actionContentValues.put("visitorName", visitorName);
                        actionContentValues.put("visitorEmail", visitorEmail);
                        actionContentValues.put("time", timestamp);
                        actionId.append("^");
                        actionId.append(a_id);
                        DbService.insertAction(getActivity(), actionContentValues);
                    }
                }

                // Drops the leading caret, so "^3^7" becomes "3^7". An empty list stays empty.
                if (!actionId.toString().isEmpty()){
                    actionId = new StringBuilder(actionId.substring(1));
                }
                if (!productId.toString().isEmpty()){
                    productId = new StringBuilder(productId.substring(1));
                }

                // The product and action id lists are stored together with the scan timestamp.
                DbService.updateBrisabexProductList(getActivity(),productId.toString(),actionId.toString(), timestamp);

                Intent intent = new Intent(getActivity(), VisitorDetailActivity.class);
                intent.putExtra("Name", visitorName);
                intent.putExtra("Email", visitorEmail);


                // Falls back to the scan timestamp when no later time is found, so time2 is never
                // null or empty.
                String time2 = DbService.getLastTime(getActivity(),visitorName,timestamp);

                if (time2 == null || "".equals(time2)){
                    time2 = timestamp;
                }

                intent.putExtra("timestamp", timestamp);
                intent.putExtra("time2", time2);

                // BACKFROMDETAIL_CODE makes onActivityResult finish this screen when the detail
                // screen returns.
                startActivityForResult(intent, Const.BACKFROMDETAIL_CODE);

            }
        });

        return view;
    }

}
