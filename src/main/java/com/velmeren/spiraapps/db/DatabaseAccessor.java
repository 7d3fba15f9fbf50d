/*
 * Wraps one SQLite database, opened through DatabaseHelper, with a read handle rdb and a write
 * handle wdb, and runs the dictionary's queries and writes against tables such as eng, other,
 * oten, other_words, type and score. Lookups join eng to other on a shared serial. The ed column
 * of other holds a blob that decrypts to a JSON array of groups whose entries after the first are
 * oten serials, and getOtherIds plus getOtherWords turn those groups into readable word lists.
 * History and study-plan tables, created on demand by createTablesAndPorcess, store a serial, a
 * word and a time; the two popup lookups add to history as they run. Backup packs those tables and
 * the user's added words into compressed JSON, and restore replays it, loading user words before
 * the lists that point at them.
 */
package com.velmeren.spiraapps.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.utils.EncryptionUtils;
import com.velmeren.spiraapps.utils.Utils;
import com.velmeren.spiraapps.viewcontroller.McqViewController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All methods share the two handles opened in the constructor, so none of them may be called after
 * closeDB, which sets the handles to null. Most methods catch their own exceptions, print them and
 * return an empty or null result instead of throwing.
 */
public class DatabaseAccessor {
    /**
     * rdb is used for queries and wdb for inserts, updates, deletes and schema changes; both come
     * from the same helper.
     */
    public SQLiteDatabase rdb;
    public SQLiteDatabase wdb;
    public DatabaseHelper myDbHelper;
    /**
     * Names of the tables this class creates itself; eng, other, oten, type and score are used by
     * name in the SQL strings without such constants.
     */
    private final String ADDED_WORDS_TABLE_NAME="new_added";
    private final String NEW_HISTORY_OTHER_TABLE_NAME="new_history_other";
    private final String NEW_HISTORY_TABLE_NAME="new_history";
    private final String NEW_STUDY_PLAN_OTHER_TABLE_NAME="new_study_plan_other";
    private final String NEW_STUDY_PLAN_TABLE_NAME="new_study_plan";
    private final String OTHER_WORDS_TABLE_NAME="other_words";
    /**
     * Written by several lookups when an inner query fails; no method here reads it back.
     */
    private Exception lastException;
    /**
     * Opens the bundled database before asking the helper for either handle, so the handles refer
     * to the opened file; any failure is logged, the helper is closed and the exception reaches
     * the caller, so a constructed object always has both handles set.
     */
    public DatabaseAccessor(Context context)throws Exception{

        this.myDbHelper = null;
        this.rdb = null;
        this.wdb = null;
        try {
            this.myDbHelper = new DatabaseHelper(context);
            this.myDbHelper.openDataBase();
            this.rdb = this.myDbHelper.getReadableDatabase();
            this.wdb = this.myDbHelper.getWritableDatabase();
        } catch (Exception e) {
            Log.i("DREG","DATABASE CAN NOT OPEN");
            // The helper is closed and cleared before rethrowing so that a failed construction
            // leaves no open helper behind.
            this.myDbHelper.close();
            this.myDbHelper = null;
            throw e;
        }
    }
    /**
     * Synchronized so that two threads cannot close and null the handles at the same time; an
     * exception from any close is only printed, and the fields are then left as they were from
     * that step on.
     */
    public final synchronized void closeDB() {
        try {
            this.myDbHelper.close();
            this.rdb.close();
            this.wdb.close();
            this.myDbHelper = null;
            this.rdb = null;
            this.wdb = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks sqlite_master for the number of tables with this name; the result is false both when
     * the table is absent and when the query itself fails.
     */
    public final boolean doesExistsTable(String tblName) {
        boolean status = false;
        try {
            // The name is put into the SQL text as it is, with no quoting of its own, so callers
            // pass only the fixed table-name constants.
            Cursor cr = this.rdb.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE (type='table') AND (name='" + tblName + "')ORDER BY name;", null);
            status = false;
            while (cr.moveToNext()) {
                // COUNT(*) yields exactly one row, so this loop runs once and sets the flag when
                // the count is at least 1.
                if (Integer.parseInt(cr.getString(0)) > 0) {
                    status = true;
                }
            }
            cr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }
    /**
     * Creates a two-column table (integer id key and a word) under the given name when it is not
     * there yet; errors are printed and ignored.
     */
    public final void createTabeIfDoesNotExists(String tblName) {
        try {
            this.wdb.execSQL("create table if not exists " + tblName + "(id INTEGER PRIMARY KEY, word TEXT)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Brings an older database up to the schema this class needs: each missing table is created in
     * its own try block, so one failure does not stop the rest. Only the other_words step records
     * failure, because only that step has a fallback.
     */
    public final void createTablesAndPorcess() {
        boolean updateOk=true;
        try {
            // other_words is created and filled only when it is absent, so calling this again does
            // not copy the words a second time.
            if(!doesExistsTable(OTHER_WORDS_TABLE_NAME)) {
                this.wdb.execSQL("create table if not exists other_words("+"word TEXT PRIMARY KEY"+")");
                // Fills other_words with the distinct union of oten.ot and other.word; UNION
                // already drops repeats, and DISTINCT keeps the word primary key from seeing two
                // equal values in one insert.
                this.wdb.execSQL("INSERT INTO other_words ( word ) "+"SELECT DISTINCT w FROM ( "+"SELECT ot AS w FROM oten UNION "+"SELECT word AS w FROM other"+" )");
            }
        } catch (Exception e) {
            updateOk=false;
            e.printStackTrace();
        }

        try {
            if(!doesExistsTable(NEW_STUDY_PLAN_TABLE_NAME)) {
                this.wdb.execSQL("create table if not exists "+NEW_STUDY_PLAN_TABLE_NAME+"("+"serial INTEGER PRIMARY KEY , word TEXT , add_time INTEGER NOT NULL"+")");
            }
        } catch (Exception e) {
        }

        try {
            if(!doesExistsTable(NEW_STUDY_PLAN_OTHER_TABLE_NAME)) {
                this.wdb.execSQL("create table if not exists "+NEW_STUDY_PLAN_OTHER_TABLE_NAME+"("+"serial INTEGER PRIMARY KEY , word TEXT , add_time INTEGER NOT NULL"+")");
            }
        } catch (Exception e) {
        }

        try {
            if(!doesExistsTable(ADDED_WORDS_TABLE_NAME)) {
                this.wdb.execSQL("create table if not exists "+ADDED_WORDS_TABLE_NAME+"("+"word TEXT PRIMARY KEY , details TEXT  NOT NULL"+")");
            }
        } catch (Exception e) {
        }

        try {
            if(!doesExistsTable(NEW_HISTORY_TABLE_NAME)) {
                this.wdb.execSQL("create table if not exists "+NEW_HISTORY_TABLE_NAME+"("+"serial INTEGER PRIMARY KEY , word TEXT , add_time INTEGER NOT NULL"+")");
            }
        } catch (Exception e) {
        }

        try {
            if(!doesExistsTable(NEW_HISTORY_OTHER_TABLE_NAME)) {
                this.wdb.execSQL("create table if not exists "+NEW_HISTORY_OTHER_TABLE_NAME+"("+"serial INTEGER PRIMARY KEY , word TEXT , add_time INTEGER NOT NULL"+")");
            }
        } catch (Exception e) {
        }

        try {
            // Runs on every call and adds a row whose second column is MORE to the type table; any
            // error from it is swallowed.
            this.wdb.execSQL("INSERT INTO type VALUES ( NULL,'MORE')");
        } catch (Exception e) {
        }

        // bulk copy into other_words failed: fill it row by row instead
        try{
            // updateOk is false only when creating or bulk-filling other_words threw, so the
            // slower per-row copy runs only in that case.
            if(!updateOk){
                this.fillOtherWordsRowByRow();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Copies oten.ot and then other.word into other_words one row at a time; a row that fails, for
     * example because the word primary key already holds it, is skipped and the loop goes on.
     */
    private void fillOtherWordsRowByRow() {
        try {
            try {
                Cursor cr = this.rdb.rawQuery("SELECT ot FROM oten", null);
                ContentValues val = new ContentValues();
                while(cr.moveToNext()){
                    try {
                        // The same ContentValues is reused and put overwrites the word key, so
                        // each insert carries only the current row's word.
                        val.put("word",cr.getString(0));
                        this.wdb.insertOrThrow("other_words",null,val);
                    } catch (Exception e) {
                    }
                }
                cr.close();
                cr = this.rdb.rawQuery("SELECT word FROM other",null);
                val = new ContentValues();
                while(cr.moveToNext()){
                    try {
                        val.put("word",cr.getString(0));
                        this.wdb.insertOrThrow("other_words",null,val);
                    } catch (Exception e) {
                    }
                }
                cr.close();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a word in eng and returns three strings: the serial, the eng word passed through
     * Utils.initCap, and the other word with the same serial, or null in the third place when
     * other has no row. It returns null when eng has no match or the query fails.
     */
    public final String[] findWord(String findWord) {
        String [] word = null;
        try {
            // The input is uppercased and each single quote doubled before it goes into the quoted
            // SQL literal; for example "it's" becomes IT''S, which SQLite reads as IT'S.
            Cursor cr = this.rdb.rawQuery(String.format("SELECT serial,word FROM eng WHERE word = '%s' ", findWord.toUpperCase(Locale.ENGLISH).replace("'","''")),null);
            if (cr.moveToNext()) {
                word = new String[3];
                word[0] = cr.getString(0);
                word[1] = Utils.initCap(cr.getString(1));
            }
            cr.close();

            if(word!=null){
                // The serial comes from the database rather than the caller, so it is put into the
                // SQL without quotes.
                cr = this.rdb.rawQuery(String.format("SELECT word FROM other WHERE serial = %s ", word[0]),null);
                if (cr.moveToNext()) {
                    word[2] = cr.getString(0);
                }
                cr.close();
            }

        } catch (Exception e) {
        e.printStackTrace();
    }

        return word;
    }

    /**
     * Picks one random other row whose ed column is not null and returns the eng word with that
     * serial exactly as stored; it returns null when no such row exists or a query fails.
     */
    public final String getWordOfTheDay() {
        String ret = null;
        try {
            // ORDER BY RANDOM() LIMIT 1 sorts every matching row by a random key and keeps the
            // first, so each call may give a different word.
            Cursor cr = this.rdb.rawQuery("SELECT serial FROM other WHERE " +
                    " ( ed IS NOT NULL) "+" ORDER BY RANDOM() LIMIT 1", null);
            int serial = -1;
            if (cr.moveToNext()) {
                serial = cr.getInt (0);
            }

            cr.close();
            if(serial!=-1){
                // Locale.ENGLISH keeps %d producing ASCII digits whatever the device locale.
                cr = this.rdb.rawQuery(String.format(Locale.ENGLISH,"SELECT word FROM eng WHERE serial = %d ", serial),null);

                if (cr.moveToNext()) {
                    ret = cr.getString (0);
                }

                cr.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Adds an English word with its comma-separated translations: the first piece goes into other
     * under the new eng serial, each later piece becomes an oten row whose en blob is the
     * encrypted JSON array holding the English word, and every piece is also put into other_words.
     * For "house" with "a, b, c", other gets a, oten gets b and c, and other_words gets a, b and
     * c.
     */
    public void addWord(String word,String de){
        try {
            ContentValues val = new ContentValues();
            val.put("word", word.toUpperCase(Locale.ENGLISH));
            long serial = this.wdb.insertOrThrow("eng", null, val);
            // A translation string with no comma gives a one-element array, so only the other row
            // and one other_words row are written.
            String tmpArr[] = de.split(",");
            for (int i = 0; i < tmpArr.length; i++) {
                // Index 0 is the main translation tied to the serial; any later index is a further
                // translation kept in oten.
                if(i!=0){
                    val = new ContentValues();
                    val.put("ot", tmpArr[i].trim());
                    JSONArray tmp = new JSONArray();
                    // The English word goes into the oten array as the caller gave it, while the
                    // eng row above stores it uppercased.
                    tmp.put(word);
                    val.put("en", EncryptionUtils.encrypt(tmp.toString().getBytes()));
                    this.wdb.insertOrThrow("oten",null,val);
                }else{
                    try {
                        val = new ContentValues();
                        val.put("serial", serial);
                        val.put("word", tmpArr[i].trim());
                        this.wdb.insertOrThrow("other",null,val);
                    } catch (Exception e) {
                        this.lastException=e;
                    }
                }

                // A repeat piece makes this insert throw because of the word primary key, and the
                // outer catch then stops the loop, so later pieces are not written.
                val = new ContentValues();
                val.put("word", tmpArr[i].trim());
                this.wdb.insertOrThrow("other_words",null,val);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a JSON array whose first entry is the input as given, followed by the distinct
     * English words it translates to: first the eng word of the other row with the longest ed,
     * then the other eng matches through other.word, then the words decrypted from oten rows for
     * the input. Empty input yields an array holding only the input.
     */
    public final JSONArray getDataFromOtherWordForPopup(String findWord,int historySize) {
        JSONArray ret=new JSONArray();
        try {

            // Added before the quotes are doubled, so the popup shows the exact text the user
            // looked up.
            ret.put(findWord);


            ArrayList<String> lst = new ArrayList<>();

            // From here on findWord holds the SQL-escaped form; it is turned back for the history
            // entry below.
            findWord = findWord.replace("'","''");

            if (findWord.length() != 0) {

                try {
                    String mainEngWord = null;
                    // Among other rows with this word and a non-null ed, the one with the longest
                    // ed is taken as the main entry, and its eng serial and word are read.
                    Cursor cr = this.rdb.rawQuery(String.format(Locale.ENGLISH,"SELECT serial,word FROM eng WHERE serial = ( SELECT serial FROM other WHERE ((word =  '%s') AND (ed IS NOT NULL)) ORDER BY LENGTH(ed) DESC LIMIT 1 )",findWord),null);
                    if (cr.moveToNext()) {
                        mainEngWord = cr.getString(0);
                        lst.add(cr.getString(1));
                    }
                    cr.close();

                    if (mainEngWord != null) {
                        // Only a word that has a detailed entry is recorded in the other-language
                        // history, using the serial found above; historySize limits how many rows
                        // that table keeps.
                        addToHistoryOther(mainEngWord, findWord.replace("''","'"), System.currentTimeMillis(),historySize);
                    }

                }catch (Exception e){
                    this.lastException=e;
                    e.printStackTrace();
                }


                // A word may appear in other under several serials, so this can return several eng
                // words; lst.contains keeps the one already added from being listed twice.
                Cursor cr = this.rdb.rawQuery(String.format("SELECT word FROM eng WHERE serial IN ( SELECT serial FROM other WHERE word = '%s')",findWord),null);
                while (cr.moveToNext()) {
                    String tmpWord = cr.getString (0);

                    if (!lst.contains(tmpWord)) {
                        lst.add(tmpWord);
                    }
                }
                cr.close();

                // Each oten row for the word holds an encrypted JSON array of English words; every
                // array is decrypted and merged into the list without repeats.
                cr = this.rdb.rawQuery(String.format("SELECT en FROM oten WHERE ot = '%s'",findWord),null);
                while (cr.moveToNext()) {
                    if(!cr.isNull(0)){
                        byte tmp[] = cr.getBlob(0);
                        // Blobs of four bytes or less are skipped and not decrypted.
                        if(tmp.length>4){
                            JSONArray en = new JSONArray(new String(EncryptionUtils.decrypt(tmp), "UTF-8"));
                            for (int i = 0; i < en.length(); i++) {
                                String tmpWord = en.getString (i);

                                if (!lst.contains(tmpWord)) {
                                    lst.add(tmpWord);
                                }
                            }
                        }
                    }
                }
                cr.close();

                // The list is copied into ret after the input, so ret[0] is the input and ret[1]
                // onward are English words in the order they were found.
                int size = lst.size();

                for (int i = 0; i < size; i++) {
                    ret.put(lst.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same split as addWord, but the first piece replaces other.word for an existing serial
     * instead of inserting a new row; later pieces become new oten rows carrying the eng text, and
     * every piece is again put into other_words.
     */
    public void updateWordMeaning(String serial,String eng,String de){
        try {
            String tmpArr[] = de.split(",");
            for (int i = 0; i < tmpArr.length; i++) {
                if(i!=0){
                    ContentValues val = new ContentValues();
                    val.put("ot", tmpArr[i].trim());
                    JSONArray tmp = new JSONArray();
                    tmp.put(eng);
                    val.put("en", EncryptionUtils.encrypt(tmp.toString().getBytes()));
                    this.wdb.insertOrThrow("oten",null,val);
                }else{
                    try {
                        ContentValues val = new ContentValues();
                        val.put("word", tmpArr[i].trim());
                        // Update failures are only printed here, so the oten and other_words steps
                        // still run for this piece.
                        this.wdb.update("other",val, " serial = " + serial + " ",null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ContentValues val = new ContentValues();
                val.put("word", tmpArr[i].trim());
                this.wdb.insertOrThrow("other_words",null,val);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends up to count eng words starting with the given prefix to the caller's list, each
     * passed through Utils.initCap, and returns that same list; on failure the list holds whatever
     * was added before the error.
     */
    public final List<String> searchEnglishWords(String start,int count,List<String> wordList,boolean sortAscending){
        try {
            Cursor cr;
            String statement;
            start = start.toUpperCase(Locale.ENGLISH).replace("'","''");
            if(sortAscending){
                // The prefix is uppercased and escaped, then given a trailing % for LIKE; for
                // start "ho" and count 20 the query asks for words like 'HO%' with LIMIT 20.
                statement=String.format(Locale.ENGLISH,"SELECT word FROM eng WHERE word like '%s' ORDER BY word ASC LIMIT %d ",start+"%",count);
            }else{
                // Without ORDER BY, SQLite returns rows in whatever order the query plan yields.
                statement=String.format(Locale.ENGLISH,"SELECT word FROM eng WHERE word like '%s' LIMIT %d ",start+"%",count);
            }
            cr=this.rdb.rawQuery(statement,null);
            while (cr.moveToNext()) {
                wordList.add(Utils.initCap(cr.getString(0)));
            }
            cr.close();


        } catch (Exception e) {
            e.printStackTrace();
        }

        return wordList;
    }

    /**
     * Returns up to count other_words entries that start with the prefix; unlike the English
     * search the prefix is not uppercased.
     */
    public final List<String> searchOtherWords(String start,int count,boolean sortAscending) {
        List<String> retValue=new ArrayList<>();
        try {
            Cursor cr;
            String statement;
            start=start.replace("'","''");
            if(sortAscending){
                statement=String.format(Locale.ENGLISH,"SELECT word FROM other_words WHERE ( word like '%s' ) "+" ORDER BY word ASC LIMIT %d ",start+"%",count);
            }else{
                statement=String.format(Locale.ENGLISH,"SELECT word FROM other_words WHERE ( word like '%s' ) "+" LIMIT %d ",start+"%",count);
            }
            cr=this.rdb.rawQuery(statement,null);
            while (cr.moveToNext()) {
                retValue.add (cr.getString (0));
            }
            cr.close();


        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Fills the result from the first prefix and tops it up from the second prefix when fewer than
     * count rows came back; the second query is always sorted ascending.
     */
    public final List<String> searchOtherWords(String start,String start2,int count,boolean sortAscending) {
        List<String> retValue=new ArrayList<>();
        try {
            Cursor cr;
            String statement;
            start=start.replace("'","''");
            start2=start2.replace("'","''");
            if(sortAscending){
                statement=String.format(Locale.ENGLISH,"SELECT word FROM other_words WHERE ( word like '%s' ) "+" ORDER BY word ASC LIMIT %d ",start+"%",count);
            }else{
                statement=String.format(Locale.ENGLISH,"SELECT word FROM other_words WHERE ( word like '%s' ) "+" LIMIT %d ",start+"%",count);
            }
            cr=this.rdb.rawQuery(statement,null);
            while (cr.moveToNext()) {
                retValue.add (cr.getString (0));
            }
            cr.close();

            // Worked case: count 10 and seven matches for the first prefix leave tmp 3, so the
            // second query uses LIMIT 3; a full first pass leaves tmp 0 and skips it.
            int tmp=count-retValue.size();

            if(tmp>0){
                cr = this.rdb.rawQuery(String.format(Locale.ENGLISH,"SELECT word FROM other_words WHERE ( word like '%s' ) "+" ORDER BY word ASC LIMIT %d ",start2+"%",tmp),null);

                while (cr.moveToNext()) {
                    retValue.add (cr.getString (0));
                }

                cr.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Collects the distinct English words for one other-language word, first through other.word
     * and then through the decrypted oten lists, in the same way as the popup lookup but without
     * the main-entry step and without writing history.
     */
    public final List<String> searchEnglishFromOtherWords(String start) {
        List<String> ret=new ArrayList<>();
        try {
            String word=start.replace("'","''");
            if(word.length()!=0){
                Cursor cr = this.rdb.rawQuery(String.format("SELECT word FROM eng WHERE serial IN ( SELECT serial FROM other WHERE word = '%s')",word),null);
                while (cr.moveToNext()) {
                    String tmpDat=cr.getString(0);
                    if(!ret.contains(tmpDat)){
                        ret.add(tmpDat);
                    }
                }
                cr.close();

                cr = this.rdb.rawQuery(String.format("SELECT en FROM oten WHERE ot = '%s'",word),null);
                while (cr.moveToNext()) {
                    if(!cr.isNull(0)){
                        byte tmp[]=cr.getBlob(0);
                        if(tmp.length>4){
                            JSONArray en = new JSONArray(new String(EncryptionUtils.decrypt(tmp), "UTF-8"));
                            for (int i = 0; i < en.length(); i++) {
                                String tmpDat=en.getString(i);
                                if(!ret.contains(tmpDat)){
                                    ret.add(tmpDat);
                                }
                            }
                        }
                    }
                }
                cr.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds the popup for an English word: the input as given, then the matching other.word, then
     * the oten ot words whose serials appear in that entry's ed groups. It records the lookup in
     * history and returns null for empty input.
     */
    public final JSONArray getDataFromWordForPopup(String word,int historySize) {
        String primaryId = null;
        JSONArray ret=new JSONArray();
        try {

            ret.put(word);


            // Escaped first and then uppercased; for "don't" this gives DON''T, which matches the
            // uppercased eng rows.
            word = word.replace("'","''").toUpperCase(Locale.ENGLISH);

            String serial = null;

            // An empty word returns null rather than the one-entry array the other-word popup
            // returns.
            if (word.length() == 0) {
                return null;
            }

            try {
                // The inner SELECT takes the first eng row with this word, and other is then read
                // by that serial.
                Cursor cr = this.rdb.rawQuery(String.format("SELECT serial,word,ed FROM other WHERE serial = (SELECT serial FROM eng WHERE word = '%s')", word),null);
                if (cr.moveToNext()) {
                    serial=cr.getString(0);
                    ret.put(cr.getString(1));
                    if(!cr.isNull(2)){
                        byte tmp[] = cr.getBlob(2);
                        if (tmp.length > 4) {
                            JSONArray detailsArr = new JSONArray(new String(EncryptionUtils.decrypt(tmp), "UTF-8"));

                            // primaryId is a comma-separated list of oten serials drawn from the
                            // ed groups, or null when there are none.
                            primaryId = getOtherIds(detailsArr);
                        }
                    }
                }
                cr.close();


                if(serial!=null){
                    // History is written only when other has a row for the word, using the
                    // original text with the doubled quotes turned back.
                    addToHistory(serial, word.replace("''","'"), System.currentTimeMillis(),historySize);
                }

            }catch (Exception e){
                Log.i("DREG",Utils.getException(e));
                e.printStackTrace();
            }

            if(primaryId!=null){
                // Appends each ot word for those serials after the translation; a failure here is
                // only logged and ret keeps what it already has.
                JSONArray others=getOtherWordsForPopup(primaryId);
                int size=others.length();
                for (int i = 0; i < size; i++) {
                    ret.put(others.get(i));
                }
            }
        } catch (Exception e) {
            Log.i("DREG",Utils.getException(e));
        }
        return ret;
    }

    /**
     * Returns the ot column of every oten row whose serial is in primaryId; the text goes into IN
     * ( ) as it is, so it must already be a comma-separated number list such as "10,11,12".
     */
    public final JSONArray getOtherWordsForPopup(String primaryId){
        JSONArray ret=new JSONArray();
        try {
            Cursor cr = this.rdb.rawQuery("SELECT ot FROM oten WHERE serial IN (" + primaryId + ") ", null);

            while (cr.moveToNext()) {
                ret.put(cr.getString(0));
            }

            cr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * True when eng holds the uppercased word; the same check as isWordInDatabase, which selects
     * serial instead of word.
     */
    public final boolean isEnglishWord(String word) {
        boolean ret=false;
        try {
            word = word.replace("'","''").toUpperCase(Locale.ENGLISH);
            Cursor cr = this.rdb.rawQuery(String.format("SELECT word FROM eng WHERE  word = '%s'",word),null);

            if(cr.moveToNext()){
                ret=true;
            }

            cr.close();



        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Compares the escaped and uppercased input with other_words.word.
     */
    public final boolean isOtherWord(String word) {
        boolean ret=false;
        try {
            word = word.replace("'","''").toUpperCase(Locale.ENGLISH);
            Cursor cr = this.rdb.rawQuery(String.format("SELECT word FROM other_words WHERE word = '%s'",word),null);

            if(cr.moveToNext()){
                ret=true;
            }

            cr.close();



        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the detailed entry for an English word as seven strings: 0 serial, 1 other.word, 2
     * the tr column or null, 3 the expanded ed groups as JSON, 4 ant or null, 5 exm or null, 6 def
     * or null. It returns null when the word is empty or not found.
     */
    public final String[] getDataFromWord(String word, boolean phonetics, boolean showAntonyms, boolean showExamples, boolean showDefinitions) {
        String primaryId = null;
        try {
            word = word.replace("'","''").toUpperCase(Locale.ENGLISH);

            if (word.length() == 0) {
                return null;
            }

            String[] data = null;
            String tr=null;
            String an=null;
            String ex=null;
            String de=null;

            // Each flag chooses between a column name and the SQL literal null, so a disabled
            // field still takes its place in the result and reads back as a Java null.
            if(phonetics){
                tr="tr";
            }else{
                tr="null";
            }

            if(showAntonyms){
                an="ant";
            }else{
                an="null";
            }

            if(showExamples){
                ex="exm";
            }else{
                ex="null";
            }

            if(showDefinitions){
                de="def";
            }else{
                de="null";
            }

            // Order matches the five %s placeholders below: tr, an, ex, de, then the escaped word;
            // with only phonetics on the query selects serial,word,tr,ed,null,null,null.
            Object tmpArr[]={tr,an,ex,de,word};

            JSONArray details = null;
            try {
                // Column 3 is ed; it is read separately as a blob below, not as a string.
                Cursor cr = this.rdb.rawQuery(String.format("SELECT serial,word,%s,ed,%s,%s,%s FROM other WHERE serial = (SELECT serial FROM eng WHERE word = '%s')",tmpArr),null);
                if (cr.moveToNext()) {
                    // data[3] stays null unless the ed groups are expanded later on.
                    data = new String[7];
                    data[0] = cr.getString(0);
                    data[1] = cr.getString(1);
                    data[2] = cr.getString(2);
                    data[4] = cr.getString(4);
                    data[5] = cr.getString(5);
                    data[6] = cr.getString(6);
                    if(!cr.isNull(3)){
                        byte tmp[] = cr.getBlob(3);
                        if (tmp.length > 4) {
                            JSONArray detailsArr = new JSONArray(new String(EncryptionUtils.decrypt(tmp), "UTF-8"));

                            details = detailsArr;
                            primaryId = getOtherIds(detailsArr);
                        }
                    }
                }
                cr.close();


            }catch (Exception e){
                this.lastException=e;
                Log.i("DREG",Utils.getException(e));
                e.printStackTrace();
            }

            // No ed groups, or a failed query, returns data as it stands, which is null if the
            // word was not found.
            if(primaryId==null){
                return data;
            }else{
                try {
                    SparseArray<JSONArray> wordData=getOtherWords(primaryId);



                    JSONArray ret=new JSONArray();
                    // details is the decrypted ed array, each group being [first value, oten
                    // serial, oten serial, ...].
                    int size=details.length();


                    // Rebuilds each group as [first value, [ot, eng...], [ot, eng...]]; for group
                    // [2,10,11] with oten 10 giving ["x","A"] and 11 giving ["y","B"], the result
                    // is [2,["x","A"],["y","B"]]. Serials with no oten row are dropped.
                    for (int i = 0; i < size; i++) {
                        JSONArray word2=details.getJSONArray(i);
                        JSONArray wordMeaning2=new JSONArray();
                        wordMeaning2.put(word2.getInt(0));
                        int size2=word2.length();
                        for (int j = 1; j < size2; j++) {
                            // wordData is keyed by oten serial, so each lookup here costs no
                            // further query.
                            JSONArray tmpMeaning= wordData.get(word2.getInt(j));
                            if(tmpMeaning!=null){
                                wordMeaning2.put(tmpMeaning);
                            }
                        }

                        ret.put(wordMeaning2);
                    }

                    // If expansion throws, data[3] stays null while the other fields are still
                    // returned.
                    data[3] = ret.toString();
                } catch (Exception e) {
                    Log.i("DREG", Utils.getException(e));
                }
            }

            return data;
        } catch (Exception e) {
            Log.i("DREG",Utils.getException(e));
        }
        return null;
    }

    /**
     * Used only by getDataFromOtherWord's fallback: returns a five-string entry (serial, word, tr
     * or null, expanded ed, ant or null) for an English word, but only when its other row has a
     * non-null ed; otherwise null.
     */
    private String[] getDataFromWordHavingDetails(String word, boolean phonetics, boolean showAntonyms) {
        String [] ret = null;
        String primaryId = null;
        try {
            word = word.replace("'","''").toUpperCase(Locale.ENGLISH);

            String[] data = new String[5];
            String tr;
            String an;

            if(phonetics){
                tr="tr";
            }else{
                tr="null";
            }

            if(showAntonyms){
                an="ant";
            }else{
                an="null";
            }

            Object tmpArr[]={tr,an,word};

            JSONArray details = null;
            try {
                // The ed IS NOT NULL condition is what makes this return null for entries without
                // details, so the fallback loop keeps trying other English words.
                Cursor cr = this.rdb.rawQuery(String.format(Locale.ENGLISH,"SELECT serial,word,%s,ed,%s FROM other WHERE (serial = (SELECT serial FROM eng WHERE word = '%s')) AND (ed IS NOT NULL)",tmpArr),null);
                if (cr.moveToNext()) {
                    // ret is set as soon as a row is found, so the entry is returned even if
                    // expanding ed fails below.
                    ret=data;
                    data[0] = cr.getString(0);
                    data[1] = cr.getString(1);
                    data[2] = cr.getString(2);
                    data[4] = cr.getString(4);
                    if(!cr.isNull(3)){
                        byte tmp[] = cr.getBlob(3);
                        if (tmp.length > 4) {
                            JSONArray detailsArr = new JSONArray(new String(EncryptionUtils.decrypt(tmp), "UTF-8"));

                            details = detailsArr;
                            primaryId = getOtherIds(detailsArr);
                        }
                    }
                }
                cr.close();


            }catch (Exception e){
                this.lastException=e;
                e.printStackTrace();
            }

            if(primaryId!=null){
                try {
                    SparseArray<JSONArray> wordData=getOtherWords(primaryId);



                    JSONArray detailsArr=new JSONArray();
                    int size=details.length();


                    for (int i = 0; i < size; i++) {
                        JSONArray word2=details.getJSONArray(i);
                        JSONArray wordMeaning2=new JSONArray();
                        wordMeaning2.put(word2.getInt(0));
                        int size2=word2.length();
                        for (int j = 1; j < size2; j++) {
                            JSONArray tmpMeaning= wordData.get(word2.getInt(j));
                            if(tmpMeaning!=null){
                                wordMeaning2.put(tmpMeaning);
                            }
                        }

                        detailsArr.put(wordMeaning2);
                    }

                    data[3] = detailsArr.toString();
                } catch (Exception e) {
                    // Still returns the row read above when expanding ed fails, with data[3] left
                    // null.
                    ret=data;
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the detailed entry for an other-language word in the five-string layout of
     * getDataFromWordHavingDetails, taking the other row with the longest ed among rows with a
     * non-null ed. When none exists, it tries the English words listed in oten for the word. It
     * returns null for empty input or no match.
     */
    public final String[] getDataFromOtherWord(String word, boolean phonetics, boolean showAntonyms) {
        String primaryId = null;
        try {
            String dword=word.replace("'","''");

            if (dword.length() == 0) {
                return null;
            }

            String[] data = null;

            String tr;
            String an;

            if(phonetics){
                tr="tr";
            }else{
                tr="null";
            }

            if(showAntonyms){
                an="ant";
            }else{
                an="null";
            }

            Object tmpArr[]={tr,an,dword};

            JSONArray details = null;
            try {
                // The input is matched as given, with quotes doubled but no case change.
                Cursor cr = this.rdb.rawQuery(String.format(Locale.ENGLISH,"SELECT serial,word,%s,ed,%s FROM other WHERE ((word =  '%s') AND (ed IS NOT NULL)) ORDER BY LENGTH(ed) DESC LIMIT 1",tmpArr),null);
                if (cr.moveToNext()) {
                    data = new String[5];
                    data[0] = cr.getString(0);
                    data[1] = cr.getString(1);
                    data[2] = cr.getString(2);
                    data[4] = cr.getString(4);
                    if(!cr.isNull(3)){
                        byte tmp[] = cr.getBlob(3);
                        if (tmp.length > 4) {
                            JSONArray detailsArr = new JSONArray(new String(EncryptionUtils.decrypt(tmp), "UTF-8"));

                            details = detailsArr;
                            primaryId = getOtherIds(detailsArr);
                        }
                    }
                }
                cr.close();


            }catch (Exception e){
                this.lastException=e;
                e.printStackTrace();
                // A failed main query returns at once, which skips the oten fallback below.
                return data;
            }

            // Same expansion of ed groups as getDataFromWord, writing the result into data[3].
            if(primaryId!=null){
                try {
                    SparseArray<JSONArray> wordData=getOtherWords(primaryId);


                    JSONArray ret=new JSONArray();
                    int size=details.length();


                    for (int i = 0; i < size; i++) {
                        JSONArray word2=details.getJSONArray(i);
                        JSONArray wordMeaning2=new JSONArray();
                        wordMeaning2.put(word2.getInt(0));
                        int size2=word2.length();
                        for (int j = 1; j < size2; j++) {
                            JSONArray tmpMeaning= wordData.get(word2.getInt(j));
                            if(tmpMeaning!=null){
                                wordMeaning2.put(tmpMeaning);
                            }
                        }

                        ret.put(wordMeaning2);
                    }

                    data[3] = ret.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // no detailed entry for this word: try the English words it translates to
            if(data==null){
                // oten rows are tried longest en blob first, and inside each decrypted list the
                // English words are tried in order; the first one with a detailed entry ends both
                // loops.
                Cursor cr = this.rdb.rawQuery(String.format("SELECT en from oten WHERE ot = '%s' ORDER BY LENGTH(en) DESC ",dword),null);

                while (cr.moveToNext()) {
                    if(!cr.isNull(0)){
                        byte tmp[]=cr.getBlob(0);
                        if(tmp.length>4){
                            JSONArray en = new JSONArray(new String(EncryptionUtils.decrypt(tmp), "UTF-8"));
                            for (int i = 0; i < en.length(); i++) {
                                // Phonetics and antonyms are off here, so a fallback entry has
                                // null in slots 2 and 4 whatever the caller asked for.
                                data=getDataFromWordHavingDetails(en.getString(i),false,false);
                                if(data!=null){
                                    break;
                                }
                            }

                            if(data!=null){
                                break;
                            }
                        }
                    }
                }

                cr.close();
            }

            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the eng word with this serial as stored, or null; the serial goes into the SQL
     * unquoted.
     */
    public final String getEnglisWordFromSerial(String serial){
        String ret=null;
        try {
            Cursor cr = this.rdb.rawQuery(String.format("SELECT word FROM eng WHERE serial = %s", serial),null);
            if (cr.moveToNext()) {
                ret=cr.getString(0);
            }
            cr.close();
        } catch (Exception e1) {
            try {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Looks up several words at once and returns one list per input word that matched, in input
     * order. With isEng each list is [eng word, other word]; otherwise each is [other word, eng
     * word, ...] and also includes the English words decrypted from oten.
     */
    public final List<List<String>> getDataFromWords(String list[],boolean isEng) {
        List<List<String>> ret=new ArrayList<>();
        try {
            // Builds one ? per word for binding; for three words str is "?,?,?", and the array is
            // passed as the bound values, so words are matched exactly as given, with no
            // uppercasing.
            String str = "?";
            for (int i = 1; i < list.length; i++) {
                str += ",?";
            }


                // Chooses whether the IN list filters eng.word or other.word.
                Object tmpArr[]={isEng?"eng":"other",str};
                Cursor cr = this.rdb.rawQuery(String.format("SELECT other.word,eng.word FROM eng,other WHERE  ( other.serial = eng.serial ) AND (%s.word in (%s))",tmpArr),list);

                Map<String,List<String>>  list2=new HashMap<>();


                while (cr.moveToNext()) {
                    String tmpEng=cr.getString(1);
                    String tmpOt=cr.getString(0);
                    // English keys get a fresh list per row, so if an eng word had two other rows
                    // the later one would replace the earlier.
                    if(isEng){
                        ArrayList<String> tmpLs=new ArrayList<>();
                        tmpLs.add(tmpEng);
                        list2.put(tmpEng,tmpLs);
                        tmpLs.add(tmpOt);
                    }else{
                        // Other-language keys gather every eng word joined to them, first [other
                        // word, eng word] and then further distinct eng words.
                        List<String> engs=list2.get(tmpOt);
                        if(engs==null){
                            engs=new ArrayList<>();
                            engs.add(tmpOt);
                            engs.add(tmpEng);
                            list2.put(tmpOt,engs);
                        }else{
                            if(!engs.contains(tmpEng)){
                                engs.add(tmpEng);
                            }
                        }
                    }
                }
                cr.close();

                if(!isEng){
                    // Only for other-language input: the oten lists add English words to existing
                    // entries or create entries for words found only in oten.
                    cr = this.rdb.rawQuery(String.format("SELECT en,ot FROM oten WHERE ot in (%s)",str),list);
                    while (cr.moveToNext()) {
                        if(!cr.isNull(0)){
                            String tmpOt=cr.getString(1);
                            List<String> ls=list2.get(tmpOt);
                            boolean isNew=false;
                            // A word seen only in oten starts with an empty list; it is saved,
                            // with the ot word put at index 0, only if decryption gave at least
                            // one English word.
                            if(ls==null){
                                isNew=true;
                            }
                            if(isNew){
                                ls=new ArrayList<>();
                            }
                            byte tmp[]=cr.getBlob(0);
                            if(tmp.length>4){
                                JSONArray en = new JSONArray(new String(EncryptionUtils.decrypt(tmp), "UTF-8"));
                                for (int i = 0; i < en.length(); i++) {
                                    String tmpDat=en.getString(i);
                                    if(!ls.contains(tmpDat)){
                                        ls.add(tmpDat);
                                    }
                                }
                            }

                            // Existing lists were already in the map, so only new ones need adding
                            // here.
                            if(ls.size()>0&&isNew){
                                ls.add(0,tmpOt);
                                list2.put(tmpOt,ls);
                            }

                        }
                    }
                    cr.close();
                }

                // The map does not keep input order, so the result is built by walking the input
                // array and skipping words with no entry.
                int size2=list.length;
                for (int i = 0; i < size2; i++) {
                    String tmp=list[i];
                    List<String> lss=list2.get(tmp);
                    if(lss!=null){
                        ret.add(lss);
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Joins every entry after index 0 of each group into one comma list; for [[3,10,11],[5,12]]
     * the result is "10,11,12". It returns null when there are no such entries, and on a parse
     * error it returns what was joined so far.
     */
    private String getOtherIds(JSONArray details) {
        String ids = null;
        try {
            int size=details.length();
            for (int i = 0; i < size ; i++) {
                JSONArray tmp=details.getJSONArray(i);
                int size2=tmp.length();
                // Index 0 of each group is left out because it is not an oten serial.
                for (int j = 1; j < size2; j++) {
                    if (ids == null){
                        ids = Integer.toString(tmp.getInt(j));
                    }else{
                        ids += "," + Integer.toString(tmp.getInt(j));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }



    /**
     * Reads oten rows by the comma-separated serial list and returns them keyed by serial, each as
     * [ot, eng1, eng2, ...] with the English words decrypted from en; a row with a short or null
     * blob gives just [ot].
     */
    public final SparseArray<JSONArray> getOtherWords(String ids){
        SparseArray<JSONArray> retValue=new SparseArray<>();
        try {
            Cursor cr = this.rdb.rawQuery("SELECT serial,ot,en FROM oten WHERE serial IN (" + ids + ") ",null);

            while (cr.moveToNext()) {
                JSONArray retWord=new JSONArray();
                // SparseArray keys are ints, so the serials must fit in an int.
                int serial=cr.getInt (0);
                retWord.put (cr.getString (1));

                if(!cr.isNull(2)){
                    byte tmp[]=cr.getBlob(2);
                    if(tmp.length>4){
                        JSONArray en = new JSONArray(new String(EncryptionUtils.decrypt(tmp), "UTF-8"));
                        int size=en.length();
                        for (int i = 0; i < size; i++) {
                            retWord.put(en.get(i));
                        }
                    }
                }
                retValue.put(serial,retWord);
            }
            cr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Fills four collections owned by the caller from the type table: serial to ps, ps to serial,
     * and the ps values and serials as parallel lists in query order; nothing is cleared first.
     */
    public final void initTypeMapping(SparseArray<String> IDSToPS, Map<String, Integer> PSToID, List<String> PS_VALUES, List<Integer> PS_IDS) {
        try {
            Cursor cr = this.rdb.rawQuery("SELECT serial,ps FROM type ",null);

            while (cr.moveToNext()) {
                int serial=cr.getInt (0);
                String ps=cr.getString (1);
                IDSToPS.put(serial, ps);
                PSToID.put(ps,serial);
                PS_VALUES.add(ps);
                PS_IDS.add(serial);
            }
            cr.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when eng holds the escaped and uppercased text.
     */
    public final boolean isWordInDatabase(String text){
        boolean ret=false;
        try {
            text = text.replace("'","''").toUpperCase(Locale.ENGLISH);

            Cursor cr = this.rdb.rawQuery(String.format("SELECT serial FROM eng WHERE word = '%s'" ,text),null);

            if(cr.moveToNext()){
                ret=true;
            }

            cr.close();



        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The word is uppercased before matching, as addToStudyPlan stores it.
     */
    public final boolean isInStudyPlan(String word){
        boolean isInStudyPacket=false;
        try{
            Cursor cr=this.rdb.rawQuery(String.format(Locale.ENGLISH,"SELECT COUNT(*) FROM %s WHERE word ='%s' ",NEW_STUDY_PLAN_TABLE_NAME,word.toUpperCase(Locale.ENGLISH).replace("'","''")),null);
            if(cr.moveToNext()){
                // Counts exactly equal to 1 give true; the other-language check below accepts any
                // count of 1 or more.
                if(cr.getInt(0)==1){
                    isInStudyPacket=true;
                }
            }
            cr.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return isInStudyPacket;
    }

    /**
     * Matches the word with quotes doubled but without uppercasing, while addToStudyPlanOther
     * stores it uppercased.
     */
    public final boolean isInStudyPlanOther(String word){
        boolean isInStudyPacket=false;
        try{
            Cursor cr=this.rdb.rawQuery(String.format(Locale.ENGLISH,"SELECT COUNT(*) FROM %s WHERE word ='%s' ",NEW_STUDY_PLAN_OTHER_TABLE_NAME,word.replace("'","''")),null);
            if(cr.moveToNext()){
                if(cr.getInt(0)>=1){
                    isInStudyPacket=true;
                }
            }
            cr.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return isInStudyPacket;
    }

    /**
     * Adds or refreshes a study-plan row; serial is the primary key, so adding the same serial
     * again replaces its word and time instead of adding a second row.
     */
    public final void addToStudyPlan(String serial,String word,long time){
        try{
            ContentValues val=new ContentValues();
            val.put("serial", serial);
            val.put("word", word.toUpperCase(Locale.ENGLISH));
            val.put("add_time", time);
            // CONFLICT_REPLACE deletes the clashing row and inserts the new one.
            this.wdb.insertWithOnConflict(NEW_STUDY_PLAN_TABLE_NAME,null,val,SQLiteDatabase.CONFLICT_REPLACE);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Like addToStudyPlan, but when the insert fails and the table is missing, it creates the
     * table and tries once more; val is declared outside the try so the retry can reuse it.
     */
    public final void addToStudyPlanOther(String serial,String word,long time){
        ContentValues val=new ContentValues();
        try{

            val.put("serial", serial);
            val.put("word", word.toUpperCase(Locale.ENGLISH));
            val.put("add_time", time);
            this.wdb.insertWithOnConflict(NEW_STUDY_PLAN_OTHER_TABLE_NAME,null,val,SQLiteDatabase.CONFLICT_REPLACE);
        }catch(Exception e){
            // The retry happens only when the table is absent; a failure for any other reason is
            // just printed.
            try{
                if(!doesExistsTable(NEW_STUDY_PLAN_OTHER_TABLE_NAME)) {
                    this.wdb.execSQL("create table if not exists "+NEW_STUDY_PLAN_OTHER_TABLE_NAME+"("+"serial INTEGER PRIMARY KEY , word TEXT , add_time INTEGER NOT NULL"+")");
                    this.wdb.insertWithOnConflict(NEW_STUDY_PLAN_OTHER_TABLE_NAME,null,val,SQLiteDatabase.CONFLICT_REPLACE);
                }
            }catch (Exception e2){
            }
            e.printStackTrace();
        }
    }

    /**
     * Deletes by serial; the serial goes into the WHERE text unquoted.
     */
    public final void removeFromStudyPlan(String serial){
        try{
            this.wdb.delete(NEW_STUDY_PLAN_TABLE_NAME, " serial = " + serial + " ", null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public final void removeFromStudyPlanOther(String serial){
        try{
            this.wdb.delete(NEW_STUDY_PLAN_OTHER_TABLE_NAME, " serial = " + serial + " ", null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records a history entry, replacing any row with the same serial, and then trims the table to
     * the historySize newest rows by add_time.
     */
    public final void addToHistory(String serial,String word,long time,int historySize){
        try{
            ContentValues val=new ContentValues();
            val.put("serial", serial);
            val.put("word", word.toUpperCase(Locale.ENGLISH));
            val.put("add_time", time);
            this.wdb.insertWithOnConflict(NEW_HISTORY_TABLE_NAME,null,val,SQLiteDatabase.CONFLICT_REPLACE);
            // LIMIT historySize,1000 skips the newest historySize rows and deletes up to the next
            // 1000; with historySize 50 and 53 rows, the 3 oldest are deleted.
            this.wdb.delete(NEW_HISTORY_TABLE_NAME, " serial IN ( SELECT SERIAL FROM " + NEW_HISTORY_TABLE_NAME + " ORDER BY add_time DESC " + " LIMIT "+historySize+",1000 ) ",null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same insert-then-trim as addToHistory for the other-language history, with the
     * create-and-retry fallback when the table is missing.
     */
    public final void addToHistoryOther(String serial,String word,long time,int historySize){
        ContentValues val=new ContentValues();
        try{
            val.put("serial", serial);
            val.put("word", word.toUpperCase(Locale.ENGLISH));
            val.put("add_time", time);
            this.wdb.insertWithOnConflict(NEW_HISTORY_OTHER_TABLE_NAME,null,val,SQLiteDatabase.CONFLICT_REPLACE);
            this.wdb.delete(NEW_HISTORY_OTHER_TABLE_NAME, " serial IN ( SELECT SERIAL FROM " + NEW_HISTORY_OTHER_TABLE_NAME + " ORDER BY add_time DESC " + " LIMIT "+historySize+",1000 ) ",null);
        }catch(Exception e){
            // The fallback retries the insert but not the trim.
            try{
                if(!doesExistsTable(NEW_HISTORY_OTHER_TABLE_NAME)) {
                    this.wdb.execSQL("create table if not exists "+NEW_HISTORY_OTHER_TABLE_NAME+"("+"serial INTEGER PRIMARY KEY , word TEXT , add_time INTEGER NOT NULL"+")");
                    this.wdb.insertWithOnConflict(NEW_HISTORY_OTHER_TABLE_NAME,null,val,SQLiteDatabase.CONFLICT_REPLACE);
                }
            }catch (Exception e2){
            }
            e.printStackTrace();
        }
    }

    /**
     * History insert without trimming, used when restoring a backup so that every restored entry
     * is kept.
     */
    public final void addToHistory(String serial,String word,long time){
        try{
            ContentValues val=new ContentValues();
            val.put("serial", serial);
            val.put("word", word.toUpperCase(Locale.ENGLISH));
            val.put("add_time", time);
            this.wdb.insertWithOnConflict(NEW_HISTORY_TABLE_NAME,null,val,SQLiteDatabase.CONFLICT_REPLACE);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Other-language insert without trimming, with the same create-and-retry fallback.
     */
    public final void addToHistoryOther(String serial,String word,long time){
        ContentValues val=new ContentValues();
        try{
            val.put("serial", serial);
            val.put("word", word.toUpperCase(Locale.ENGLISH));
            val.put("add_time", time);
            this.wdb.insertWithOnConflict(NEW_HISTORY_OTHER_TABLE_NAME,null,val,SQLiteDatabase.CONFLICT_REPLACE);
        }catch(Exception e){
            try{
                if(!doesExistsTable(NEW_HISTORY_OTHER_TABLE_NAME)) {
                    this.wdb.execSQL("create table if not exists "+NEW_HISTORY_OTHER_TABLE_NAME+"("+"serial INTEGER PRIMARY KEY , word TEXT , add_time INTEGER NOT NULL"+")");
                    this.wdb.insertWithOnConflict(NEW_HISTORY_OTHER_TABLE_NAME,null,val,SQLiteDatabase.CONFLICT_REPLACE);
                }
            }catch (Exception e2){
            }
            e.printStackTrace();
        }
    }

    public final void removeFromHistory(String serial){
        try{
            this.wdb.delete(NEW_HISTORY_TABLE_NAME, " serial = " + serial + " ", null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Joins the serials into one IN list and deletes them in one statement; an empty list leaves
     * serials null and deletes nothing.
     */
    public final void removeFromHistory(List<String> list){
        String serials=null;
        try{
            for(int i=0;i<list.size();i++){
                if(serials==null){
                    serials=list.get(i);
                }else{
                    serials+=","+list.get(i);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return;
        }

        // The delete is outside the try, so a failing delete reaches the caller, unlike the
        // single-serial form.
        if(serials!=null){
            this.wdb.delete(NEW_HISTORY_TABLE_NAME, " serial IN ("+serials+") ", null);
        }
    }

    public final void removeFromHistoryOther(List<String> list){
        String serials=null;
        try{
            for(int i=0;i<list.size();i++){
                if(serials==null){
                    serials=list.get(i);
                }else{
                    serials+=","+list.get(i);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return;
        }

        if(serials!=null){
            this.wdb.delete(NEW_HISTORY_OTHER_TABLE_NAME, " serial IN ("+serials+") ", null);
        }
    }

    /**
     * Returns history rows in the order given by orderBy, which is put into the SQL as it is; each
     * row is [serial, eng word via Utils.initCap, other word, add_time as text].
     */
    public final List<String[]> getHistoryWidthWord(String orderBy){
        List<String[]> ret=new ArrayList<>();
        try{
            // Index 2 is left empty here and filled from other in a second query, matched by
            // serial through the map.
            String statement=String.format(Locale.ENGLISH, "SELECT serial,add_time,word FROM "+" %s ORDER BY %s", NEW_HISTORY_TABLE_NAME, orderBy);

            Map<String,String[]> history=new HashMap<>();
            Cursor cr=this.rdb.rawQuery(statement, null);

            String serials=null;

            while(cr.moveToNext()){
                String[] data=new String[4];
                data[0]=cr.getString(0);
                data[1]= Utils.initCap(cr.getString(2));
                data[3]=cr.getString(1);
                history.put(data[0],data);
                ret.add(data);

                if(serials==null){
                    serials=data[0];
                }else{
                    serials+=","+data[0];
                }
            }
            cr.close();

            // With no history rows serials stays null, the text becomes IN (null), and the query
            // matches nothing.
            cr=this.rdb.rawQuery("SELECT serial,word FROM other WHERE serial IN ("+serials+")",null);
            while (cr.moveToNext()) {
                String[] data=history.get(cr.getString(0));
                if(data!=null){
                    data[2]=cr.getString(1);
                }
            }
            cr.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same as getHistoryWidthWord for the other-language history, but the stored word goes to
     * index 2 and index 1 is filled from eng.
     */
    public final List<String[]> getHistoryOtherWidthWord(String orderBy){
        List<String[]> ret=new ArrayList<>();
        try{
            String statement=String.format(Locale.ENGLISH, "SELECT serial,add_time,word FROM "+" %s ORDER BY %s", NEW_HISTORY_OTHER_TABLE_NAME, orderBy);

            Map<String,String[]> history=new HashMap<>();
            Cursor cr=this.rdb.rawQuery(statement, null);

            String serials=null;

            while(cr.moveToNext()){
                String[] data=new String[4];
                data[0]=cr.getString(0);
                data[2]=cr.getString(2);
                data[3]=cr.getString(1);
                history.put(data[0],data);
                ret.add(data);

                if(serials==null){
                    serials=data[0];
                }else{
                    serials+=","+data[0];
                }
            }
            cr.close();

            // Rows whose serial has no eng row keep a null at index 1.
            cr=this.rdb.rawQuery("SELECT serial,word FROM eng WHERE serial IN ("+serials+")",null);
            while (cr.moveToNext()) {
                String[] data=history.get(cr.getString(0));
                if(data!=null){
                    data[1]=Utils.initCap(cr.getString(1));
                }
            }
            cr.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Stores one score row; name, val and type come from the caller and perform_time is the given
     * time.
     */
    public final void saveScore(String title,int level,int type,long time){
        try{
            ContentValues val=new ContentValues();
            val.put("name", title);
            val.put("perform_time", time);
            val.put("val", level);
            val.put("type", type);
            this.wdb.insertOrThrow("score",null,val);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same joined IN-list delete as removeFromHistory(List), against the English study plan.
     */
    public final void removeFromStudyPlan(List<String> list){
        String serials=null;
        try{
            for(int i=0;i<list.size();i++){
                if(serials==null){
                    serials=list.get(i);
                }else{
                    serials+=","+list.get(i);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return;
        }

        if(serials!=null){
            this.wdb.delete(NEW_STUDY_PLAN_TABLE_NAME, " serial IN ("+serials+") ", null);
        }
    }

    public final void removeFromStudyPlanOther(List<String> list){
        String serials=null;
        try{
            for(int i=0;i<list.size();i++){
                if(serials==null){
                    serials=list.get(i);
                }else{
                    serials+=","+list.get(i);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return;
        }

        if(serials!=null){
            this.wdb.delete(NEW_STUDY_PLAN_OTHER_TABLE_NAME, " serial IN ("+serials+") ", null);
        }
    }

    /**
     * Deletes score rows by serial in one statement; an empty list deletes nothing.
     */
    public final void deleteScores(List<String> list){
        String serials=null;
        try{
            for(int i=0;i<list.size();i++){
                if(serials==null){
                    serials=list.get(i);
                }else{
                    serials+=","+list.get(i);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return;
        }

        if(serials!=null){
            this.wdb.delete("score", " serial IN ("+serials+") ",null);
        }
    }

    /**
     * Deletes every English study-plan row.
     */
    public final void removeFromStudyPlan(){
        try{
            this.wdb.delete(NEW_STUDY_PLAN_TABLE_NAME,null,null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public final void deleteScores(){
        try{
            this.wdb.delete("score",null,null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns study-plan rows in the same four-slot layout as getHistoryWidthWord, with index 2
     * filled from other.
     */
    public final List<String[]> getStudyPlanWidthWord(String orderBy){
        List<String[]> ret=new ArrayList<>();
        try{
            String statement=String.format(Locale.ENGLISH, "SELECT serial,add_time,word FROM %s ORDER BY %s",NEW_STUDY_PLAN_TABLE_NAME,orderBy);
            Map<String,String[]> studyPacket=new HashMap<>();
            Cursor cr=this.rdb.rawQuery(statement, null);

            String serials=null;

            while(cr.moveToNext()){
                String[] data=new String[4];
                data[0]=cr.getString(0);
                data[1]=Utils.initCap(cr.getString(2));
                data[3]=cr.getString(1);
                studyPacket.put(data[0],data);
                ret.add(data);

                if(serials==null){
                    serials=data[0];
                }else{
                    serials+=","+data[0];
                }
            }
            cr.close();

            cr=this.rdb.rawQuery("SELECT serial,word FROM other WHERE serial IN ("+serials+")",null);
            while (cr.moveToNext()) {
                String[] data=studyPacket.get(cr.getString(0));
                if(data!=null){
                    data[2]=cr.getString(1);
                }
            }
            cr.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Other-language study plan in the layout of getHistoryOtherWidthWord, with index 1 filled
     * from eng.
     */
    public final List<String[]> getStudyPlanOtherWidthWord(String orderBy){
        List<String[]> ret=new ArrayList<>();
        try{
            String statement=String.format(Locale.ENGLISH, "SELECT serial,add_time,word FROM %s ORDER BY %s",NEW_STUDY_PLAN_OTHER_TABLE_NAME,orderBy);
            Map<String,String[]> studyPacket=new HashMap<>();
            Cursor cr=this.rdb.rawQuery(statement, null);

            String serials=null;

            while(cr.moveToNext()){
                String[] data=new String[4];
                data[0]=cr.getString(0);
                data[2]=cr.getString(2);
                data[3]=cr.getString(1);
                studyPacket.put(data[0],data);
                ret.add(data);

                if(serials==null){
                    serials=data[0];
                }else{
                    serials+=","+data[0];
                }
            }
            cr.close();

            cr=this.rdb.rawQuery("SELECT serial,word FROM eng WHERE serial IN ("+serials+")",null);
            while (cr.moveToNext()) {
                String[] data=studyPacket.get(cr.getString(0));
                if(data!=null){
                    data[1]=Utils.initCap(cr.getString(1));
                }
            }
            cr.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns every score, newest first, as six strings: serial, perform_time, name, val, type,
     * and a constant "0" in the last slot.
     */
    public final List<String[]> getScores(){
        List<String[]> ret=new ArrayList<>();
        try{
            Cursor cr=this.rdb.rawQuery("SELECT serial,perform_time,name,val,type FROM "+" score ORDER BY perform_time DESC", null);
            while(cr.moveToNext()){
                String[] data=new String[6];
                data[0]=cr.getString(0);
                data[1]=cr.getString(1);
                data[2]=cr.getString(2);
                data[3]=cr.getString(3);
                data[4]=cr.getString(4);
                // The last slot is always set to "0" here.
                data[5]="0";
                ret.add(data);
            }
            cr.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Picks up to howMany random eng words for a quiz and returns each as [serial, word via
     * Utils.initCap, flag], where the flag is "1" when the word is known to be in the English
     * study plan. Unlike most methods here, errors are thrown to the caller.
     */
    public final List<String[]> getMcqData(int type,int howMany)throws Exception{
        List<String[]> ret=new ArrayList<>();
        boolean addedOnly=false;
        // Words drawn from a study plan are marked "1" at once and need no later check.
        if((type==McqViewController.TYPE_STUDYPLAN_EN_WORDS)||(type==McqViewController.TYPE_STUDYPLAN_OTHER_WORDS)){
            addedOnly=true;
        }
        String statement;
        switch(type){
            case McqViewController.TYPE_STUDYPLAN_EN_WORDS:
                statement="SELECT serial,word FROM eng WHERE  (serial IN ( SELECT serial FROM "+NEW_STUDY_PLAN_TABLE_NAME+")) ORDER BY RANDOM() LIMIT "+howMany;
                break;
            case McqViewController.TYPE_STUDYPLAN_OTHER_WORDS:
                statement="SELECT serial,word FROM eng WHERE  (serial IN ( SELECT serial FROM "+NEW_STUDY_PLAN_OTHER_TABLE_NAME+")) ORDER BY RANDOM() LIMIT "+howMany;
                break;
            case McqViewController.TYPE_HISTORY_EN_WORDS:
                statement="SELECT serial,word FROM eng WHERE  (serial IN ( SELECT serial FROM "+NEW_HISTORY_TABLE_NAME+")) ORDER BY RANDOM() LIMIT "+howMany;
                break;
            case McqViewController.TYPE_HISTORY_OTHER_WORDS:
                statement="SELECT serial,word FROM eng WHERE  (serial IN ( SELECT serial FROM "+NEW_HISTORY_OTHER_TABLE_NAME+")) ORDER BY RANDOM() LIMIT "+howMany;
                break;
            default:
                // The default draws from all of eng and leaves out words that contain an
                // apostrophe.
                statement="SELECT serial,word FROM eng "+" WHERE (word not like \"%'%\") "+"ORDER BY RANDOM() LIMIT "+howMany;
        }
        Cursor cr=this.rdb.rawQuery(statement,null);
        Map<String, String[]> mcqSet=new HashMap<>();
        String addedOnlyStr;
        // addedOnlyStr becomes index 2 of each returned entry.
        if(addedOnly){
            addedOnlyStr="1";
        }else{
            addedOnlyStr="0";
        }
        String serials=null;
        while(cr.moveToNext()){
            String serial=cr.getString(0);
            String mcqData[]={serial,Utils.initCap(cr.getString(1)),addedOnlyStr};
            mcqSet.put(serial,mcqData);
            ret.add(mcqData);

            // Serials are collected only for random draws, which are checked against the study
            // plan after the loop.
            if(!addedOnly){
                if(serials==null){
                    serials=serial;
                }else{
                    serials+=","+serial;
                }
            }
        }
        cr.close();

        // mark random questions that are already in the study plan
        if((!addedOnly)&&(serials!=null)){
            cr=this.rdb.rawQuery(String.format("SELECT serial FROM %s WHERE serial IN (%s)",NEW_STUDY_PLAN_TABLE_NAME,serials),null);
            while(cr.moveToNext()){
                String[] mcqData=mcqSet.get(cr.getString(0));
                mcqData[2]="1";
            }
            cr.close();
        }
        return ret;
    }

    /**
     * Builds one quiz question from an entry made by the other getMcqData. With engToOthers the
     * English word is the question and its other word the answer; otherwise the two swap. Three
     * distinct wrong answers are then drawn at random from other serials.
     */
    public final McqData getMcqData(String mcqData[],boolean engToOthers,int type){
        McqData ele=new McqData();
        try{
            List<String> answers=new ArrayList<>();
            if(engToOthers){
                ele.setQuestion(mcqData[1]);
            }else{
                ele.setAnswer(mcqData[1]);
            }
            ele.setSerial(mcqData[0]);
            // Index 2 of the entry carries the study-plan flag.
            ele.setInStudyPlan("1".equals(mcqData[2]));

            // The first other row for the serial gives the correct answer and is put in answers,
            // so no wrong answer can repeat it.
            Cursor cr=this.rdb.rawQuery("SELECT word FROM "+"other WHERE "+" (serial = "+mcqData[0]+") ", null);
            if(cr.moveToNext()){
                String answer=cr.getString(0);
                answers.add(answer);
                if(engToOthers){
                    ele.setAnswer(answer);
                }else{
                    ele.setQuestion(answer);
                }
            }
            cr.close();
            int gotAnswers=0;
            // Loops until three distinct wrong answers are found; each pass asks only for the
            // number still missing. If the first pass returns three rows and one repeats an
            // earlier answer, gotAnswers is 2 and the next pass uses LIMIT 1.
            while(gotAnswers<3){
                if(engToOthers){
                    // Serial != leaves out the question's own entry; distinct serials can still
                    // share a word, which answers.contains catches.
                    cr=this.rdb.rawQuery("SELECT word FROM other WHERE ( serial !=  "+mcqData[0]+"  ) ORDER BY RANDOM() LIMIT "+(3-gotAnswers),null);
                    while(cr.moveToNext()){
                        String answer=cr.getString(0);
                        if(!answers.contains(answer)){
                            answers.add(answer);

                            switch(gotAnswers){
                                case 0:
                                    ele.setWrongAnswer1(answer);
                                    gotAnswers++;
                                    break;
                                case 1:
                                    ele.setWrongAnswer2(answer);
                                    gotAnswers++;
                                    break;
                                case 2:
                                    ele.setWrongAnswer3(answer);
                                    gotAnswers++;
                                    break;
                            }
                        }
                    }
                    cr.close();
                }else{
                    // English wrong answers go through Utils.initCap before the repeat check, so
                    // they are compared in the same form as the question word.
                    cr=this.rdb.rawQuery("SELECT word FROM eng WHERE ( serial != "+mcqData[0]+" ) ORDER BY RANDOM() LIMIT "+(3-gotAnswers), null);

                    while(cr.moveToNext()){
                        String answer=Utils.initCap(cr.getString(0));
                        if(!answers.contains(answer)){
                            answers.add(answer);

                            switch(gotAnswers){
                                case 0:
                                    ele.setWrongAnswer1(answer);
                                    gotAnswers++;
                                    break;
                                case 1:
                                    ele.setWrongAnswer2(answer);
                                    gotAnswers++;
                                    break;
                                case 2:
                                    ele.setWrongAnswer3(answer);
                                    gotAnswers++;
                                    break;
                            }
                        }
                    }
                    cr.close();
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return ele;
    }

    /**
     * Returns the oten serial for this ot word with exactly this en blob, inserting a new row when
     * none matches, so the same pair is stored once. It returns -1 on failure.
     */
    public long getOtEnId(String ot, byte[] en) throws Exception {
        try {
            Cursor cr = this.rdb.rawQuery("SELECT serial,en FROM oten WHERE ( ot = ?)", new String[]{ot});
            long ret = -1;

            // reuse an existing row whose encrypted English list is byte-identical
            boolean found = false;
            while (cr.moveToNext()) {
                byte tmp[] = cr.getBlob(1);
                // Blobs are compared byte by byte, and only when their lengths match.
                if (tmp.length == en.length) {
                    boolean isEnEqual = true;
                    for (int i = 0; i < tmp.length; i++) {
                        if (tmp[i] != en[i]) {
                            isEnEqual = false;
                            break;
                        }
                    }

                    if (isEnEqual) {
                        ret = cr.getLong(0);
                        found = true;
                        break;
                    }
                }
            }
            cr.close();

            if (found) {
                return ret;
            } else {
                ContentValues val = new ContentValues();
                val.put("ot", ot);
                val.put("en", en);
                // insertOrThrow returns the row id of the new row, which loadWord stores in the ed
                // groups.
                return this.wdb.insertOrThrow("oten", null, val);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The caller receives -1 as an id in this case.
            return -1;
        }
    }

    /**
     * Replaces other.word and the ed blob for a serial; a null details clears ed.
     */
    public final void updateWord(String serial, String meaning, byte[] details) {
        try {
            ContentValues val = new ContentValues();
            val.put("word", meaning);
            val.put("ed", details);
            this.wdb.update("other", val, " serial = " + serial + " ", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the word into eng as given, without uppercasing, and returns the new serial; errors
     * are thrown.
     */
    public long addWord(String word) throws Exception {
        ContentValues val = new ContentValues();
        val.put("word", word);
        return this.wdb.insertOrThrow("eng", null, val);
    }

    /**
     * Inserts the other row for a serial; if the insert fails, for example because the serial
     * already has a row, it updates that row instead.
     */
    public final void addWord(long serial, String meaning, byte[] details) {
        try {
            ContentValues val = new ContentValues();
            val.put("serial", serial);
            val.put("word", meaning);
            val.put("ed", details);
            this.wdb.insertOrThrow("other", null, val);
        } catch (Exception e) {
            // The fallback update runs before the exception is printed.
            updateWord(Long.toString(serial), meaning, details);
            e.printStackTrace();
        }
    }

    /**
     * Maps each listed word found in eng to its serial, using one IN query with each word quoted
     * and its quotes doubled; words are matched as given, and missing words are absent from the
     * map.
     */
    public final Map<String, String> getWordIds(List<String> wordList) {
        Map<String, String> ret = new HashMap<>();
        try {
            String str = null;
            int listSize = wordList.size();
            for (int i = 0; i < listSize; i++) {
                if (str == null) {
                    str = "'" + wordList.get(i).replace("'", "''") + "'";
                } else {
                    str += ",'" + wordList.get(i).replace("'", "''") + "'";
                }
            }

            // An empty list leaves str null, the query becomes IN (null), and the map comes back
            // empty.
            Cursor cr = this.rdb.rawQuery("SELECT serial,word FROM eng WHERE word IN (" + str + ")", null);
            while (cr.moveToNext()) {
                ret.put(cr.getString(1), cr.getString(0));
            }
            cr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    // The serial an other-language word is looked up under, as getDataFromOtherWord finds it
    private Map<String, String> getOtherWordIds(List<String> wordList) {
        Map<String, String> ret = new HashMap<>();
        for (String word : wordList) {
            // Words with no detailed entry are left out of the map, so restore skips them.
            String[] data = getDataFromOtherWord(word, false, false);
            if (data != null) {
                ret.put(word, data[0]);
            }
        }
        return ret;
    }

    /**
     * Inserts each word into other_words on its own; a failed insert, such as a word already
     * present, is ignored and the next word is tried.
     */
    public final void addWordsInOtherWordsTable(List<String> wordList) {
        try {
            int listSize = wordList.size();
            for (int i = 0; i < listSize; i++) {
                try {
                    ContentValues val = new ContentValues();
                    val.put("word", wordList.get(i));
                    this.wdb.insertOrThrow("other_words", null, val);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves or replaces a user-added word's details JSON in new_added: it inserts first and falls
     * back to updating details by word when the insert fails.
     */
    public final void addUserWord(String word, String details) {
        try {
            ContentValues val = new ContentValues();
            val.put("word", word);
            val.put("details", details);
            this.wdb.insertOrThrow(ADDED_WORDS_TABLE_NAME, null, val);
        } catch (Exception e) {
            try {
                ContentValues val = new ContentValues();
                val.put("details", details);
                // The word is passed as a bound argument, so quotes in it need no escaping.
                this.wdb.update(ADDED_WORDS_TABLE_NAME, val, "word = ?", new String[]{word});
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Writes the backup bytes to the file; when getBackupBytes returns null nothing is created or
     * written.
     */
    public final void backupFile(File file){
        FileOutputStream outputStream=null;
        try{
            byte[] bytes=getBackupBytes();
            // The stream is closed in both the success path and the catch block.
            if(bytes!=null){
                outputStream=new FileOutputStream(file);
                outputStream.write(bytes);
                outputStream.flush();
                outputStream.close();
            }
        }catch(Exception e){
            e.printStackTrace();
            try{
                if(outputStream!=null){
                    outputStream.close();
                }
            }catch(Exception e2){
            }
        }
    }

    /**
     * Builds the backup as a JSON object with arrays under "h" (history), "ho" (other history),
     * "s" (study plan), "so" (other study plan) and "a" (added words), then compresses its UTF-8
     * text with Utils.compress. It returns null if serializing or compressing fails.
     */
    public final byte[] getBackupBytes(){
        byte[] ret=null;
        try{
            // Each table is read in its own try block, so a missing or failing table leaves its
            // key absent while the others are still saved.
            JSONObject history=new JSONObject();
            try {
                Cursor cr = this.rdb.rawQuery("SELECT word,add_time FROM " + NEW_HISTORY_TABLE_NAME, null);
                JSONArray historyArr = new JSONArray();
                while (cr.moveToNext()) {
                    try {
                        JSONObject tmpJson = new JSONObject();
                        tmpJson.put("w", cr.getString(0));
                        tmpJson.put("t", cr.getLong(1));
                        historyArr.put(tmpJson);
                    } catch (Exception e2) {
                    }
                }
                cr.close();
                history.put("h", historyArr);
            }catch (Exception e) {

            }

            try {
                Cursor cr = this.rdb.rawQuery("SELECT word,add_time FROM " + NEW_HISTORY_OTHER_TABLE_NAME, null);
                JSONArray historyArr = new JSONArray();
                while (cr.moveToNext()) {
                    try {
                        JSONObject tmpJson = new JSONObject();
                        tmpJson.put("w", cr.getString(0));
                        tmpJson.put("t", cr.getLong(1));
                        historyArr.put(tmpJson);
                    } catch (Exception e2) {
                    }
                }
                cr.close();
                history.put("ho", historyArr);
            }catch (Exception e) {

            }

            try {
                Cursor cr = this.rdb.rawQuery("SELECT word,add_time FROM " + NEW_STUDY_PLAN_TABLE_NAME, null);
                JSONArray historyArr = new JSONArray();
                while (cr.moveToNext()) {
                    try {
                        JSONObject tmpJson = new JSONObject();
                        tmpJson.put("w", cr.getString(0));
                        tmpJson.put("t", cr.getLong(1));
                        historyArr.put(tmpJson);
                    } catch (Exception e2) {
                    }
                }
                cr.close();
                history.put("s", historyArr);
            }catch (Exception e) {

            }

            try {
                Cursor cr = this.rdb.rawQuery("SELECT word,add_time FROM " + NEW_STUDY_PLAN_OTHER_TABLE_NAME, null);
                JSONArray historyArr = new JSONArray();
                while (cr.moveToNext()) {
                    try {
                        JSONObject tmpJson = new JSONObject();
                        tmpJson.put("w", cr.getString(0));
                        tmpJson.put("t", cr.getLong(1));
                        historyArr.put(tmpJson);
                    } catch (Exception e2) {
                    }
                }
                cr.close();
                history.put("so", historyArr);
            }catch (Exception e) {

            }

            try {
                Cursor cr = this.rdb.rawQuery("SELECT word,details FROM " + ADDED_WORDS_TABLE_NAME, null);
                JSONArray historyArr = new JSONArray();
                while (cr.moveToNext()) {
                    try {
                        // Each added word's stored details JSON becomes the entry itself, with the
                        // word added under "w"; a row whose details do not parse is skipped.
                        JSONObject tmpJson = new JSONObject(cr.getString(1));
                        tmpJson.put("w", cr.getString(0));
                        historyArr.put(tmpJson);
                    } catch (Exception e2) {
                    }
                }
                cr.close();
                history.put("a", historyArr);
            }catch (Exception e) {

            }

            // The whole JSON is encoded as UTF-8 before compression, so restore must decompress
            // and decode with the same charset.
            ret=Utils.compress(history.toString().getBytes("UTF-8"));
        }catch (Exception e){

        }
        return ret;
    }

    /**
     * Decompresses and parses a backup made by getBackupBytes and replays each section that is
     * present. Sections that are missing or null are skipped, and any error ends the restore at
     * that point and is printed.
     */
    public final void restore(DictionaryActivity context,byte[] restoreData){
        try{
            // Decompression runs before the length check, so an empty result after decompressing
            // restores nothing.
            restoreData=Utils.decompress(restoreData);

            if(restoreData.length>0){
                JSONObject history=new JSONObject(new String(restoreData,"UTF-8"));

                // the user's own words first, so that their history and study plan find them
                if(!history.isNull("a")){
                    loadWord(context,history.getJSONArray("a"));
                }

                if(!history.isNull("h")){
                    addToHistory(history.getJSONArray("h"),context);
                }

                if(!history.isNull("ho")){
                    addToHistoryOther(history.getJSONArray("ho"),context);
                }

                if(!history.isNull("s")){
                    addToStudyPlan(history.getJSONArray("s"));
                }

                if(!history.isNull("so")){
                    addToStudyPlanOther(history.getJSONArray("so"));
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file into memory and passes it to restore; a file that does not exist is
     * ignored.
     */
    public final void restoreFile(DictionaryActivity context,File file){
        FileInputStream inputStream=null;
        try{
            if(file.exists()){
                inputStream=new FileInputStream(file);
                ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
                byte[] buffer=new byte[2048];
                int bytesRead;
                // Reads in 2048-byte chunks until read returns -1, writing only bytesRead bytes
                // each time so the last short chunk is copied exactly.
                while(true){
                    bytesRead=inputStream.read(buffer);
                    if(bytesRead==-1){
                        break;
                    }else{
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
                inputStream.close();
                byte[] restoreData=outputStream.toByteArray();
                outputStream.close();
                restore(context,restoreData);
            }
        }catch(Exception e){
            e.printStackTrace();
            try{
                if(inputStream!=null){
                    inputStream.close();
                }
            }catch(Exception e2){
            }
        }
    }

    /**
     * Replaces the English history with the backed-up entries whose words still resolve to an eng
     * serial, keeping each entry's original time.
     */
    private void addToHistory(JSONArray history,DictionaryActivity context) throws Exception{
        List<String> words=new ArrayList<>();
        int size=history.length();

        for(int i=0;i<size;i++){
            words.add(history.getJSONObject(i).optString("w"));
        }

        // Serials are looked up in one query before the table is cleared, so a lookup failure
        // throws before any history is deleted.
        Map<String,String> ids=getWordIds(words);

        // The existing history is cleared, so after restore the table holds only the restored
        // entries.
        this.wdb.delete(NEW_HISTORY_TABLE_NAME,null,null);
        size=history.length();
        JSONObject tmpObj;
        for(int i=0;i<size;i++){
            tmpObj=history.getJSONObject(i);
            String tmp=ids.get(tmpObj.optString("w"));
            if(tmp!=null){
                // The non-trimming overload is used, so the restored history is not cut to any
                // size.
                addToHistory(tmp,tmpObj.optString("w"),tmpObj.optLong("t"));
            }
        }
    }

    /**
     * Replaces the other-language history; words are resolved through getDataFromOtherWord, one
     * lookup per word, and words with no entry are dropped.
     */
    private void addToHistoryOther(JSONArray history,DictionaryActivity context) throws Exception{
        List<String> words=new ArrayList<>();
        int size=history.length();

        for(int i=0;i<size;i++){
            words.add(history.getJSONObject(i).optString("w"));
        }

        // Each word may run several queries here, including the oten fallback, before the table is
        // cleared.
        Map<String,String> ids=getOtherWordIds(words);

        this.wdb.delete(NEW_HISTORY_OTHER_TABLE_NAME,null,null);
        size=history.length();
        JSONObject tmpObj;
        for(int i=0;i<size;i++){
            tmpObj=history.getJSONObject(i);
            String tmp=ids.get(tmpObj.optString("w"));
            if(tmp!=null){
                addToHistoryOther(tmp,tmpObj.optString("w"),tmpObj.optLong("t"));
            }
        }
    }

    /**
     * Adds backed-up study-plan entries whose words resolve in eng; the current table is not
     * cleared, and an entry with a serial already present replaces that row.
     */
    private void addToStudyPlan(JSONArray history) throws Exception{
        List<String> words=new ArrayList<>();
        int size=history.length();

        for(int i=0;i<size;i++){
            words.add(history.getJSONObject(i).optString("w"));
        }

        // getWordIds matches the words exactly as stored in the backup, which addToStudyPlan had
        // uppercased.
        Map<String,String> ids=getWordIds(words);

        size=history.length();
        JSONObject tmpObj;
        for(int i=0;i<size;i++){
            tmpObj=history.getJSONObject(i);
            String tmp=ids.get(tmpObj.optString("w"));
            if(tmp!=null){
                addToStudyPlan(tmp,tmpObj.optString("w"),tmpObj.optLong("t"));
            }
        }
    }

    private void addToStudyPlanOther(JSONArray history) throws Exception{
        List<String> words=new ArrayList<>();
        int size=history.length();

        for(int i=0;i<size;i++){
            words.add(history.getJSONObject(i).optString("w"));
        }

        Map<String,String> ids=getOtherWordIds(words);

        size=history.length();
        JSONObject tmpObj;
        for(int i=0;i<size;i++){
            tmpObj=history.getJSONObject(i);
            String tmp=ids.get(tmpObj.optString("w"));
            if(tmp!=null){
                addToStudyPlanOther(tmp,tmpObj.optString("w"),tmpObj.optLong("t"));
            }
        }
    }

    /**
     * Loads user-added words from added.txt in the app's database folder and deletes the file
     * after loading; if reading or parsing throws, the file is kept.
     */
    public void loadWordFromFile(DictionaryActivity context){
        FileInputStream inputStream=null;
        try{
            // getDatabasePath only builds the path; exists() below decides whether anything is
            // loaded.
            File file=context.getDatabasePath("added.txt");
            if(file.exists()){
                inputStream=new FileInputStream(file);
                ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
                int bytesRead;
                byte[] buffer=new byte[2048];
                while(true){
                    bytesRead=inputStream.read(buffer);
                    if(bytesRead==-1){
                        break;
                    }else{
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
                inputStream.close();
                byte[] restoreData=outputStream.toByteArray();
                outputStream.close();
                if(restoreData.length>0){
                    loadWord(context,new JSONArray(new String(restoreData,"UTF-8")));
                }
                // The file is deleted even when it was empty, so an empty file is removed without
                // loading anything.
                file.delete();
            }
        }catch(Exception e){
            e.printStackTrace();
            try{
                if(inputStream!=null){
                    inputStream.close();
                }
            }catch(Exception e2){
            }
        }
    }

    /**
     * Imports user-added words given as objects with "w" (the English word), "m" (the main
     * meaning) and "o" (groups with a "k" key and a "v" list of [ot word, eng words...]). For each
     * word it saves the raw entry, writes oten rows, builds the ed groups, and updates or creates
     * the eng and other rows.
     */
    private void loadWord(DictionaryActivity dictionaryActivity, JSONArray newAdded) {
        try {
            JSONObject word;
            JSONObject wordObj;

            JSONArray wordMeaningObj;
            JSONArray others;
            JSONArray values;
            JSONArray value;
            JSONObject tmpObj;
            JSONArray tmpArr;
            int size,size2,size3,psId;
            String tmpMeaningStr,serial,meaning;
            Map<String,JSONObject> wordData=new HashMap<>();
            List<String> wordList= new ArrayList<>();
            size=newAdded.length();
            // The first pass stores every raw entry in new_added and collects the words, so all
            // serials can be fetched with one query.
            for(int i=0;i<size;i++){
                wordObj=newAdded.getJSONObject(i);
                tmpMeaningStr=wordObj.getString("w");
                word=new JSONObject();
                word.put("m", wordObj.optString("m"));
                word.put("o", wordObj.getJSONArray("o"));
                // The stored details keep only "m" and "o", the form getBackupBytes later writes
                // back under "a".
                addUserWord(tmpMeaningStr,word.toString());
                wordList.add(tmpMeaningStr);
                wordData.put(tmpMeaningStr,wordObj);
            }

            // Words missing from eng get no serial here and are inserted as new words below.
            Map<String, String> wordIds = getWordIds(wordList);

            size=wordList.size();
            for(int i = 0; i < size; i++){
                tmpMeaningStr=wordList.get(i);
                serial = wordIds.get(tmpMeaningStr);
                wordObj=wordData.get(tmpMeaningStr);
                meaning = wordObj.optString("m");
                others=wordObj.getJSONArray("o");

                List<String> lst = new ArrayList<>();
                lst.add(meaning);
                wordMeaningObj=new JSONArray();
                size2=others.length();
                // Each group becomes [id for "k", oten serial, oten serial, ...], the layout
                // getOtherIds and the detail lookups expect.
                for (int j = 0; j < size2; j++) {
                    tmpObj = others.getJSONObject(j);
                    // getReverseMappingValue on the activity turns the "k" text into the id stored
                    // first in the group.
                    psId = dictionaryActivity.getReverseMappingValue(tmpObj.getString("k"));
                    tmpArr = new JSONArray();
                    // Stored as a long in the JSON group; the readers fetch it with getInt.
                    tmpArr.put((long) psId);
                    values = tmpObj.getJSONArray("v");
                    size3 = values.length();
                    for (int j2 = 0; j2 < size3; j2++) {
                        value = values.getJSONArray(j2);
                        JSONArray tmp = new JSONArray();
                        int size4 = value.length();
                        // Index 0 is the ot word, and every later entry is an English word,
                        // uppercased before it is encrypted; for ["x","ab","cd"] the blob holds
                        // ["AB","CD"].
                        for (int j3 = 1; j3 < size4; j3++) {
                            tmp.put(value.getString(j3).toUpperCase(Locale.ENGLISH));
                        }

                        String engWordTmp=tmp.toString();
                        lst.add(value.getString(0));
                        // getOtEnId reuses an oten row with the same ot word and blob, so
                        // importing the same word twice does not add duplicate oten rows.
                        tmpArr.put(getOtEnId(value.getString(0), EncryptionUtils.encrypt(engWordTmp.getBytes())));
                    }
                    wordMeaningObj.put(tmpArr);
                }

                // A word with no groups still gets its other row, but with a null ed, so the
                // detail lookups that require ed skip it.
                if (wordMeaningObj.length() > 0) {
                    tmpMeaningStr=wordMeaningObj.toString();
                    if(serial!=null){
                        updateWord(serial,meaning,EncryptionUtils.encrypt(tmpMeaningStr.getBytes()));
                    }else{
                        // A new word is inserted into eng as given and its other row is created
                        // under the new serial.
                        long engSerial=addWord(wordList.get(i));
                        addWord(engSerial,meaning,EncryptionUtils.encrypt(tmpMeaningStr.getBytes()));
                    }
                }else{
                    if(serial!=null){
                        updateWord(serial,meaning,null);
                    }else{
                        long engSerial=addWord(wordList.get(i));
                        addWord(engSerial,meaning,null);
                    }
                }
                // The meaning and every ot word go into other_words so the other-language search
                // can find them; ones already there are skipped.
                addWordsInOtherWordsTable(lst);
            }

            // The activity is told that words were added only when the input held at least one
            // entry.
            if(newAdded.length()>0){
                dictionaryActivity.setWordAdded(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
