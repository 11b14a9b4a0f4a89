/*
 * Stores and reads visitor scans, their products and actions, and brisabexProductList entries in
 * the SQLite database that DbHelper opens. Each static method opens its own connection with
 * DbHelper.openDatabase, runs one query or statement, then closes the cursor and connection
 * through DbHelper.closeCursorAndDB or db.close, so no connection stays open between calls. The
 * static methods are synchronized on the class, so they run one at a time. Products and actions
 * are linked to a scan by visitor name, email and a time value. The time lookups first find a
 * visitor's latest earlier timestamp in brisabexVisitorList, then fetch the product or action rows
 * stored with that time.
 */
package com.brisabex.iScanBex18.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brisabex.iScanBex18.db.model.Action;
import com.brisabex.iScanBex18.db.model.Product;
import com.brisabex.iScanBex18.db.model.Visitor;
import com.brisabex.iScanBex18.db.model.brisabexProductList;

import java.util.ArrayList;
import java.util.List;

public class DbService {
    /**
     * Column keys used only by addVisitor to build its ContentValues, so they must match the
     * brisabexVisitorList schema; the raw SQL elsewhere in this class spells column names out as
     * literals instead.
     */
    private static final String COLUMN_VISITOR_ID = "id";
    private static final String COLUMN_VISITOR_NAME = "Name";
    private static final String COLUMN_VISITOR_EMAIL = "Email";
    private static final String COLUMN_VISITOR_COMPANY = "Company";
    private static final String COLUMN_VISITOR_JOB_TITLE = "Jobtitle";
    private static final String COLUMN_VISITOR_COUNTRY = "Country";
    private static final String COLUMN_VISITOR_REGISTER_ID = "RegisterID";
    private static final String COLUMN_VISITOR_PHONE = "phone";
    private static final String COLUMN_VISITOR_TIMESTAMP = "timestamp";
    private static final String COLUMN_VISITOR_SEND = "Send";

    /**
     * Table names passed to the insert, delete and query helpers; the raw SQL strings name the
     * same tables directly, so renaming a table means changing both.
     */
    private static final String TABLE_VISITORS = "brisabexVisitorList";
    private static final String TABLE_PRODUCTS = "products";
    private static final String TABLE_ACTIONS = "actions";
    private static final String TABLE_BRISABEX_PRODUCT_LIST = "brisabexProductList";

    /**
     * Connection opened once by the constructor and used only by the instance deleteAllProducts,
     * which closes it; it is null when DbHelper could not copy the bundled database.
     */
    private SQLiteDatabase mDb;

    /**
     * Opens the connection right away, so creating an instance copies the bundled database into
     * place if that has not happened yet.
     */
    public DbService(Context ctx) {
        mDb = DbHelper.openDatabase(ctx);
    }

    /**
     * 把参数转成绑定用的字符串，null 按 "null" 处理
     */
    private static String[] toArgs(String... values) {
        // Example: toArgs("Ann", null) gives {"Ann", "null"}, so a null argument binds the
        // four-character text and matches only rows holding that text, never SQL NULL.
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * The caller's ContentValues keys must be products columns. If the database cannot be opened,
     * nothing is written and no error reaches the caller.
     */
    public static synchronized void insertProduct(Context context, ContentValues values) {
        final SQLiteDatabase db = DbHelper.openDatabase(context);
        if (db != null) {
            db.insert(TABLE_PRODUCTS, null, values);
            DbHelper.closeCursorAndDB(null, db);
        }

    }

    /**
     * The shared connection is closed after the delete, so this works once per instance; later
     * calls on the same object would use a closed connection.
     */
    public synchronized void deleteAllProducts() {
        if (mDb != null) {
            mDb.delete(TABLE_PRODUCTS, null, null);
            DbHelper.closeCursorAndDB(null, mDb);
        }
    }

    /**
     * Opens a fresh connection on each call, so unlike the instance version it can be called any
     * number of times.
     */
    public static synchronized void deleteAllProducts(Context context) {
        SQLiteDatabase db = DbHelper.openDatabase(context);
        if (db != null) {
            db.delete(TABLE_PRODUCTS, null, null);
            DbHelper.closeCursorAndDB(null, db);
        }
    }

    /**
     * 获取该访客上一个扫描时间的产品列表，没有则返回 null
     */
    public static synchronized List<Product> getProductTimeOutList(Context context, String visitorName, String time) {
        List<Product> productList = new ArrayList<Product>();
        String lasttime = "";
        SQLiteDatabase db = DbHelper.openDatabase(context);

        // The strict < leaves out the scan at the given time itself, so the result is the
        // visitor's previous scan. Example: with stored timestamps t1 < t2 < t3 and time t3, the
        // result is t2.
        String sql = "select max(timestamp) from brisabexVisitorList where Name=?  and timestamp <?";
        if (db != null) {
            Cursor cursor = db.rawQuery(sql, toArgs(visitorName, time));
            // An aggregate query without GROUP BY always returns one row, so the count is 1 even
            // with no match; the no-earlier-scan case is caught by the null check below instead.
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    lasttime = cursor.getString(0);
                }
                cursor.close();
                System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u04b2\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\u48fa" + lasttime);
                // max() gives NULL when there is no earlier scan.
                if (lasttime == null || "".equals(lasttime)) {
                    DbHelper.closeCursorAndDB(null, db);
                    return null;
                }

                // Rows are matched on time alone, not on visitorName, so products of any visitor
                // saved with that same time are included.
                Cursor cursor1 = db.rawQuery("select * from  products where  time= ?", toArgs(lasttime));
                if (cursor1.moveToFirst()) {
                    // The count is read once before the loop, and moveToNext advances one row on
                    // each pass; the moveToFirst guard skips the loop when no rows match.
                    for (int a = 0, length = cursor1.getCount(); a < length; a++) {
                        Product product = new Product();
                        product._id = cursor1.getInt(cursor1.getColumnIndex("_id"));
                        product.id = cursor1.getString(cursor1.getColumnIndex("id"));
                        product.name = cursor1.getString(cursor1.getColumnIndex("name"));
                        product.visitorName = cursor1.getString(cursor1.getColumnIndex("visitorName"));
                        product.visitorEmail = cursor1.getString(cursor1.getColumnIndex("visitorEmail"));
                        productList.add(product);
                        cursor1.moveToNext();
                    }
                }
                DbHelper.closeCursorAndDB(cursor1, db);
                // An earlier scan with no products gives an empty list. Null means the database
                // could not be opened or there was no earlier scan, so callers must handle both
                // results.
                return productList;
            }

        }
        return null;
    }

    /**
     * Returns the products saved for this visitor name at exactly this time, as an empty list when
     * none match.
     */
    public static synchronized List<Product> getProductTimeThisList(Context context, String visitorName, String time) {
        String sql;
        List<Product> productList = new ArrayList<Product>();
        SQLiteDatabase db = DbHelper.openDatabase(context);
        sql = "select * from products where visitorName=?  and time=?";
        Cursor cursor = db.rawQuery(sql, toArgs(visitorName, time));
        if (cursor.moveToFirst()) {
            for (int a = 0, length = cursor.getCount(); a < length; a++) {
                Product product = new Product();
                product._id = cursor.getInt(cursor.getColumnIndex("_id"));
                product.id = cursor.getString(cursor.getColumnIndex("id"));
                product.name = cursor.getString(cursor.getColumnIndex("name"));
                product.visitorName = cursor.getString(cursor.getColumnIndex("visitorName"));
                product.visitorEmail = cursor.getString(cursor.getColumnIndex("visitorEmail"));
                productList.add(product);
                cursor.moveToNext();
            }
        }
        DbHelper.closeCursorAndDB(cursor, db);
        return productList;
    }

    /**
     * The caller supplies the action columns as ContentValues; the insert result is not returned.
     */
    public static synchronized void insertAction(Context context, ContentValues values) {
        SQLiteDatabase db = DbHelper.openDatabase(context);
        db.insert(TABLE_ACTIONS, null, values);
        DbHelper.closeCursorAndDB(null, db);
    }

    /**
     * Removes every row of the actions table, whatever visitor or time it belongs to.
     */
    public static synchronized void deleteAction(Context context) {
        SQLiteDatabase db = DbHelper.openDatabase(context);

        db.delete(TABLE_ACTIONS, null, null);
        DbHelper.closeCursorAndDB(null, db);

    }

    /**
     * Loads all actions regardless of visitor or time, using only the five columns named in the
     * projection, in the order the database returns them.
     */
    public static synchronized List<Action> getActionList(Context context) {
        List<Action> list = new ArrayList<Action>();
        SQLiteDatabase db = DbHelper.openDatabase(context);
        Cursor cursor = db.query(TABLE_ACTIONS, new String[]{"_id", "id", "name", "visitorName", "visitorEmail"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            for (int a = 0, length = cursor.getCount(); a < length; a++) {
                Action action = new Action();
                action._id = cursor.getInt(cursor.getColumnIndex("_id"));
                action.id = cursor.getString(cursor.getColumnIndex("id"));
                action.name = cursor.getString(cursor.getColumnIndex("name"));
                action.visitorName = cursor.getString(cursor.getColumnIndex("visitorName"));
                action.visitorEmail = cursor.getString(cursor.getColumnIndex("visitorEmail"));
                list.add(action);
                cursor.moveToNext();
            }
        }
        DbHelper.closeCursorAndDB(cursor, db);
        return list;
    }

    /**
     * Same lookup as getProductTimeThisList but against actions: the rows for this visitor name at
     * exactly this time.
     */
    public static synchronized List<Action> getActionTimeThisList(Context context, String visitorName, String time) {
        String sql;
        List<Action> actionList = new ArrayList<Action>();
        SQLiteDatabase db = DbHelper.openDatabase(context);

        sql = "select * from actions where visitorName=?  and time=?";
        Cursor cursor = db.rawQuery(sql, toArgs(visitorName, time));
        if (cursor.moveToFirst()) {
            for (int a = 0, length = cursor.getCount(); a < length; a++) {
                Action action = new Action();
                action._id = cursor.getInt(cursor.getColumnIndex("_id"));
                action.id = cursor.getString(cursor.getColumnIndex("id"));
                action.name = cursor.getString(cursor.getColumnIndex("name"));
                action.visitorName = cursor.getString(cursor.getColumnIndex("visitorName"));
                action.visitorEmail = cursor.getString(cursor.getColumnIndex("visitorEmail"));
                actionList.add(action);
                cursor.moveToNext();
            }
        }
        DbHelper.closeCursorAndDB(cursor, db);
        return actionList;
    }

    /**
     * Returns the visitor's latest timestamp strictly before the given time. With no earlier scan,
     * max() yields NULL, so the result is null rather than the empty string it starts as.
     */
    public static synchronized String getLastTime(Context context, String visitorName, String time) {
        String sql;
        SQLiteDatabase db = DbHelper.openDatabase(context);
        //从数据库中查询上一个时间，且上一个时间不包含当前时间
        sql = "select max(timestamp) from brisabexVisitorList where Name=?  and timestamp<?";
        Cursor cursor = db.rawQuery(sql, toArgs(visitorName, time));
        String lasttime = "";
        // The aggregate row is always present, so the moveToFirst check does not itself signal a
        // missing earlier scan.
        if (cursor.moveToFirst())
            lasttime = cursor.getString(0);
        DbHelper.closeCursorAndDB(cursor, db);
        return lasttime;
    }

    /**
     * 获取该访客上一个扫描时间的actions列表，没有则返回 null
     */
    public static synchronized List<Action> getActionTimeOutList(Context context, String visitorName, String time) {
        List<Action> actionList = new ArrayList<Action>();
        String lasttime = "";
        SQLiteDatabase db = DbHelper.openDatabase(context);

        //从数据库中查询上一个时间，且上一个时间不包含当前时间
        String sql = "select max(timestamp) from brisabexVisitorList where Name=?  and timestamp<?";
        Cursor cursor = db.rawQuery(sql, toArgs(visitorName, time));
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                lasttime = cursor.getString(0);
            }
            cursor.close();
            System.out.println(time + "\ufffd\ufffd\ufffd\ufffd\ufffd\u04b2\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\u48fa" + lasttime);
            // max() gives NULL when there is no earlier scan.
            if (lasttime == null || "".equals(lasttime)) {
                DbHelper.closeCursorAndDB(null, db);
                return null;
            }

            // The previous timestamp found above is bound as the time value, tying actions to a
            // scan through that shared time.
            Cursor cursor1 = db.rawQuery("select * from  actions where  time= ?", toArgs(lasttime));
            if (cursor1.moveToFirst()) {
                for (int a = 0, length = cursor1.getCount(); a < length; a++) {
                    Action action = new Action();
                    action._id = cursor1.getInt(cursor1.getColumnIndex("_id"));
                    action.id = cursor1.getString(cursor1.getColumnIndex("id"));
                    action.name = cursor1.getString(cursor1.getColumnIndex("name"));
                    action.visitorName = cursor1.getString(cursor1.getColumnIndex("visitorName"));
                    action.visitorEmail = cursor1.getString(cursor1.getColumnIndex("visitorEmail"));
                    actionList.add(action);
                    cursor1.moveToNext();
                }
            }
            DbHelper.closeCursorAndDB(cursor1, db);
            return actionList;
        }

        return null;
    }


    /**
     * Inserts whatever ContentValues the caller built, so unlike addVisitor the Send column is set
     * only if the caller supplies it.
     */
    public static synchronized void insertUser(Context context, ContentValues values) {
        SQLiteDatabase db = DbHelper.openDatabase(context);
        db.insert(TABLE_VISITORS, null, values);
        DbHelper.closeCursorAndDB(null, db);
    }

    /**
     * Send is stored as the text "false" so that the new scan is returned by SendUserListRepeat
     * until updateSendBrisabexProductList sets it to 'true'. If the database cannot be opened, the
     * visitor is not saved.
     */
    public static synchronized void addVisitor(Context context, Visitor visitor) {
        ContentValues visitorContent = new ContentValues();
        visitorContent.put(COLUMN_VISITOR_ID, visitor.getId());
        visitorContent.put(COLUMN_VISITOR_NAME, visitor.getName());
        visitorContent.put(COLUMN_VISITOR_EMAIL, visitor.getEmail());
        visitorContent.put(COLUMN_VISITOR_COMPANY, visitor.getCompany());
        visitorContent.put(COLUMN_VISITOR_COUNTRY, visitor.getCountry());
        visitorContent.put(COLUMN_VISITOR_JOB_TITLE, visitor.getJobtitle());
        visitorContent.put(COLUMN_VISITOR_REGISTER_ID, visitor.getRegisterID());
        visitorContent.put(COLUMN_VISITOR_PHONE, visitor.getPhone());
        visitorContent.put(COLUMN_VISITOR_TIMESTAMP, visitor.getTimestamp());
        visitorContent.put(COLUMN_VISITOR_SEND, "false");
        SQLiteDatabase db = DbHelper.openDatabase(context);
        if (db != null) {
            db.insert(TABLE_VISITORS, null, visitorContent);
            db.close();
        }
    }

    /**
     * Clears the whole visitor table without touching products or actions.
     */
    public static synchronized void deleteUser(Context context) {
        SQLiteDatabase db = DbHelper.openDatabase(context);
        db.delete(TABLE_VISITORS, null, null);
        DbHelper.closeCursorAndDB(null, db);
    }

    /**
     * Three separate statements with no enclosing transaction, so each delete commits on its own:
     * the visitor rows go first, then that visitor's actions, then products. Rows must match both
     * name and email.
     */
    public static synchronized void DeleteUser(Context context, String Name, String Email) {
        String sql1 = "";
        SQLiteDatabase db = DbHelper.openDatabase(context);
        sql1 = "DELETE FROM brisabexVisitorList WHERE Name = ?  and Email=?; ";
        db.execSQL(sql1, toArgs(Name, Email));
        sql1 = "DELETE FROM actions WHERE visitorName = ?  and visitorEmail=?; ";
        db.execSQL(sql1, toArgs(Name, Email));
        sql1 = "DELETE FROM products WHERE visitorName = ?  and visitorEmail=?; ";
        db.execSQL(sql1, toArgs(Name, Email));
        DbHelper.closeCursorAndDB(null, db);
    }

    /**
     * Removes every brisabexProductList row with this Name, whatever its other columns hold.
     */
    public static synchronized void deleteBrisabexProductList(Context context, String Name) {
        String sql1 = "";
        SQLiteDatabase db = DbHelper.openDatabase(context);
        sql1 = "DELETE FROM brisabexProductList WHERE Name = ?; ";
        db.execSQL(sql1, toArgs(Name));
        DbHelper.closeCursorAndDB(null, db);
    }

    /**
     * Writes to brisabexVisitorList. Rows are matched on timestamp alone, so every row sharing that
     * timestamp is updated.
     */
    public static synchronized void updateBrisabexProductList(Context context, String product, String action, String timestamp) {
        String sql1 = "";
        SQLiteDatabase db = DbHelper.openDatabase(context);
        sql1 = "UPDATE brisabexVisitorList SET products = ?,actions=? WHERE timestamp = ?";

        // Bound values fill the placeholders in order: products, then actions, then the timestamp
        // used as the match key.
        db.execSQL(sql1, toArgs(product, action, timestamp));
        DbHelper.closeCursorAndDB(null, db);
    }

    /**
     * Marks every scan with this timestamp as sent, which drops it from SendUserListRepeat; there
     * is no name or email filter.
     */
    public static synchronized void updateSendBrisabexProductList(Context context, String timestamp) {
        String sql1 = "";
        SQLiteDatabase db = DbHelper.openDatabase(context);
        sql1 = "UPDATE brisabexVisitorList SET Send = 'true' WHERE timestamp = ?";

        db.execSQL(sql1, toArgs(timestamp));
        DbHelper.closeCursorAndDB(null, db);
    }

    /**
     * With isSend true only the remark changes. With false, Send is also reset to 'false' so the
     * edited scan is queued again. The lower-case column name reaches the same column, because
     * SQLite column names are case-insensitive.
     */
    public static synchronized void UpdateUser(Context context, String remark, String Name, String Email, String timestamp, boolean isSend) {
        String sql1 = "";
        SQLiteDatabase db = DbHelper.openDatabase(context);
        System.out.println("remark:" + remark);
        if (isSend) {
            sql1 = "UPDATE brisabexVisitorList SET remark = ? WHERE Name = ? and timestamp=? and Email=?";
        } else {
            sql1 = "UPDATE brisabexVisitorList SET remark = ?,send = 'false' WHERE Name = ? and timestamp=? and Email=?";
        }
        // Placeholder order is remark, Name, timestamp, Email, so Email is bound last even though
        // it comes before timestamp in the parameter list.
        db.execSQL(sql1, toArgs(remark, Name, timestamp, Email));
        DbHelper.closeCursorAndDB(null, db);
    }

    /**
     * Only the first matching row is read. With no match, the returned Visitor is a new object
     * with its default field values, not null.
     */
    public static synchronized Visitor getVisitorByNameAndTime(Context context, String Name, String time) {
        Visitor visitor = new Visitor();
        SQLiteDatabase db = DbHelper.openDatabase(context);

        Cursor c = db.rawQuery("select * from brisabexVisitorList where Name=? and timestamp=?;", toArgs(Name, time));
        if (c.moveToFirst()) {
            visitor._id = c.getInt(c.getColumnIndex("_id"));
            visitor.id = c.getString(c.getColumnIndex("id"));
            visitor.Name = c.getString(c.getColumnIndex("Name"));
            visitor.Email = c.getString(c.getColumnIndex("Email"));
            visitor.Company = c.getString(c.getColumnIndex("Company"));
            visitor.Country = c.getString(c.getColumnIndex("Country"));
            visitor.Jobtitle = c.getString(c.getColumnIndex("Jobtitle"));
            visitor.actions = c.getString(c.getColumnIndex("actions"));
            visitor.products = c.getString(c.getColumnIndex("products"));
            visitor.timestamp = c.getString(c.getColumnIndex("timestamp"));
            visitor.remark = c.getString(c.getColumnIndex("remark"));
            visitor.Send = c.getString(c.getColumnIndex("Send"));
            visitor.phone = c.getString(c.getColumnIndex("phone"));
            visitor.RegisterID = c.getString(c.getColumnIndex("RegisterID"));

            c.moveToNext();
        }
        DbHelper.closeCursorAndDB(c, db);
        return visitor;
    }

    /**
     * True when at least one scan has this exact name and email pair; the cursor's row count
     * decides the result.
     */
    public static synchronized boolean isVisitorExist(Context context, String Name, String Email) {
        SQLiteDatabase db = DbHelper.openDatabase(context);
        Cursor c = db.rawQuery("select * from brisabexVisitorList where Name=? and Email=?;", toArgs(Name, Email));
        if (c.getCount() > 0) {
            DbHelper.closeCursorAndDB(c, db);
            return true;
        } else {
            DbHelper.closeCursorAndDB(c, db);
            return false;
        }
    }

    /**
     * True when at least one brisabexProductList row has this Name.
     */
    public static synchronized boolean iscorpitProductListNameList(Context context, String Name) {
        SQLiteDatabase db = DbHelper.openDatabase(context);
        Cursor c = db.rawQuery("select * from brisabexProductList where Name=?;", toArgs(Name));
        if (c.getCount() > 0) {
            DbHelper.closeCursorAndDB(c, db);
            return true;
        } else {
            DbHelper.closeCursorAndDB(c, db);
            return false;
        }
    }

    /**
     * 查找出来根据名字进行去重，只保留最后扫到的用户信息
     */
    public static synchronized List<Visitor> getUserListRepeat(Context context) {
        List<Visitor> list = new ArrayList<Visitor>();
        SQLiteDatabase db = DbHelper.openDatabase(context);
        // Max(_id) per Name keeps only the most recently inserted row of each name. Example: Ann
        // stored with _id 3 and 7 gives just row 7. Grouping is by Name alone, so two visitors who
        // share a name but not an email collapse into one entry.
        String sql = "Select * From brisabexVisitorList Where _id In (Select Max(_id) From brisabexVisitorList Group By Name)";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            for (int a = 0, length = cursor.getCount(); a < length; a++) {
                Visitor user = new Visitor();
                user._id = cursor.getInt(cursor.getColumnIndex("_id"));
                user.id = cursor.getString(cursor.getColumnIndex("id"));
                user.Name = cursor.getString(cursor.getColumnIndex("Name"));
                user.Email = cursor.getString(cursor.getColumnIndex("Email"));
                user.Company = cursor.getString(cursor.getColumnIndex("Company"));
                user.Country = cursor.getString(cursor.getColumnIndex("Country"));
                user.Jobtitle = cursor.getString(cursor.getColumnIndex("Jobtitle"));
                user.actions = cursor.getString(cursor.getColumnIndex("actions"));
                user.products = cursor.getString(cursor.getColumnIndex("products"));
                user.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
                user.remark = cursor.getString(cursor.getColumnIndex("remark"));
                user.Send = cursor.getString(cursor.getColumnIndex("Send"));
                user.phone = cursor.getString(cursor.getColumnIndex("phone"));
                user.RegisterID = cursor.getString(cursor.getColumnIndex("RegisterID"));
                list.add(user);
                cursor.moveToNext();
            }
        }
        DbHelper.closeCursorAndDB(cursor, db);
        return list;
    }

    /**
     * Every row whose Send is the text 'false', with no deduplication. Rows with Send 'true' or
     * NULL are left out.
     */
    public static synchronized List<Visitor> SendUserListRepeat(Context context) {
        List<Visitor> list = new ArrayList<Visitor>();
        SQLiteDatabase db = DbHelper.openDatabase(context);
        String sql = "select * from brisabexVisitorList where send = 'false';";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            for (int a = 0, length = cursor.getCount(); a < length; a++) {
                Visitor user = new Visitor();
                user._id = cursor.getInt(cursor.getColumnIndex("_id"));
                user.id = cursor.getString(cursor.getColumnIndex("id"));
                user.Name = cursor.getString(cursor.getColumnIndex("Name"));
                user.Email = cursor.getString(cursor.getColumnIndex("Email"));
                user.Company = cursor.getString(cursor.getColumnIndex("Company"));
                user.Country = cursor.getString(cursor.getColumnIndex("Country"));
                user.Jobtitle = cursor.getString(cursor.getColumnIndex("Jobtitle"));
                user.actions = cursor.getString(cursor.getColumnIndex("actions"));
                user.products = cursor.getString(cursor.getColumnIndex("products"));
                user.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
                user.remark = cursor.getString(cursor.getColumnIndex("remark"));
                user.Send = cursor.getString(cursor.getColumnIndex("Send"));
                user.phone = cursor.getString(cursor.getColumnIndex("phone"));
                user.RegisterID = cursor.getString(cursor.getColumnIndex("RegisterID"));
                list.add(user);
                cursor.moveToNext();
            }
        }
        DbHelper.closeCursorAndDB(cursor, db);

        return list;
    }

    /**
     * 查找出来根据名字进行去重，只保留最后扫到的产品信息
     */
    public static synchronized List<brisabexProductList> getcorpitProductListListRepeat(Context context) {
        List<brisabexProductList> list = new ArrayList<brisabexProductList>();
        SQLiteDatabase db = DbHelper.openDatabase(context);
        // Same latest-row-per-Name selection as getUserListRepeat, applied to brisabexProductList.
        String sql = "Select * From brisabexProductList Where _id In (Select Max(_id) From brisabexProductList Group By Name)";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            for (int a = 0, length = cursor.getCount(); a < length; a++) {
                brisabexProductList user = new brisabexProductList();
                user._id = cursor.getInt(cursor.getColumnIndex("_id"));
                user.id = cursor.getString(cursor.getColumnIndex("id"));
                user.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
                user.Name = cursor.getString(cursor.getColumnIndex("Name"));
                user.Booth = cursor.getString(cursor.getColumnIndex("Booth"));
                user.Company = cursor.getString(cursor.getColumnIndex("Company"));
                user.Website = cursor.getString(cursor.getColumnIndex("Website"));
                user.Contact = cursor.getString(cursor.getColumnIndex("Contact"));
                list.add(user);
                cursor.moveToNext();
            }
        }
        DbHelper.closeCursorAndDB(cursor, db);
        return list;
    }

    /**
     * The caller's ContentValues keys must be brisabexProductList columns.
     */
    public static synchronized void insertcorpitProductList(Context context, ContentValues values) {
        SQLiteDatabase db = DbHelper.openDatabase(context);
        db.insert(TABLE_BRISABEX_PRODUCT_LIST, null, values);
        DbHelper.closeCursorAndDB(null, db);
    }

    /**
     * Clears every brisabexProductList row, unlike the overload that deletes by Name.
     */
    public static synchronized void deleteBrisabexProductList(Context context) {
        SQLiteDatabase db = DbHelper.openDatabase(context);
        db.delete(TABLE_BRISABEX_PRODUCT_LIST, null, null);
        DbHelper.closeCursorAndDB(null, db);
    }

    /**
     * Only the exact text "true" adds the Send filter; any other value, "false" and null included,
     * counts every row of the table. Example: isSend "false" returns the total row count, not the
     * unsent count.
     */
    public static synchronized String getDateSendCount(Context context, String tableName, String isSend) {
        String sql = "";
        if (("true".equals(isSend))) {
            sql = "select count(*) from " + tableName + " where Send='" + isSend + "';";
        } else {
            sql = "select count(*) from " + tableName + ";";
        }
        SQLiteDatabase db = DbHelper.openDatabase(context);
        Cursor c = db.rawQuery(sql, null);
        String number = "0";
        // count(*) always yields one row, so the "0" default is returned only if the cursor cannot
        // move to it; the count is read back as text.
        if (c.moveToFirst()) {
            number = c.getString(0);
        }
        DbHelper.closeCursorAndDB(c, db);
        return number;
    }


}
