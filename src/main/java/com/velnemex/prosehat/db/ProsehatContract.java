/*
 * Stores a drug catalogue, its category and tag links, queued tracking events and key-value
 * settings in a local SQLite database. Each table's schema strings sit next to the queries that
 * read and write that table. Every table class reaches the database through getDbConnection, which
 * reopens the one shared static connection when needed. Most methods end with closeDbConnection,
 * which schedules a close 500 ms later so that back-to-back calls reuse the open connection.
 * Drugs.addBulk writes catalogue rows and then replaces their category and tag links, and the
 * Drugs read methods rebuild those links per row through Categories.get and Tags.get. Search
 * methods put their text terms into the SQL through escapeSql, while sku lists go in as bound
 * arguments.
 */
package com.velnemex.prosehat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velnemex.prosehat.app.ProSehatApp;
import com.velnemex.prosehat.model.Category;
import com.velnemex.prosehat.model.Drug;
import com.velnemex.prosehat.model.ResponseTrackingOffline;
import com.velnemex.prosehat.model.Tag;
import com.velnemex.prosehat.responseModel.ResponseDrug;
import com.velnemex.prosehat.utilities.Utilities;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ProsehatContract {

    /**
     * The single connection shared by every table class below and by the close timer's thread.
     * When it is null or closed, the next getDbConnection call reopens it.
     */
    private static SQLiteDatabase db;
    /**
     * The pending delayed close, if any. getDbConnection cancels it and closeDbConnection replaces
     * it, so at most one close is scheduled at a time.
     */
    private static Timer closingDbConnectionTimer;

    /* Inner class that defines the table contents */
    public static abstract class Drugs implements BaseColumns{
        public static final String TABLE_NAME = "drugs";
        public static final String COLUMN_NAME_SKU = "sku";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_IMAGE = "image";
        public static final String COLUMN_NAME_REGULARPRICE = "regularPrice";
        public static final String COLUMN_NAME_SALEPRICE = "salePrice";
        public static final String COLUMN_NAME_PACKAGING = "packaging";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_DRUGPREPARATIONCATEGORY = "drugPreparationCategory";
        public static final String COLUMN_NAME_INDICATIONS = "indications";
        public static final String COLUMN_NAME_CONTRAINDICATIONS = "contraIndications";
        public static final String COLUMN_NAME_DRUGCOMPOSITION = "drugComposition";
        public static final String COLUMN_NAME_MAKER = "maker";

        private static final String TEXT_TYPE = " TEXT";
        private static final String DOUBLE_TYPE = " DOUBLE";
        private static final String COMMA_SEP = ",";
        /**
         * sku is the TEXT primary key, so a second row with the same sku conflicts instead of
         * being added beside the first. Both prices are declared DOUBLE.
         */
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + Drugs.TABLE_NAME + " (" +
                        Drugs.COLUMN_NAME_SKU + " TEXT PRIMARY KEY " + COMMA_SEP +
                        Drugs.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
                        Drugs.COLUMN_NAME_IMAGE + TEXT_TYPE + COMMA_SEP +
                        Drugs.COLUMN_NAME_REGULARPRICE + DOUBLE_TYPE + COMMA_SEP +
                        Drugs.COLUMN_NAME_SALEPRICE + DOUBLE_TYPE + COMMA_SEP +
                        Drugs.COLUMN_NAME_PACKAGING + TEXT_TYPE + COMMA_SEP +
                        Drugs.COLUMN_NAME_DESCRIPTION + TEXT_TYPE + COMMA_SEP +
                        Drugs.COLUMN_NAME_DRUGPREPARATIONCATEGORY + TEXT_TYPE + COMMA_SEP +
                        Drugs.COLUMN_NAME_INDICATIONS + TEXT_TYPE + COMMA_SEP +
                        Drugs.COLUMN_NAME_CONTRAINDICATIONS + TEXT_TYPE + COMMA_SEP +
                        Drugs.COLUMN_NAME_DRUGCOMPOSITION + TEXT_TYPE + COMMA_SEP +
                        Drugs.COLUMN_NAME_MAKER + TEXT_TYPE +
                        " )";

        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + Drugs.TABLE_NAME;

        //region drug db function
        public static void addBulk(List<ResponseDrug.ResponseDrugItem> drugItems){
            // Writes only the six summary columns. INSERT OR REPLACE removes an existing row with
            // the same sku before inserting, so that row's description, indications and other
            // detail columns come back NULL until updateDetails writes them again.
            SQLiteStatement stmt = getDbConnection().compileStatement(
                    "INSERT OR REPLACE INTO " + Drugs.TABLE_NAME + " ("
                            + Drugs.COLUMN_NAME_SKU + ","
                            + Drugs.COLUMN_NAME_NAME + ","
                            + Drugs.COLUMN_NAME_IMAGE + ","
                            + Drugs.COLUMN_NAME_REGULARPRICE + ","
                            + Drugs.COLUMN_NAME_SALEPRICE + ","
                            + Drugs.COLUMN_NAME_PACKAGING
                            + ") VALUES (?,?,?,?,?,?);");
            // Wrapping every execute in one transaction commits the whole batch at once.
            // setTransactionSuccessful must run before endTransaction, or the batch is rolled
            // back.
            getDbConnection().beginTransaction();
            for(ResponseDrug.ResponseDrugItem item: drugItems){
                // bindString rejects null, so every missing text field is bound as an empty string
                // instead. clearBindings drops the previous item's values before the new ones are
                // bound.
                stmt.clearBindings();
                stmt.bindString(1, (item.sku != null ) ? item.sku : "");
                stmt.bindString(2, (item.name != null ) ? item.name : "");
                stmt.bindString(3, (item.image != null ) ? item.image : "");
                stmt.bindDouble(4, (double) item.regularPrice);
                stmt.bindDouble(5, (double) item.salePrice);
                stmt.bindString(6, (item.packaging != null ) ? item.packaging : "");
                stmt.execute();
            }
            getDbConnection().setTransactionSuccessful();
            getDbConnection().endTransaction();

            // The link tables are rewritten only after the drug rows have committed. No close is
            // scheduled on this path, so the shared connection stays open until a later method
            // schedules one.
            DrugToCategories.addConnectionsBulk(drugItems);
            DrugToTags.addConnectionsBulk(drugItems);
        }

        /**
         * Fills the detail columns of one existing drug row and turns each null into "". An sku
         * with no row updates nothing and inserts nothing.
         */
        public static void updateDetails(String sku, String description, String Indications, String contraIndications, String drugPreparationCategory, String drugComposition, String maker){
            ContentValues values = new ContentValues();
            values.put(Drugs.COLUMN_NAME_DESCRIPTION, (description != null) ? description : "");
            values.put(Drugs.COLUMN_NAME_INDICATIONS, (Indications != null) ? Indications : "");
            values.put(Drugs.COLUMN_NAME_CONTRAINDICATIONS, (contraIndications != null) ? contraIndications : "");
            values.put(Drugs.COLUMN_NAME_DRUGPREPARATIONCATEGORY, (drugPreparationCategory != null) ? drugPreparationCategory : "");
            values.put(Drugs.COLUMN_NAME_DRUGCOMPOSITION, (drugComposition != null) ? drugComposition : "");
            values.put(Drugs.COLUMN_NAME_MAKER, (maker != null) ? maker : "");

            // Which row to update, based on the SKU
            String selection = Drugs.COLUMN_NAME_SKU + " = ?";
            String[] selectionArgs = {sku};

            getDbConnection().update(
                    Drugs.TABLE_NAME,
                    values,
                    selection,
                    selectionArgs);

            closeDbConnection();
        }

        /**
         * Empties the drugs table only. The category, tag and link tables keep their rows.
         */
        public static void truncate(){
            getDbConnection().execSQL("DELETE FROM " + Drugs.TABLE_NAME);
            closeDbConnection();
        }
        /**
         * Only the drug row is removed. Its link rows stay until DrugToCategories.dropConnections
         * and DrugToTags.dropConnections are called for the same sku.
         */
        public static void delete(String sku){
            String selection = Drugs.COLUMN_NAME_SKU + " = ?";
            String[] selectionArgs = {sku};
            getDbConnection().delete(Drugs.TABLE_NAME, selection, selectionArgs);
            closeDbConnection();
        }
        /**
         * Loads full drugs, details included, for the given skus. An empty list runs no query and
         * returns an empty list, though a close is still scheduled.
         */
        public static List<Drug> get(List<String> sku){
            List<Drug> results = new ArrayList<>();
            if(sku.size() > 0){
                // One placeholder per sku, so three skus give "?,?,?", and the skus are bound as
                // arguments rather than written into the text.
                String field = TextUtils.join(",", Collections.nCopies(sku.size(), "?"));
                String selectQuery = "SELECT DISTINCT * FROM " + TABLE_NAME + " WHERE " + Drugs.COLUMN_NAME_SKU + " IN (" + field + ")";

                // The rows come back sorted by name descending, not in the order of sku. An
                // unknown sku gives no row, and an sku listed twice still matches its row only
                // once.
                selectQuery += " ORDER BY " + Drugs.COLUMN_NAME_NAME + " DESC";

                Cursor cursor = getDbConnection().rawQuery(selectQuery, sku.toArray(new String[sku.size()]));
                if (cursor.moveToFirst()) {
                    do {
                        Drug drug = new Drug();

                        drug.sku = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_SKU));
                        drug.name = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_NAME));
                        drug.image = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_IMAGE));
                        drug.regularPrice = cursor.getInt(cursor.getColumnIndex(Drugs.COLUMN_NAME_REGULARPRICE));
                        drug.salePrice = cursor.getInt(cursor.getColumnIndex(Drugs.COLUMN_NAME_SALEPRICE));
                        drug.packaging = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_PACKAGING));
                        drug.description = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_DESCRIPTION));
                        drug.indications = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_INDICATIONS));
                        drug.contraIndications = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_CONTRAINDICATIONS));
                        drug.drugPreparationCategory = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_DRUGPREPARATIONCATEGORY));
                        drug.drugComposition = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_DRUGCOMPOSITION));
                        drug.maker = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_MAKER));
                        // Each row triggers two more queries on the same connection. Each of them
                        // schedules a close, and the next getDbConnection call cancels it.
                        drug.categories = Categories.get(drug.sku);
                        drug.tags = Tags.get(drug.sku);

                        results.add(drug);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            closeDbConnection();
            return results;
        }
        /**
         * Returns 20 drugs per page, sorted by name ascending. The offset is (page-1)*20, so page
         * 1 starts at 0 and page 3 at 40.
         */
        public static List<Drug> find(List<String> search, int page){
            List<Drug> results = new ArrayList<>();
            List<String> whereStrings = new ArrayList<>();
            int c = search.size();
            int limit = 20;
            int offset = (page-1)*limit;
            StringBuilder sb = new StringBuilder();

            // For terms a and b this builds "OR (d.name LIKE '%a%' AND d.name LIKE '%b%') OR
            // (t.name LIKE '%a%' AND t.name LIKE '%b%')". A drug matches when its name contains
            // every term, or when one of its tags contains every term.
            sb.append("OR (");
            for(int i = 0; i < c; i++){
                // escapeSql doubles quotes so the term stays inside its literal. A % or _ inside a
                // term still acts as a LIKE wildcard.
                sb.append("d." + Drugs.COLUMN_NAME_NAME + " LIKE '%" + escapeSql(search.get(i)) + "%'");
                if(c - i > 1){
                    sb.append(" AND ");
                }
            }
            sb.append(") OR (");
            for(int i = 0; i < c; i++){
                sb.append("t." + Tags.COLUMN_NAME_NAME + " LIKE '%" + escapeSql(search.get(i)) + "%'");
                if(c - i > 1){
                    sb.append(" AND ");
                }
            }
            sb.append(")");
            whereStrings.add(sb.toString());

            // "WHERE 1 = 0" is false on its own, so every appended clause can begin with OR. The
            // LEFT JOINs keep drugs that have no tags, and DISTINCT d.* collapses the repeated
            // rows a drug with several tags would produce.
            String selectQuery = "SELECT DISTINCT d.* FROM " + Drugs.TABLE_NAME + " d"
                    + " LEFT JOIN " + DrugToTags.TABLE_NAME + " d2t ON d.sku = d2t." + DrugToTags.COLUMN_NAME_SKU
                    + " LEFT JOIN " + Tags.TABLE_NAME + " t ON d2t." + DrugToTags.COLUMN_NAME_TAG_ID + " = t." + Tags.COLUMN_NAME_ID
                    + " WHERE 1 = 0 " + Utilities.dbImplode(whereStrings, " ", " ") + " ORDER BY (d." + Drugs.COLUMN_NAME_NAME + ") ASC LIMIT "+limit+" OFFSET "+offset;

            Cursor cursor = getDbConnection().rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToPosition(0)) {
                do {
                    Drug drug = new Drug();

                    drug.sku = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_SKU));
                    drug.name = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_NAME));
                    drug.image = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_IMAGE));
                    drug.regularPrice = cursor.getInt(cursor.getColumnIndex(Drugs.COLUMN_NAME_REGULARPRICE));
                    drug.salePrice = cursor.getInt(cursor.getColumnIndex(Drugs.COLUMN_NAME_SALEPRICE));
                    drug.packaging = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_PACKAGING));
                    drug.indications = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_INDICATIONS));
                    drug.contraIndications = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_CONTRAINDICATIONS));
                    drug.drugPreparationCategory = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_DRUGPREPARATIONCATEGORY));
                    drug.drugComposition = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_DRUGCOMPOSITION));
                    drug.maker = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_MAKER));
                    // Categories and tags are reloaded per drug from the link tables rather than
                    // taken from the joined row.
                    drug.categories = Categories.get(drug.sku);
                    drug.tags = Tags.get(drug.sku);

                    results.add(drug);
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDbConnection();
            return results;
        }

        /**
         * Pages through drugs whose name contains every term and that carry a tag containing
         * category. Paging is 20 per page, as in find.
         */
        public static List<Drug> findDrugCategory(String category, List<String> search, int page){
            List<Drug> results = new ArrayList<>();
            List<String> whereStrings = new ArrayList<>();
            int c = search.size();
            int limit = 20;
            int offset = (page-1)*limit;
            StringBuilder sb = new StringBuilder();

            sb.append("OR (");
            for(int i = 0; i < c; i++){
                sb.append("d." + Drugs.COLUMN_NAME_NAME + " LIKE '%" + escapeSql(search.get(i)) + "%'");
                if(c - i > 1){
                    sb.append(" AND ");
                }
            }
            // Only the name group is built here. The closing parenthesis ends it before the
            // category condition is appended.
            whereStrings.add(sb.toString() + 
                ")");

            // AND binds tighter than OR, so the WHERE reads 1 = 0 OR ((name terms) AND (tag name
            // LIKE category)). The category is matched against tag names, not against the
            // categories table.
            String selectQuery = "SELECT DISTINCT d.* FROM " + Drugs.TABLE_NAME + " d"
                    + " LEFT JOIN " + DrugToTags.TABLE_NAME + " d2t ON d.sku = d2t." + DrugToTags.COLUMN_NAME_SKU
                    + " LEFT JOIN " + Tags.TABLE_NAME + " t ON d2t." + DrugToTags.COLUMN_NAME_TAG_ID + " = t." + Tags.COLUMN_NAME_ID
                    + " WHERE 1 = 0 " + Utilities.dbImplode(whereStrings, " ", " ") +  " AND (t." + Tags.COLUMN_NAME_NAME + " LIKE '%" + escapeSql(category) + "%')";

            selectQuery += " ORDER BY (d." + Drugs.COLUMN_NAME_NAME + ") ASC LIMIT "+limit+" OFFSET "+offset;
            Cursor cursor = getDbConnection().rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToPosition(0)) {
                do {
                    Drug drug = new Drug();

                    drug.sku = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_SKU));
                    drug.name = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_NAME));
                    drug.image = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_IMAGE));
                    drug.regularPrice = cursor.getInt(cursor.getColumnIndex(Drugs.COLUMN_NAME_REGULARPRICE));
                    drug.salePrice = cursor.getInt(cursor.getColumnIndex(Drugs.COLUMN_NAME_SALEPRICE));
                    drug.packaging = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_PACKAGING));
                    drug.indications = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_INDICATIONS));
                    drug.contraIndications = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_CONTRAINDICATIONS));
                    drug.drugPreparationCategory = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_DRUGPREPARATIONCATEGORY));
                    drug.drugComposition = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_DRUGCOMPOSITION));
                    drug.maker = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_MAKER));
                    drug.categories = Categories.get(drug.sku);
                    drug.tags = Tags.get(drug.sku);

                    results.add(drug);
                    if(drug.tags.size() > 0){
                        for(int x = 0; x < drug.tags.size(); x++){
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDbConnection();
            return results;
        }

        /**
         * Matches drugs by growing phrases of the search terms and/or by a given sku list. It
         * returns them in the order of sku.
         */
        public static List<Drug> findWSKU(List<String> search, List<String> sku, int page){
            List<Drug> results = new ArrayList<>();
            List<Drug> dbResults = new ArrayList<>();
            List<String> whereStrings = new ArrayList<>();
            int c = search.size();
            int limit = 20;
            String field;
            String skuStrings = "";
            String[] skuSelectionArgs = null;
            if(c > 0){
                try{
                    // An empty first term means no text clauses are built. A null first term
                    // throws NullPointerException, which the empty catch swallows, with the same
                    // result.
                    if(!search.get(0).equals("")) {
                        for (int i = 0; i < c; i++) {
                            StringBuilder sb = new StringBuilder();

                            // Builds one clause per prefix phrase. Terms ["para","forte"] give
                            // LIKE '%para%' and LIKE '%para forte%', each added once against the
                            // drug name and once against tag names, four OR clauses in all.
                            sb.append("OR d." + Drugs.COLUMN_NAME_NAME + " LIKE '%");
                            for (int y = 0; y <= i; y++) {
                                sb.append(escapeSql(search.get(y)));
                                if (i != y)
                                    sb.append(" ");
                            }
                            sb.append("%'");

                            whereStrings.add(sb.toString());

                            //untuk mencari nama berdasarkan tags
                            whereStrings.add(sb.toString().replace("d." + Drugs.COLUMN_NAME_NAME, "t." + Tags.COLUMN_NAME_NAME));
                        }
                    }
                }catch (NullPointerException e){}
            }
            if(sku != null){
                List<String> skuArg = new ArrayList<>();

                // With text clauses, the whole sku list is bound, but only on page 1. On later
                // pages the list stays empty and SQLite's "IN ()" matches no row, so text searches
                // return a single page.
                if(whereStrings.size() > 0) {
                    for(int x = 0; x < sku.size(); x++){
                        if(page == 1)
                            skuArg.add(x, sku.get(x));
                    }
                }
                else{
                    // Without text clauses, the sku list itself is paged 20 at a time. With 45
                    // skus, page 2 binds indices 20 to 39 and page 3 binds 40 to 44.
                    for(int x = 0; x < limit; x++){
                        if (((page-1) * limit)+x < sku.size())
                            skuArg.add(x, sku.get(((page-1) * limit)+x));
                    }
                }
                field = TextUtils.join(",", Collections.nCopies(skuArg.size(), "?"));
                skuSelectionArgs = skuArg.toArray(new String[skuArg.size()]);
                // AND joins the sku filter to the bracketed text clauses. On its own, the sku
                // filter is the whole WHERE.
                skuStrings += (whereStrings.size() > 0) ? "AND " : "";
                skuStrings += "d." + Drugs.COLUMN_NAME_SKU + " IN (" + field + ") ";
            }
            // With neither text clauses nor an sku list there is nothing to match, so the method
            // returns before opening the database.
            if(whereStrings.size() == 0 && sku == null)
                return results;

            // There is no LIMIT here. Paging comes only from the sku slice built above.
            String selectQuery = "SELECT DISTINCT d.* FROM " + Drugs.TABLE_NAME + " d"
                    + " LEFT JOIN " + DrugToTags.TABLE_NAME + " d2t ON d.sku = d2t." + DrugToTags.COLUMN_NAME_SKU
                    + " LEFT JOIN " + Tags.TABLE_NAME + " t ON d2t." + DrugToTags.COLUMN_NAME_TAG_ID + " = t." + Tags.COLUMN_NAME_ID
                    + " WHERE " + (whereStrings.size() > 0 ? "( 1 = 0 " + Utilities.dbImplode(whereStrings, " ", "") + " ) " : "") + skuStrings;

            Cursor cursor = getDbConnection().rawQuery(selectQuery, skuSelectionArgs);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                // With no terms, the list is first filled with one null per row so that set()
                // below can fill each slot in turn; the copy further down orders them by sku.
                if(search.size() == 0){
                    do{
                        dbResults.add(null);
                    }while (cursor.moveToNext());
                    cursor.moveToFirst();
                }
                do {
                    Drug drug = new Drug();

                    drug.sku = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_SKU));
                    drug.name = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_NAME));
                    drug.image = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_IMAGE));
                    drug.regularPrice = cursor.getInt(cursor.getColumnIndex(Drugs.COLUMN_NAME_REGULARPRICE));
                    drug.salePrice = cursor.getInt(cursor.getColumnIndex(Drugs.COLUMN_NAME_SALEPRICE));
                    drug.packaging = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_PACKAGING));
                    drug.indications = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_INDICATIONS));
                    drug.contraIndications = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_CONTRAINDICATIONS));
                    drug.drugPreparationCategory = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_DRUGPREPARATIONCATEGORY));
                    drug.drugComposition = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_DRUGCOMPOSITION));
                    drug.maker = cursor.getString(cursor.getColumnIndex(Drugs.COLUMN_NAME_MAKER));
                    drug.categories = Categories.get(drug.sku);
                    drug.tags = Tags.get(drug.sku);
                    if(search.size() == 0)
                        dbResults.set(dbResults.indexOf(null), drug);
                    else
                        dbResults.add(drug);
                } while (cursor.moveToNext());
            }

            cursor.close();

            closeDbConnection();

            // Rebuilds the list in sku's order by looking up each sku among the loaded drugs. A
            // drug absent from sku is dropped, and an sku listed twice yields that drug twice. A
            // null sku argument yields an empty list even when text clauses matched rows.
            int index = 0;
            if(sku != null) {
                for (int x = 0; x < sku.size(); x++) {
                    for (int y = 0; y < dbResults.size(); y++) {
                        if (sku.get(x).equals(dbResults.get(y).sku)) {
                            results.add(index, dbResults.get(y));
                            index++;
                        }
                    }
                }
            }

            return results;
        }

        /**
         * Wraps the list form for one sku and returns null when no row exists.
         */
        public static Drug get(String sku){
            List<String> skus = new ArrayList<>();
            skus.add(sku);
            List<Drug> results = get(skus);

            return results.size() > 0 ? results.get(0) : null;
        }
        /**
         * Counts the rows of the drugs table through DatabaseUtils.queryNumEntries.
         */
        public static long getTotalEntries(){
            long count = DatabaseUtils.queryNumEntries(getDbConnection(), Drugs.TABLE_NAME);
            closeDbConnection();
            return count;
        }
        //endregion
    }

    /**
     * Schema and queries for category names. category_id is an INTEGER PRIMARY KEY, so SQLite
     * assigns it when an insert leaves it out.
     */
    public static abstract class Categories implements BaseColumns {
        public static final String TABLE_NAME = "categories";
        public static final String COLUMN_NAME_ID = "category_id";
        public static final String COLUMN_NAME_NAME = "name";

        private static final String TEXT_TYPE = " TEXT";
        private static final String INTEGER_TYPE = " INTEGER";
        private static final String COMMA_SEP = ",";
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + Categories.TABLE_NAME + " (" +
                        Categories.COLUMN_NAME_ID + " INTEGER PRIMARY KEY " + COMMA_SEP +
                        Categories.COLUMN_NAME_NAME + TEXT_TYPE +
                        " )";

        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + Categories.TABLE_NAME;

        //region Categories db function
        public static long add(String categoryName) {
            // Only the name is set, so the id is assigned by SQLite. name has no unique
            // constraint, so adding the same name twice stores two rows with different ids.
            ContentValues values = new ContentValues();
            values.put(Categories.COLUMN_NAME_NAME, categoryName);
            // Insert the new row, returning the primary key value of the new row
            long result = getDbConnection().insertWithOnConflict(Categories.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            closeDbConnection();
            return result;
        }
        /**
         * Returns categories through their links, so a category with no link row is never
         * returned. A null sku drops the WHERE, and with no DISTINCT a category then appears once
         * per linked drug.
         */
        public static List<Category> get(String sku) {
            List<Category> results = new ArrayList<>();

            String selectQuery = "SELECT a.*"
                + " FROM " + Categories.TABLE_NAME + " a JOIN " + DrugToCategories.TABLE_NAME + " b ON a." + Categories.COLUMN_NAME_ID
                + " = b." + DrugToCategories.COLUMN_NAME_CATEGORY_ID + (sku == null ? "" : " WHERE b." + DrugToCategories.COLUMN_NAME_SKU+" = '"+escapeSql(sku)+"'");

            Cursor cursor = getDbConnection().rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    Category category = new Category();

                    category.id = cursor.getInt(cursor.getColumnIndex(Categories.COLUMN_NAME_ID));
                    category.categoryName = cursor.getString(cursor.getColumnIndex(Categories.COLUMN_NAME_NAME));

                    results.add(category);
                } while (cursor.moveToNext());
            }

            cursor.close();
            closeDbConnection();
            return results;
        }
        public static List<Category> get() {
            return get(null);
        }

        //endregion
    }

    /**
     * Link rows between a drug sku and a category id. The id column is assigned by SQLite.
     */
    public static abstract class DrugToCategories implements BaseColumns {
        public static final String TABLE_NAME = "drug_to_categories";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_SKU = "sku";
        public static final String COLUMN_NAME_CATEGORY_ID = "category_id";

        private static final String TEXT_TYPE = " TEXT";
        private static final String INTEGER_TYPE = " INTEGER";
        private static final String COMMA_SEP = ",";
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + DrugToCategories.TABLE_NAME + " (" +
                        DrugToCategories.COLUMN_NAME_ID + " INTEGER PRIMARY KEY " + COMMA_SEP +
                        DrugToCategories.COLUMN_NAME_SKU + TEXT_TYPE + COMMA_SEP +
                        DrugToCategories.COLUMN_NAME_CATEGORY_ID + INTEGER_TYPE +
                        " )";

        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + DrugToCategories.TABLE_NAME;

        //region DrugToCategories db function
        public static boolean addConnection(String sku, int categoryId) {
            // CONFLICT_IGNORE can only fire on the auto id, and the (sku, category id) pair is not
            // unique, so calling this twice with the same pair stores two rows. It returns true
            // whatever the insert did.
            ContentValues values = new ContentValues();
            values.put(DrugToCategories.COLUMN_NAME_SKU, sku);
            values.put(DrugToCategories.COLUMN_NAME_CATEGORY_ID, categoryId);
            getDbConnection().insertWithOnConflict(DrugToCategories.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            closeDbConnection();
            return true;
        }

        /**
         * Replaces the category links of every incoming drug in one transaction: the old links are
         * deleted, then one row is written per category id. An empty list deletes nothing, because
         * "IN ()" matches no row.
         */
        public static void addConnectionsBulk(List<ResponseDrug.ResponseDrugItem> responseDrugItems){
            try {
                List<String> sku = new ArrayList<>();
                for(ResponseDrug.ResponseDrugItem item: responseDrugItems){
                    sku.add(item.sku);
                }
                // Deletes every existing link for the incoming skus before inserting, so each
                // drug's category set is replaced. This delete runs inside the same transaction.
                String inQuery = TextUtils.join(",", new ArrayList(Collections.nCopies(sku.size(), "?")));
                getDbConnection().beginTransaction();
                getDbConnection().delete(
                        DrugToCategories.TABLE_NAME,
                        DrugToCategories.COLUMN_NAME_SKU + " IN (" + inQuery + ")",
                        sku.toArray(new String[sku.size()]));
                SQLiteStatement stmt = getDbConnection().compileStatement(
                        "INSERT OR REPLACE INTO " + DrugToCategories.TABLE_NAME + " ("
                                + DrugToCategories.COLUMN_NAME_SKU + ","
                                + DrugToCategories.COLUMN_NAME_CATEGORY_ID
                                + ") VALUES (?,?);");
                for(ResponseDrug.ResponseDrugItem item: responseDrugItems) {
                    // Each id in item.categories becomes one link row. A null categories list
                    // throws, which lands in the catch below.
                    for (long tagId : item.categories) {
                        stmt.clearBindings();
                        stmt.bindString(1, item.sku);
                        stmt.bindLong(2, tagId);
                        stmt.execute();
                    }
                }
                getDbConnection().setTransactionSuccessful();
                getDbConnection().endTransaction();
            }catch (Exception e){
                // Ending the transaction without setTransactionSuccessful rolls it back, so after
                // a failure both the delete and any inserts are undone and the old links remain.
                if (db != null && db.isOpen() && db.inTransaction())
                    db.endTransaction();
                Crashlytics.log("Conection Dead when still getting data! " + e.getMessage());
            }
        }
        /**
         * Removes every category link of one sku, leaving the drug row and the categories
         * themselves.
         */
        public static void dropConnections(String sku){
            String selection = DrugToCategories.COLUMN_NAME_SKU + " = ?";
            String[] selectionArgs = { sku };
            getDbConnection().delete(DrugToCategories.TABLE_NAME, selection, selectionArgs);
            closeDbConnection();
        }
        //endregion
    }

    /**
     * Schema and queries for tag names. tag_id is assigned by SQLite when left out.
     */
    public static abstract class Tags implements BaseColumns {
        public static final String TABLE_NAME = "tags";
        public static final String COLUMN_NAME_ID = "tag_id";
        public static final String COLUMN_NAME_NAME = "name";

        private static final String TEXT_TYPE = " TEXT";
        private static final String INTEGER_TYPE = " INTEGER";
        private static final String COMMA_SEP = ",";
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + Tags.TABLE_NAME + " (" +
                        Tags.COLUMN_NAME_ID + " INTEGER PRIMARY KEY " + COMMA_SEP +
                        Tags.COLUMN_NAME_NAME + TEXT_TYPE +
                        " )";

        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + Tags.TABLE_NAME;

        //region Tags db function
        public static long addTag(String tagName) {
            // As with categories, a name has no unique constraint, so a repeated name gets a new
            // row and id.
            ContentValues values = new ContentValues();
            values.put(Tags.COLUMN_NAME_NAME, tagName);
            // Insert the new row, returning the primary key value of the new row

            long result = getDbConnection().insertWithOnConflict(Tags.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);

            closeDbConnection();

            return result;
        }

        /**
         * Returns tags through their links to the given sku, or every linked tag when sku is null.
         * The WHERE names the column through DrugToCategories, whose constant also holds "sku", so
         * it filters b.sku. Any exception is swallowed, and the list gathered so far is returned.
         */
        public static List<Tag> get(String sku) {
            List<Tag> results = new ArrayList<>();

            try {
                String selectQuery = "SELECT a.*"
                        + " FROM " + Tags.TABLE_NAME + " a JOIN " + DrugToTags.TABLE_NAME + " b ON a." + Tags.COLUMN_NAME_ID
                        + " = b." + DrugToTags.COLUMN_NAME_TAG_ID + (sku == null ? "" : " WHERE b." + DrugToCategories.COLUMN_NAME_SKU + " = '" + escapeSql(sku) + "'");

                Cursor cursor = getDbConnection().rawQuery(selectQuery, null);
                if (cursor.moveToFirst()) {
                    do {
                        Tag tag = new Tag();
                        tag.id = cursor.getInt(cursor.getColumnIndex(Tags.COLUMN_NAME_ID));
                        tag.tagName = cursor.getString(cursor.getColumnIndex(Tags.COLUMN_NAME_NAME));
                        results.add(tag);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                closeDbConnection();
            }catch (Exception e){

            }
            return results;
        }

        public static List<Tag> get() {
            return get(null);
        }

        //endregion
    }

    /**
     * Link rows between a drug sku and a tag id, with the same shape as DrugToCategories.
     */
    public static abstract class DrugToTags implements BaseColumns {
        public static final String TABLE_NAME = "drug_to_tags";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_SKU = "sku";
        public static final String COLUMN_NAME_TAG_ID = "tag_id";

        private static final String TEXT_TYPE = " TEXT";
        private static final String INTEGER_TYPE = " INTEGER";
        private static final String COMMA_SEP = ",";
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + DrugToTags.TABLE_NAME + " (" +
                        DrugToTags.COLUMN_NAME_ID + " INTEGER PRIMARY KEY " + COMMA_SEP +
                        DrugToTags.COLUMN_NAME_SKU + TEXT_TYPE + COMMA_SEP +
                        DrugToTags.COLUMN_NAME_TAG_ID + INTEGER_TYPE +
                        " )";

        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + DrugToTags.TABLE_NAME;

        //region DrugToTags db function
        public static boolean addConnection(String sku, int tagId) {
            // The pair is not unique, so repeating a call stores a duplicate link. It returns true
            // whatever the insert did.
            ContentValues values = new ContentValues();
            values.put(DrugToTags.COLUMN_NAME_SKU, sku);
            values.put(DrugToTags.COLUMN_NAME_TAG_ID, tagId);
            getDbConnection().insertWithOnConflict(DrugToTags.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            closeDbConnection();
            return true;
        }

        /**
         * Replaces the tag links of every incoming drug. Unlike the category version this has no
         * catch, so an exception reaches the caller.
         */
        public static void addConnectionsBulk(List<ResponseDrug.ResponseDrugItem> responseDrugItems){
            List<String> sku = new ArrayList<>();
            for(ResponseDrug.ResponseDrugItem item: responseDrugItems){
                sku.add(item.sku);
            }
            String inQuery = TextUtils.join(",", new ArrayList(Collections.nCopies(sku.size(), "?")));
            // This delete commits on its own before the transaction begins, so the old tag links
            // of these skus are gone even if a later insert throws.
            getDbConnection().delete(
                    DrugToTags.TABLE_NAME,
                    DrugToTags.COLUMN_NAME_SKU + " IN (" + inQuery + ")",
                    sku.toArray(new String[sku.size()]));
            getDbConnection();
            SQLiteStatement stmt = getDbConnection().compileStatement(
                    "INSERT OR REPLACE INTO " + DrugToTags.TABLE_NAME + " ("
                            + DrugToTags.COLUMN_NAME_SKU + ","
                            + DrugToTags.COLUMN_NAME_TAG_ID
                            + ") VALUES (?,?);");
            // Only the inserts share this transaction.
            getDbConnection().beginTransaction();
            for(ResponseDrug.ResponseDrugItem item: responseDrugItems) {
                for (long tagId : item.tags) {
                    stmt.clearBindings();
                    stmt.bindString(1, item.sku);
                    stmt.bindLong(2, tagId);
                    stmt.execute();
                }
            }
            getDbConnection().setTransactionSuccessful();
            getDbConnection().endTransaction();
        }

        public static void dropConnections(String sku){
            String selection = DrugToTags.COLUMN_NAME_SKU + " = ?";
            String[] selectionArgs = { sku };
            getDbConnection().delete(DrugToTags.TABLE_NAME, selection, selectionArgs);
            closeDbConnection();
        }
        //endregion
    }

    /**
     * A queue of analytics events kept while offline, one row per event, with no declared key.
     */
    public static abstract class TrackingOffline  implements BaseColumns {
        public static final String TABLE_NAME = "track";
        public static final String COLUMN_EVENT = "event";
        public static final String COLUMN_PROPERTIES = "properties";
        public static final String COLUMN_TIMESTAMP = "timestamp";

        private static final String TEXT_TYPE = " TEXT";
        private static final String COMMA_SEP = ",";
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        COLUMN_EVENT + TEXT_TYPE + COMMA_SEP +
                        COLUMN_PROPERTIES + TEXT_TYPE + COMMA_SEP +
                        COLUMN_TIMESTAMP + TEXT_TYPE +
                        " )";

        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + TABLE_NAME;

        //region TrackingOffline db function
        public static long add(String event, HashMap<String, String> props) {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String json = gson.toJson(props);
            ContentValues values = new ContentValues();
            // Seconds since the epoch, stored as text: 12345678 ms becomes "12345".
            String timestamp = Long.toString(System.currentTimeMillis() / 1000L);
            values.put(COLUMN_EVENT, event);
            values.put(COLUMN_PROPERTIES, json);
            values.put(COLUMN_TIMESTAMP, timestamp);
            // Insert the new row, returning the primary key value of the new row
            try {
                // A successful insert returns here, before closeDbConnection, so this path
                // schedules no close.
                return getDbConnection().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }catch (Exception e){
                // When the table is missing, a table named trackingoffline is dropped, the track
                // table is created and the insert is retried once. A failure in the retry
                // propagates.
                if(e.getMessage().contains("no such table")) {
                    getDbConnection().execSQL("DROP TABLE IF EXISTS trackingoffline");
                    getDbConnection().execSQL(SQL_CREATE_ENTRIES);
                    return getDbConnection().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            // This is reached only when the first insert failed for a reason other than a missing
            // table, and 0 is returned.
            closeDbConnection();
            return 0;
        }

        public static List<ResponseTrackingOffline> getAll() {
            List<ResponseTrackingOffline> results = new ArrayList<>();
            try {
                String selectQuery = "SELECT * FROM " + TABLE_NAME;

                // Every queued row is read in table order.
                Cursor cursor = getDbConnection().rawQuery(selectQuery, null);
                if (cursor.moveToFirst()) {
                    do {
                        ResponseTrackingOffline item = new ResponseTrackingOffline();
                        item.event = cursor.getString(cursor.getColumnIndex(COLUMN_EVENT));

                        // The TypeToken carries the Map<String, String> type so that Gson produces
                        // string values for each property.
                        Type stringStringMap = new TypeToken<Map<String, String>>(){}.getType();
                        Gson gson = new Gson();

                        item.properties = gson.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_PROPERTIES)), stringStringMap);
                        // The timestamp is stored as TEXT, and getLong converts its numeric text
                        // back to a number.
                        item.timestamp = cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP));
                        results.add(item);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                closeDbConnection();
            } catch (Exception e) {
            }
            // Any exception is swallowed, so the caller may receive the items read before the
            // failure, or an empty list.
            return results;
        }

        public static void clear(){
            try {
                // Deletes every queued event. Errors are swallowed, and on error no close is
                // scheduled.
                getDbConnection().execSQL("DELETE FROM " + TABLE_NAME);
                closeDbConnection();
            } catch (Exception e) { }
        }

        public static long count() {
            // Counts the queued events.
            long result =  DatabaseUtils.queryNumEntries(getDbConnection(), TABLE_NAME);
            closeDbConnection();
            return result;
        }

        //endregion
    }

    /**
     * Builds a new helper on every call but only replaces db when it is null or closed. On
     * Android, getReadableDatabase normally opens the database read-write, and all writes in this
     * class go through it.
     */
    private static void openDbConnection() {
        ProsehatDbHelper dbHelper = new ProsehatDbHelper(ProSehatApp.getAppContext());

        if (db == null || !db.isOpen())
            db = dbHelper.getReadableDatabase();
    }

    /**
     * Every table method starts here.
     */
    private static SQLiteDatabase getDbConnection() {
        if (db == null || !db.isOpen()) {
            openDbConnection();
        }

        // Cancelling the pending close stops the timer thread from closing db while the caller is
        // still using it. The caller is then expected to call closeDbConnection, or the connection
        // stays open.
        if (closingDbConnectionTimer != null) {
            closingDbConnectionTimer.cancel();
            closingDbConnectionTimer = null;
        }

        return db;
    }

    /**
     * Delays the close so that a run of calls shares one connection. Calls at 0 ms and at 300 ms
     * give a single close at 800 ms.
     */
    private static void closeDbConnection() {
        if (closingDbConnectionTimer != null)
            closingDbConnectionTimer.cancel();
        // A new Timer is created every time because a cancelled Timer cannot schedule another
        // task.
        closingDbConnectionTimer = new Timer();
        closingDbConnectionTimer.schedule(new CloseDbConnectionTask(), 500);
    }

    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        // A null value returns null, which string concatenation then writes as null. "child's"
        // becomes "child''s".
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs on the Timer's background thread and closes db if it is still open. A failure is
     * reported through Crashlytics.logException instead of escaping the timer thread.
     */
    private static class CloseDbConnectionTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (db != null && db.isOpen())
                    db.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

        }
    }

    /**
     * Key-value settings. The key column is plain TEXT, and add keeps one row per key.
     */
    public static abstract class Setting  implements BaseColumns {
        public static final String TABLE_NAME = "setting";
        public static final String COLUMN_NAME_ID = "setting_id";
        public static final String COLUMN_KEY = "setting_key";
        public static final String COLUMN_VALUE = "setting_value";

        private static final String TEXT_TYPE = " TEXT";
        private static final String INTEGER_TYPE = " INTEGER";
        private static final String COMMA_SEP = ",";
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        COLUMN_NAME_ID + " INTEGER PRIMARY KEY " + COMMA_SEP +
                        COLUMN_KEY + TEXT_TYPE + COMMA_SEP +
                        COLUMN_VALUE + TEXT_TYPE +
                        " )";

        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + TABLE_NAME;

        //region Setting db function
        public static long add(String key, String value) {
            // Works as an upsert: existing rows for the key are deleted, then a new row is
            // inserted. It returns the new row id, or 0 when anything throws.
            try {
                // Create a new map of values, where column names are the keys
                ContentValues values = new ContentValues();
                values.put(COLUMN_KEY, key);
                values.put(COLUMN_VALUE, value);
                // get opens the connection and schedules a close. delete then cancels that close,
                // and the insert that follows schedules a new one.
                if (get(key) != null)
                    delete(key);

                // Insert the new row, returning the primary key value of the new row
                long result = getDbConnection().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                closeDbConnection();
                return result;
            } catch(Exception e) {
            }
            return 0;
        }

        /**
         * Returns the value for key, or null when there is no row or a query error occurs. If
         * several rows share the key, the last one read wins.
         */
        public static String get(String key) {
            String result = null;
            try {
                String selectQuery = "SELECT " + COLUMN_VALUE + " FROM " + TABLE_NAME + " WHERE " + COLUMN_KEY + " = '" + escapeSql(key)+"'";

                Cursor cursor = getDbConnection().rawQuery(selectQuery, null);
                if (cursor.moveToFirst()) {
                    do {
                        result = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                closeDbConnection();
            } catch (Exception e) { }
            return result;
        }

        /**
         * Deletes every row with this key. No close is scheduled here, so add's following insert,
         * or a later call, must schedule one.
         */
        public static void delete(String key) {
            try {
                String selectQuery = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_KEY + " = '" + escapeSql(key)+"'";
                getDbConnection().execSQL(selectQuery);
            } catch (Exception e) { }
        }
        //endregion
    }
}
