/*
 * Keeps app data in one SharedPreferences file, named by an app string resource, and mirrors most
 * of it in memory: the device id, the product, exhibitor action and exhibitor product lists,
 * unposted records, and a Gson-backed visitor list. init must run once with a Context before
 * getInstance returns anything but null. The private constructor reads the device id and the typed
 * action list through loadFromCache, then fills each JSON list through its getter. Each getter
 * loads its list from preferences only while the field is null and reuses it afterwards, while
 * setters and adders write the whole list back as JSON.
 */
package com.brisabex.iScanBex18.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.db.model.Action;
import com.brisabex.iScanBex18.db.model.Visitor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Data handler for temporary storages
 * <h2>Includes:</h2>
 * <ul>
 *     <li>Store device id, products, exhibitor actions and unposted data</li>
 *     <li>Get product from code</li>
 * </ul>
 */
public class TempDataHandler {

    private final static String TAG = "TempDataHandler";

    /**
     * The single shared instance, created by init and null until then.
     */
    private static TempDataHandler sInstance;

    public static final int USER_VISITOR        = 1;        // Register as Visitor
    public static final int USER_EXHIBITOR      = 2;        // Register as Exhibitor

    // Field for Visitor
    public static final String FIELD_VISITOR_NAME = "Name";
    /**
     * These and the name key above are keys inside visitor JSON records; HistoryCellAdapter reads
     * the name and company through them.
     */
    public static final String FIELD_VISITOR_EMAIL = "Email";
    public static final String FIELD_VISITOR_PHONE = "phone";
    public static final String FIELD_VISITOR_REGISTER_ID = "RegisterID";
    public static final String FIELD_VISITOR_COMPANY = "Company";
    public static final String FIELD_VISITOR_JOB_TITLE = "Jobtitle";
    public static final String FIELD_VISITOR_COUNTRY = "Country";
    public static final String FIELD_TIMESTAMP = "timestamp";

    // Key for SharedPreference
    private static final String KEY_PRODUCT_LIST = "brisabexProductList";
    private static final String KEY_EXHIBITOR_ACTIONS = "brisabexExhibitorActionsName";
    private static final String KEY_EXHIBITOR_PRODUCTS = "brisabexExhibitorProductsName";
    private static final String KEY_DEVICE_ID = "deviceId";

    private static final String KEY_USER_TYPE = "brisabexUserTypeName";
    private static final String KEY_MANUAL = "brisabexManualName";
    private static final String KEY_SPLASH = "brisabexSplashName";
    private static final String KEY_UNPOST = "brisabexUnpostName";
    private static final String KEY_VISITOR_LIST = "brisabexVisitorList";

    /**
     * An empty value means the id has not been read yet or was cleared, and getDeviceId then reads
     * preferences again.
     */
    private String deviceId = "";

    private SharedPreferences pref;
    /**
     * One editor is created in the constructor and reused by every write.
     */
    private SharedPreferences.Editor editor;


    /**
     * A null list means it is not loaded yet: the matching getter then parses it from preferences,
     * or starts an empty array when nothing is stored.
     */
    private JSONArray productList;
    private JSONArray exhibitorActionList;
    private JSONArray exhibitorProductList;
    private JSONArray unpostList;
    /**
     * The typed copy of the stored exhibitor actions, filled only by loadFromCache and reset by
     * clearStoreData.
     */
    private ArrayList<Action> actionList;

    private TempDataHandler(Context c) {
        // pref must be set before loadFromCache and the getters below, which all read from it.
        pref = c.getSharedPreferences(c.getString(R.string.appPrefName), Context.MODE_PRIVATE);
        editor = pref.edit();


        // The list fields are still null here, so each getter call below reads its list from
        // preferences.
        loadFromCache();

        getProductList();       // Load product list from Shared Preference
        getExhibitorActions();  // Load exhibitor actions from Shared Preference
        getExhibitorProducts();
        getUnpostList();
    }

    /**
     * Later calls are ignored, so the first Context given decides which preferences file is used.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new TempDataHandler(context);
        }
    }

    /**
     * Clear all data.
     */
    public void clearStoreData() {
        // apply writes asynchronously, and the in-memory fields are reset right away without
        // waiting for it.
        editor.clear();
        editor.apply();

        // reinitialize all variables
        deviceId = "";
        // Empty arrays rather than null keep the getters from reloading from preferences and keep
        // addUnpost able to append after a clear.
        actionList = new ArrayList<>();
        productList = new JSONArray();
        exhibitorActionList = new JSONArray();
        exhibitorProductList = new JSONArray();
        unpostList = new JSONArray();
    }

    public static TempDataHandler getInstance() {
        return sInstance;
    }

    public String getDeviceId() {
        // Preferences are read only while the cached value is empty, for example after
        // clearStoreData; a stored empty string is read again on each call.
        if (deviceId.isEmpty()) {
            deviceId = pref.getString(KEY_DEVICE_ID, "");
        }
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        editor.putString(KEY_DEVICE_ID, deviceId);

        editor.apply();
        // The memory copy is set right after queuing the write, so getDeviceId returns the new
        // value at once.
        this.deviceId = deviceId;
    }

    /**
     * Get the Product list from Shared Preference
     * @return Product list in a JSON Array
     */
    public JSONArray getProductList()
    {
        if (productList == null) {
            // If the stored text fails to parse, the error is printed and the field stays null, so
            // the next call tries to parse it again.
            String jsonStr = pref.getString(KEY_PRODUCT_LIST, null);
            if (jsonStr != null) {
                JSONParser parser = new JSONParser();
                try {
                    Object responseObject = parser.parse(jsonStr);
                    productList = (JSONArray) responseObject;

                    Log.i("",productList.toJSONString());

                } catch (ParseException e) {
                    System.out.print("VideoHandler: getVideoList: Error parsing data: " + e.toString());
                }
            }
            else
                productList = new JSONArray();
        }

        return productList;
    }

    /**
     * Find product by product code in Shared Preference
     * @param code product code
     * @return Product in JSON Object
     */
    public JSONObject getProductByCode(String code)
    {
        Log.e("","getProductByCode: "+code);

        // A linear scan of the cached products, which the constructor loads before any lookup.
        for (Object obj : productList){
            JSONObject product = (JSONObject) obj;
            // Matching is by substring, so code "12" also finds a product with id "A123"; the
            // first match in list order is returned, or null when no id contains the code.
            if (((String)product.get("id")). contains(code)) {
                return product;
            }
        }
        Log.e("","getProductByCode: null");
        return null;
    }

    /**
     * Set Exhibitor Actions
     * @param list Exhibitor Actions in JsonArray
     */
    public void setExhibitorActions(JSONArray list)
    {
        // Replaces the cached list and stores it with commit, which writes synchronously; the
        // typed actionList is not rebuilt here, because only loadFromCache fills it.
        exhibitorActionList = list;
        editor.putString(KEY_EXHIBITOR_ACTIONS, exhibitorActionList.toJSONString());
        editor.commit();
    }

    /**
     * Get Exhibitor Actions
     * @return Exhibitor Actions in JSON Array
     */
    public final JSONArray getExhibitorActions() {
        if (exhibitorActionList == null) {
            String jsonStr = pref.getString(KEY_EXHIBITOR_ACTIONS, null);
            if (jsonStr != null) {
                JSONParser parser = new JSONParser();
                try {
                    Object responseObject = parser.parse(jsonStr);
                    exhibitorActionList = (JSONArray) responseObject;
                } catch (ParseException e) {
                    System.out.println("VideoHandler: getVideoList: Error parsing data: " + e.toString());
                }
            }
            else
                exhibitorActionList = new JSONArray();
        }

        return exhibitorActionList;
    }

    /**
     * Saved Exhibitor Actions
     * @return Saved Exhibitor Actions in a list
     */
    public ArrayList<Action> getActionList()
    {
        // This is null when loadFromCache found no stored actions.
        return actionList;
    }

    public void setExhibitorProducts(JSONArray list)
    {
        // Follows the same storage pattern as setExhibitorActions, under its own key.
        exhibitorProductList = list;
        editor.putString(KEY_EXHIBITOR_PRODUCTS, exhibitorProductList.toJSONString());
        editor.commit();
    }

    public final JSONArray getExhibitorProducts() {
        if (exhibitorProductList == null) {
            String jsonStr = pref.getString(KEY_EXHIBITOR_PRODUCTS, null);
            if (jsonStr != null) {
                JSONParser parser = new JSONParser();
                try {
                    Object responseObject = parser.parse(jsonStr);
                    exhibitorProductList = (JSONArray) responseObject;
                } catch (ParseException e) {
                    System.out.print("VideoHandler: getVideoList: Error parsing data: " + e.toString());
                }
            }
            else
                exhibitorProductList = new JSONArray();
        }

        return exhibitorProductList;
    }

    public JSONArray getUnpostList()
    {
        if (unpostList == null) {
            String jsonStr = pref.getString(KEY_UNPOST, null);
            if (jsonStr != null) {
                JSONParser parser = new JSONParser();
                try {
                    Object responseObject = parser.parse(jsonStr);
                    unpostList = (JSONArray) responseObject;

                } catch (ParseException e) {
                    System.out.print("VideoHandler: getVideoList: Error parsing data: " + e.toString());
                }
            }
            else
                unpostList = new JSONArray();
        }
        Log.i("","getUnpostList: "+unpostList);
        return unpostList;
    }

    public void addUnpost(JSONObject o)
    {
        // Appends to the cached list and rewrites the whole array, so each call stores every
        // pending record again.
        unpostList.add(o);
        editor.putString(KEY_UNPOST,unpostList.toJSONString());
        editor.apply();
    }

    /**
     * Appends the visitor to the list kept in preferences as JSON, read back with Gson.
     */
    public void addVisitor(Visitor v) {
        // Visitors are not cached in memory: each call reads the stored list, appends to it, and
        // writes all of it back.
        Gson gson = new Gson();
        Type visitorsType = new TypeToken<ArrayList<Visitor>>() {}.getType();
        ArrayList<Visitor> visitors = gson.fromJson(pref.getString(KEY_VISITOR_LIST, null), visitorsType);
        // When nothing is stored, Gson yields no list, so a new one is started.
        if (visitors == null) {
            visitors = new ArrayList<>();
        }
        visitors.add(v);
        editor.putString(KEY_VISITOR_LIST, gson.toJson(visitors));
        editor.apply();
    }

    public void loadFromCache() {
        // Overwrites the cached device id and action list with what preferences hold now.
        deviceId = pref.getString(KEY_DEVICE_ID, "");

        // Exhibitor actions
        String jsonStr = pref.getString(KEY_EXHIBITOR_ACTIONS, null);
        Gson gson = new Gson();
        Type actionsType = new TypeToken<ArrayList<Action>>() {}.getType();
        // Parses the same JSON text that setExhibitorActions stores, this time as typed Action
        // objects.
        actionList = gson.fromJson(jsonStr, actionsType);
    }
}
