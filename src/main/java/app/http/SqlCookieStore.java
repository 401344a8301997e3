package app.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import logging.Logger2;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SqlCookieStore extends SQLiteOpenHelper implements CookieStore
{
	private static final CookieMigration[] MIGRATIONS =
    {
		new AddUriColumnMigration()
	};
	
    private static final String CREATE_SQL;

    private static final String[] COLUMNS =
    {
        CookieColumn.NAME.name(),
        CookieColumn.VALUE.name(),
        CookieColumn.URI.name(),
        CookieColumn.DOMAIN.name(),
        CookieColumn.PATH.name(),
        CookieColumn.EXPIRY_DATE.name(),
        CookieColumn.SECURE.name(),
        CookieColumn.VERSION.name()
    };


    static
    {
        StringBuilder sbColumns = new StringBuilder();
        CookieColumn[] columns = CookieColumn.values();
        for (CookieColumn col : columns)
        {
        	if (sbColumns.length() > 0)
        		sbColumns.append(",");
        	
            sbColumns
                .append(col.name())
                .append(' ')
                .append(col.getSqlType());
        }

        CREATE_SQL = "CREATE TABLE http_cookies (" + sbColumns + ")";
    }
    
	private enum CookieColumn
    {
        NAME			("TEXT PRIMARY KEY"),
        VALUE			("TEXT"),
        URI				("TEXT"),
        DOMAIN			("TEXT"),
        PATH			("TEXT"),
        EXPIRY_DATE		("INTEGER NOT NULL"),
        SECURE			("INTEGER NOT NULL"),
        VERSION			("INTEGER NOT NULL");
        
        private String sqlType;
        
        CookieColumn(String sqlType)
        {
                this.sqlType = sqlType;
        }
        
        public String getSqlType()
        {
                return sqlType;
        }
    }

	
    public static abstract class CookieMigration
    {
    	private final int minVersion;
    	
    	protected CookieMigration(int minVersion)
    	{
    		this.minVersion = minVersion;
    	}
    	
    	public boolean appliesTo(int oldVersion, int newVersion)
    	{
    		return (oldVersion < this.minVersion) && (newVersion >= this.minVersion);
    	}
    	
    	/**
    	 * Runs this migration using the specified writable database
    	 * @param db SQLite database to use
    	 */
    	public abstract void migrate(SQLiteDatabase db);
    }
    
    public static class AddUriColumnMigration extends CookieMigration
    {
    	protected AddUriColumnMigration()
		{
			super(2);
		}

		private boolean hasUriColumn(SQLiteDatabase db)
		{
			Cursor cursor = db.rawQuery("SELECT * FROM http_cookies LIMIT 0,1", null);
			boolean exists = false;
            
            try
            {
            	if ((cursor != null) && cursor.getColumnIndex(CookieColumn.URI.name()) != -1)
            	{
            		exists = true;
            	}
            }
            finally
            {
                cursor.close();
            }

            return exists;
		}

		/**
    	 * Adds a URI column to the cookies table
    	 * @param db SQLite database to use
    	 */
		@Override
    	public void migrate(SQLiteDatabase db)
    	{
			if (hasUriColumn(db)) return;
			
			try
            {
	            db.beginTransaction();
	    		CookieColumn col = CookieColumn.URI;
	            db.execSQL("ALTER TABLE http_cookies ADD " + col.name() + " " + col.getSqlType());
	            db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
    	}
    }
	
	
	/**
	 *  Constructs a new HTTP cookie store using the specified
	 *  database file name.  If the specified database file does
	 *  not exist, it is created.
	 *  
	 *  @param context Android context
	 *  @param dbFileName The database file to use
	 */
	public SqlCookieStore(Context context, String dbFileName)
	{
		super(context, dbFileName, null, 2);
	}
    

    private boolean deleteExpired(long referenceDate)
    {
        String[] args = { String.valueOf(referenceDate) };
        int cnt = getWritableDatabase().delete(
            	"http_cookies",
            	CookieColumn.EXPIRY_DATE.name() + "<?",
            	args );

        return cnt > 0;
    }


    /**
     *  Reads cookies from a cursor
     * @param cursor The cursor to read from
     * @return All non-expired cookies read from the cursor
     */
    private List readCookies(Cursor cursor)
    {
        long now = System.currentTimeMillis();
        List cookies = new ArrayList(cursor.getCount());

        if (cursor.moveToFirst())
        {
            boolean deleteExpired = false;

            do
            {
                long expiryDate = cursor.getLong(CookieColumn.EXPIRY_DATE.ordinal());
                long ttl = (expiryDate - now) / 1000L;

                if (ttl > 0)
                {
                	String name = cursor.getString(CookieColumn.NAME.ordinal());
                	String value = cursor.getString(CookieColumn.VALUE.ordinal());

                	HttpCookie cookie = new HttpCookie(name, value);
                    cookie.setDomain(cursor.getString(CookieColumn.DOMAIN.ordinal()));
                    cookie.setPath(cursor.getString(CookieColumn.PATH.ordinal()));
                    cookie.setMaxAge(ttl);
                    cookie.setSecure(cursor.getInt(CookieColumn.SECURE.ordinal()) != 0); // Any non-zero value is true
                    cookie.setVersion(cursor.getInt(CookieColumn.VERSION.ordinal()));

                    cookies.add(cookie);
                }
                else
                {
                    deleteExpired = true;
                }
            }
            while (cursor.moveToNext());

            // Delete any expired cookies
            if (deleteExpired)
            	deleteExpired(now);
        }

        return cookies;
    }


	/**
	 *	Stores the specified cookie with the given URI,
	 *	replacing any stored cookie with the same name.
	 */
	@Override
	public void add(URI uri, HttpCookie cookie)
	{
        long expiryDate = (cookie.getMaxAge() < 0)
                ? Long.MAX_VALUE
                : System.currentTimeMillis() + (1000L * cookie.getMaxAge());

        ContentValues values = new ContentValues();
        values.put(CookieColumn.VALUE.name(), cookie.getValue());
        values.put(CookieColumn.URI.name(), uri.toString());
        values.put(CookieColumn.DOMAIN.name(), cookie.getDomain());
        values.put(CookieColumn.PATH.name(), cookie.getPath());
        values.put(CookieColumn.EXPIRY_DATE.name(), expiryDate);
        values.put(CookieColumn.SECURE.name(), cookie.getSecure() ? 1 : 0);
        values.put(CookieColumn.VERSION.name(), cookie.getVersion());

        // First try updating a stored entry with this name
        String whereClause = CookieColumn.NAME.name() + "=?";
        String[] whereArgs = { cookie.getName() };

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try
        {
            int updated = db.update("http_cookies", values, whereClause, whereArgs);

            if (updated > 0)
            {
                db.setTransactionSuccessful();
            }
            else
            {
                // No entry with this name, insert new record
                values.put(CookieColumn.NAME.name(), cookie.getName());
                long rowId = db.insert("http_cookies", null, values);

                if (rowId == -1)
                {
                    Logger2.warn("Could not create cookie: name=" + cookie.getName());
                }
                else
                {
                    db.setTransactionSuccessful();
                }
            }
        }
        finally
        {
            db.endTransaction();
        }
	}


    /**
     * Returns a list of all non-expired HTTP cookies associated with the
     * specified URI.
     *
     * @param uri The URI to retrieve cookies for.
     * @return A non-null list of cookies associated with the specified URI.
     */
    @Override
    public List get(URI uri)
    {
        List cookies = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();

        // First get all cookies explicitly associated with this URI...
        String whereClause = CookieColumn.URI.name() + "=?";
        String[] whereArgs = { uri.toString() };
        Cursor cursor = db.query("http_cookies", COLUMNS, whereClause, whereArgs, null, null, CookieColumn.EXPIRY_DATE.name());
        List tmpCookies = readCookies(cursor);
        cursor.close();

        for (Object obj : tmpCookies)
        {
        	cookies.add(obj);
        }

        // Next, try to find any cookies that are domain-specific...
        whereClause = CookieColumn.DOMAIN.name() + " IS NOT NULL";
        cursor = db.query("http_cookies", COLUMNS, whereClause, null, null, null, CookieColumn.EXPIRY_DATE.name());
        List domainCookies = readCookies(cursor);
        cursor.close();

        // Finally, get any cookies that are either global, or have at least
        // the current host part of the URL.
        whereClause = CookieColumn.DOMAIN.name() + " IS NULL OR " + CookieColumn.URI.name() + " LIKE ?";
        whereArgs = new String[1];
        whereArgs[0] = "%://" + uri.getHost() + "/%";

        cursor = db.query("http_cookies", COLUMNS, whereClause, whereArgs, null, null, CookieColumn.EXPIRY_DATE.name());
        List globalCookies = readCookies(cursor);
        cursor.close();

        // Add any domain cookies that match the specified URI
        Iterator i = domainCookies.iterator();
        while (i.hasNext())
        {
            HttpCookie cookie = (HttpCookie) i.next();
            if (!cookies.contains(cookie) && HttpCookie.domainMatches(cookie.getDomain(), uri.getHost()))
            {
                cookies.add(cookie);
            }
        }

        // Add global cookies
        i = globalCookies.iterator();
        while (i.hasNext())
        {
        	HttpCookie cookie = (HttpCookie) i.next();
            if (!cookies.contains(cookie))
            {
                cookies.add(cookie);
            }
        }

        return cookies;
    }


	/**
	 *	Returns a list of all (non-expired) stored HTTP cookies.
	 */
	@Override
	public List getCookies()
	{
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("http_cookies", COLUMNS, null, null, null, null, CookieColumn.EXPIRY_DATE.name());
        List cookies = readCookies(cursor);
        cursor.close();

        return cookies;
	}


	/**
	 *	Returns a list of all URIs recorded for each cookie,
	 *	ignoring any expired cookies.
	 */
	@Override
	public List getURIs()
	{
        long now = System.currentTimeMillis();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
                "http_cookies",
                new String[] { CookieColumn.URI.name(), CookieColumn.EXPIRY_DATE.name() },
                null, null, null, null,
                CookieColumn.EXPIRY_DATE.name() );

        List<URI> uris = new ArrayList<URI>(cursor.getCount());

        if (cursor.moveToFirst())
        {
            do
            {
                long expires = cursor.getLong(1);
                long ttl = (expires - now) / 1000L;

                if (ttl > 0)
                {
                    String sUri = cursor.getString(0);
                    try
                    {
                        URI uri = new URI(sUri);
                        uris.add(uri);
                    }
                    catch (URISyntaxException e)
                    {
                        Logger2.error("Could not parse URI of stored cookie: " + sUri, e);
                    }
                }
            }
            while (cursor.moveToNext());
        }
        
        cursor.close();
        return uris;
	}
    
    
    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
	public synchronized void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CREATE_SQL);
    }
    
    
    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	for (CookieMigration migration : MIGRATIONS)
    	{
    		if (migration.appliesTo(oldVersion, newVersion))
    		{
    			migration.migrate(db);
    		}
    	}
    }


	/* (non-Javadoc)
	 * @see java.net.CookieStore#remove(java.net.URI, java.net.HttpCookie)
	 */
	@Override
	public boolean remove(URI uri, HttpCookie cookie)
	{
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = CookieColumn.URI.name() + "=? AND " + CookieColumn.NAME.name() + "=?";
        String[] whereArgs = { uri.toString(), cookie.getName() };

        int cnt = db.delete("http_cookies", whereClause, whereArgs);
        return cnt > 0;
	}


	/* (non-Javadoc)
	 * @see java.net.CookieStore#removeAll()
	 */
	@Override
	public boolean removeAll()
	{
        SQLiteDatabase db = this.getWritableDatabase();
        int cnt = db.delete("http_cookies", null, null);

        return cnt > 0;
	}
}
