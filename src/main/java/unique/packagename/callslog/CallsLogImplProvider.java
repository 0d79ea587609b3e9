/*
 * Exposes the app's SQLite tables through a ContentProvider. A static UriMatcher maps URIs under
 * one authority to integer codes, and each CRUD method switches on that code to pick a table and
 * its filters. Only the two call-log codes can be written; both write the same "calllog" table,
 * and every successful write notifies the grouped call-log URI. The four message codes are
 * read-only views of the "messages" and "group_chat_messages" tables, split by an att_type
 * condition. The database is fetched from VippieDatabase on every call and is never held by the
 * provider.
 */
package unique.packagename.callslog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.jalvatra.util.Log;

import unique.packagename.VippieDatabase;

public class CallsLogImplProvider extends ContentProvider {

     public CallsLogImplProvider() {
     }
     
     
	/**
	 * Both call-log URIs delete from the same table using the caller's selection, so a null
	 * selection removes every row. Any other code throws IllegalArgumentException, including the
	 * message URIs and a path with an extra segment such as calllog/5.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase sqlDB = VippieDatabase.getDatabase();
		 int rowsDeleted = 0;
		
		int callslogID = sURIMatcher.match(uri);
		
	    switch (callslogID) {
	    case EVENT_LIST:
	    case EVENT_ALL_CALLSLOG_GROUP:
	        rowsDeleted = sqlDB.delete("calllog", selection, selectionArgs);
	        if (-1 == rowsDeleted) {
                throw new SQLiteException(TAG + " delete error:" + uri);
            }
	        Uri rawContactUri = Uri.withAppendedPath(uri, Integer.toString(rowsDeleted));
            
            // Observers are told about the grouped URI whichever call-log URI was used. Cursors
            // register for descendants, so a cursor opened on .../calllog also hears a change
            // posted to .../calllog/group.
            getContext().getContentResolver().notifyChange(CONTENT_URI_ALL_CALLSLOG_GROUP, null);
            
            Log.d(TAG + " delete done with uri:" + rawContactUri);
	        
	        break;  
	    default:
	        throw new IllegalArgumentException(TAG + " Unknown URI: " + uri);
	    }
	   return rowsDeleted;
	    
	}

	/**
	 * Returns a directory MIME type for each known code. Both call-log codes share one type and
	 * all four message codes share another. An unmatched URI falls through the switch and yields
	 * null.
	 */
	@Override
	public String getType(Uri uri) {
		int callslogID = sURIMatcher.match(uri);
		String retType = null;
	    switch (callslogID) {
		    case EVENT_LIST: 
		    	retType = CALLOG_CONTENT_TYPE;
		    	break; 
		    case EVENT_ALL_CALLSLOG_GROUP:
		    	retType = CALLOG_CONTENT_TYPE; 
		    	break; 
		    case EVENT_TEXT_LIST:
		    case EVENT_DOCUMENT_LIST:
		    case EVENT_GC_DOCUMENT_LIST:
		    case GC_EVENT_TEXT_LIST:
		    	retType = MESSAGE_CONTENT_TYPE;
		    	break; 
	    }	
	  return retType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase sqlDB = VippieDatabase.getDatabase();
	    switch (sURIMatcher.match(uri)) {
	    	case EVENT_LIST: //need no break;
	    	case EVENT_ALL_CALLSLOG_GROUP: 
	        // The row id from SQLiteDatabase.insert, with -1 meaning failure, is appended to the
	        // request URI. For example, inserting through .../calllog and getting id 42 returns
	        // .../calllog/42.
	        long id = sqlDB.insert("calllog", null, values);
	        if (-1 == id) {
	        	throw new SQLiteException(TAG + " Insert error:" + uri);
	        }
	        
	        Uri rawContactUri = Uri.withAppendedPath(uri, Long.toString(id));
	        getContext().getContentResolver().notifyChange(CONTENT_URI_ALL_CALLSLOG_GROUP, null);
	        
	        Log.d(TAG + " Insert done with uri:" + rawContactUri);
	        return rawContactUri;
	        
	    default:
	        throw new IllegalArgumentException(TAG + " Unknown URI: " + uri);
	    }
	}

	/**
	 * Does no setup, since each operation obtains the database itself through
	 * VippieDatabase.getDatabase().
	 */
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		SQLiteDatabase db = VippieDatabase.getDatabase();
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder(); 
		
		String callsLogEntry = sortOrder;
		String group = null;
		String having = null;
		
		// Uisng SQLiteQueryBuilder instead of query() method
	    int callslogID = sURIMatcher.match(uri);
	    
	    // Each code fixes the table. The message codes also add an att_type condition through
	    // appendWhere, which SQLiteQueryBuilder ANDs with the caller's selection.
	    switch (callslogID) {
	    case EVENT_LIST:
	    	queryBuilder.setTables("calllog");
	        break; 
	    case EVENT_ALL_CALLSLOG_GROUP:
	    	Log.v(TAG + callslogID + ": " + CallsLogImplProvider.CONTENT_URI_ALL_CALLSLOG_GROUP);
	    	
	    	queryBuilder.setTables("calllog");
	    	
	    	// number call from many different days will be sperated into different group
	    	//eg.missed call from 1,2,3 different days from number 10086,will be counted into different group
	    	group = "group_id" + " , " + "DATE(date)";
	    	// Grouping by group_id and calendar day collapses matching rows into one, and
	    	// PROJECTION_GROUP's COUNT(*) turns them into a count. For example, three rows sharing
	    	// a group_id on one day come back as one row with count 3. The caller's sortOrder is
	    	// replaced here, so newest ids come first.
	    	callsLogEntry = "id DESC";
	        break; 
	    case EVENT_TEXT_LIST: 
	    	queryBuilder.setTables("messages");
	    	queryBuilder.appendWhere("att_type=-1");
	        break; 
	    case GC_EVENT_TEXT_LIST: 
	    	queryBuilder.setTables("group_chat_messages");
	    	queryBuilder.appendWhere("att_type=-1");
	        break;    
	    case EVENT_DOCUMENT_LIST:
	    	queryBuilder.setTables("messages");
	    	queryBuilder.appendWhere("att_type=6");
	        break;
	    case EVENT_GC_DOCUMENT_LIST:
	    	queryBuilder.setTables("group_chat_messages");
	    	queryBuilder.appendWhere("att_type=6");
	        break;
	    default:
	        throw new IllegalArgumentException(TAG + " Unknown URI: " + uri);
	    }

		// Arguments are projection, selection, args, groupBy, having, sortOrder, limit. The URI's
		// encoded query string becomes the LIMIT, so a request to .../calllog?20 returns at most
		// 20 rows, and a URI with no query string is unlimited.
		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, group, having , callsLogEntry, uri.getEncodedQuery());
		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}
	
	/**
	 * Dumps every call-log row to the log using PROJECTION, joining each row's columns with "; ",
	 * as in "Row: 0, Values: a; b; c". Nothing is logged for an empty table because moveToFirst
	 * returns false.
	 */
	private void printAllRowCallsLog() {
	    SQLiteDatabase db = VippieDatabase.getDatabase();
	    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder(); 
	    queryBuilder.setTables("calllog");

	    Cursor cursor = queryBuilder.query(db, PROJECTION, null,
		    null, null, null, null, null);
	    
	    if(cursor.moveToFirst()) {
	    	Log.d(TAG + " all row : ");
		    do {
		    	StringBuilder rowValues = new StringBuilder();
		    	int columnCount = cursor.getColumnCount();
		    	for (int i = 0; i < columnCount; ++i) {
		    		rowValues.append(cursor.getString(i));
		    		if (i < columnCount -1) {
		    			rowValues.append("; ");
		    		}
		    	}
		    	Log.v(TAG + " " + String.format("Row: %d, Values: %s", cursor.getPosition(), rowValues.toString()));
		    }while(cursor.moveToNext());
		    Log.d(TAG + " all row end ");
	   }
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase sqlDB = VippieDatabase.getDatabase();
	    int rowsAffected = 0;
	    switch (sURIMatcher.match(uri)) {
	    	case EVENT_LIST:
	    	case EVENT_ALL_CALLSLOG_GROUP:
	    		rowsAffected = sqlDB.update("calllog", values, selection, selectionArgs);
	
	    		// Notification and logging happen only when at least one row matched. A zero-row
	    		// update just returns 0.
	    		if (0 != rowsAffected) {
				    Uri rawContactUri = Uri.withAppendedPath(uri, Integer.toString(rowsAffected));
				    getContext().getContentResolver().notifyChange(CONTENT_URI_ALL_CALLSLOG_GROUP, null);
				    
				    Log.d(TAG + " update done with uri:" + rawContactUri);
				}
	        break; 
	  
	    default:
	        throw new IllegalArgumentException(TAG + " Unknown URI: " + uri);
	    }
	    return rowsAffected;
	}
	
	  /**
	   * Static initializers run top to bottom, so this matcher must stay declared above the static
	   * block that registers the paths. The paths are exact, with no # or * wildcards, so any URI
	   * with an extra segment gets NO_MATCH.
	   */
	  private static final UriMatcher sURIMatcher = new UriMatcher(
			  UriMatcher.NO_MATCH);
	 
	  private static final String BASE_CONTENT_TYPE = "vnd.android.cursor.dir/";
	  private static final String BASE_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/";

	  public static final String AUTHORITY = "com.beeptool.beeptool.db.provider";
     
	  private static final String CALLOG_CONTENT_TYPE = BASE_CONTENT_TYPE + "calllog";
	  private static final String CONTENT_ITEM_TYPE = BASE_CONTENT_ITEM_TYPE + "calllog";
	  /**
	   * This path string is what the matcher registers, while notifications use
	   * CONTENT_URI_ALL_CALLSLOG_GROUP. The two must name the same segment for observers of the
	   * grouped query to hear writes.
	   */
	  private static final String CONTENT_ALL_CALLSLOG_GROUP = "calllog/group";
	  
	  public static final String MESSAGE_CONTENT_TYPE = BASE_CONTENT_TYPE + "messages";
	  
	  public static final String KEY_AS_ID = "_id";
	  /**
	   * Renames the table's id column to _id, the column name Android's CursorAdapter requires.
	   */
	  public static final String KEY_PROJECTION_ID = "id as _id";
	  public static final String KEY_COUNT = "count";

	  /**
	   * Codes returned by sURIMatcher.match. They only need to differ from each other and from
	   * UriMatcher.NO_MATCH.
	   */
	  private static final int EVENT_LIST = 1;
	  private static final int EVENT_ALL_CALLSLOG_GROUP = 2;
	  
	  private static final int EVENT_DOCUMENT_LIST = 3;
	  private static final int EVENT_GC_DOCUMENT_LIST = 4;
	  private static final int EVENT_TEXT_LIST = 5;
	  private static final int GC_EVENT_TEXT_LIST = 6;
	  
	  public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	  public static final Uri CONTENT_URI_All = Uri.withAppendedPath(AUTHORITY_URI, "calllog");
	  public static final Uri CONTENT_URI_ALL_CALLSLOG_GROUP = Uri.withAppendedPath(AUTHORITY_URI, "calllog/group");
	  
	  public static final String TEXT_CONTENT = "messages/text";
	  public static final Uri TEXT_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TEXT_CONTENT);
	  
	  public static final String DOCUMENT_CONTENT = "messages/document";
	  public static final Uri DOCUMENT_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, DOCUMENT_CONTENT);
	  
	  public static final String GC_TEXT_CONTENT = "messages/gc_text";
	  public static final Uri GC_TEXT_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, GC_TEXT_CONTENT);
	  
	  public static final String GC_DOCUMENT_CONTENT = "messages/gc_document";
	  public static final Uri GC_DOCUMENT_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, GC_DOCUMENT_CONTENT);
	  
	  static {
	    sURIMatcher.addURI(AUTHORITY, "calllog" , EVENT_LIST);
	    sURIMatcher.addURI(AUTHORITY, CONTENT_ALL_CALLSLOG_GROUP , EVENT_ALL_CALLSLOG_GROUP);
	    
	    sURIMatcher.addURI(AUTHORITY, DOCUMENT_CONTENT , EVENT_DOCUMENT_LIST);
	    sURIMatcher.addURI(AUTHORITY, GC_DOCUMENT_CONTENT , EVENT_GC_DOCUMENT_LIST);
	    
	    sURIMatcher.addURI(AUTHORITY, TEXT_CONTENT , EVENT_TEXT_LIST);
	    sURIMatcher.addURI(AUTHORITY, GC_TEXT_CONTENT , GC_EVENT_TEXT_LIST);
	  }
	  
	  /**
	   * Column positions that agree between PROJECTION and PROJECTION_GROUP for indices 0 to 6. At
	   * INDEX_GROUP_COUNT, PROJECTION holds id_history while PROJECTION_GROUP holds the count, so
	   * read that index as a count only with the grouped projection.
	   */
	  public static final int INDEX_ID = 0;
	  public static final int INDEX_NUMBER = 1;
	  public static final int INDEX_TYPE = 2;
	  public static final int INDEX_DURATION = 3;
	  public static final int INDEX_DATE = 4;
	  public static final int INDEX_DISPLAY_NAME = 5;
	  public static final int INDEX_GROUP = 6;
	  public static final int INDEX_GROUP_COUNT = 7;
	  
	  
	  public static final String[] PROJECTION = 
		  {KEY_PROJECTION_ID, "number", "type", "duration", 
		  	"date", "display_name", "group_id", "id_history"};
	  
	  /**
	   * Intended for the grouped URI, where COUNT(*) aggregates the rows merged by the group_id
	   * and day GROUP BY. The other columns take their values from one of the merged rows, as
	   * SQLite permits for bare columns.
	   */
	  public static final String[] PROJECTION_GROUP = 
		  {KEY_PROJECTION_ID, "number", "type", "duration", 
		  	"date", "display_name", "group_id", "COUNT(*) as count"};
	  
	  private static final String TAG = "CallsLogImplProvider";
	
	
}
