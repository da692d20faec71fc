/*
 * Copies the dictionary database from the assets into the app's database folder once, opens it
 * read-only, and answers prefix lookups and synonym queries on table words. createDataBase must
 * run before openDataBase, and openDataBase before any query or close, since myDataBase stays null
 * until it opens. getSelectQuery also stores in manyMeanings whether its rows span several
 * meanings, and hasManyMeanings reports that until the next query.
 */
package com.welvavo.lexis;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * The dictionary, table words: a row per word and meaning, the lowercased word in "_id", the meaning
 * in "id". It ships in the assets.
 */
public class DataBaseHelper 
{
	private static final String DB_NAME = "lexis.db";
	// The rows of every meaning of the word ?1, but the word itself.
	private static final String SYNONYMS = " FROM words WHERE _id <> ?1 AND id IN (SELECT id FROM words WHERE _id = ?1)";

	private final Context myContext;
	private SQLiteDatabase myDataBase;
	private boolean manyMeanings;

	public DataBaseHelper(Context context) 
	{
		this.myContext = context;
	}

	public void createDataBase() throws IOException
	{
		final File dbFile = myContext.getDatabasePath(DB_NAME);
		// A file already in the database folder is kept as it is, so the asset is copied only on
		// the first run.
		if (dbFile.exists())
		{
			return;
		}
		// The database folder may not exist yet on a first run, and FileOutputStream cannot create
		// it.
		dbFile.getParentFile().mkdirs();
		try (InputStream in = myContext.getAssets().open(DB_NAME); OutputStream out = new FileOutputStream(dbFile))
		{
			final byte[] buffer = new byte[8192];
			int length;
			// read gives -1 at the end of the asset, which ends the loop.
			while ((length = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, length);
			}
		}
	}

	public void openDataBase() throws SQLException
	{
		myDataBase = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	public void close()
	{
		myDataBase.close();
	}

	public String[] getAllWords(String prefix)
	{
		final Cursor c = myDataBase.rawQuery("SELECT DISTINCT _id FROM words WHERE _id LIKE ? ORDER BY _id", new String[] { prefix + "%" });
		// The array is sized from the cursor's count, so the loop fills every slot exactly once.
		final String[] words = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++)
		{
			words[i] = c.getString(0);
		}
		c.close();
		return words;
	}

	/**
	 * The synonyms of word, ordered by meaning; no rows when the dictionary doesn't have it.
	 */
	public Cursor getSelectQuery(String word)
	{
		final Cursor c = myDataBase.rawQuery("SELECT _id, id" + SYNONYMS + " ORDER BY id, rowid", new String[] { word });
		// Ordered by meaning, so the first and last rows differ in id when there are several.
		final int firstId = c.moveToFirst() ? c.getInt(1) : 0;
		// For "καλός" with ids 1, 1, 2, 3, 3 the first is 1 and the last 3, so this is true; with
		// no rows moveToLast fails and it is false. The cursor is returned on its last row, so a
		// caller reading it with moveToNext must move it back first.
		manyMeanings = c.moveToLast() && c.getInt(1) != firstId;
		return c;
	}

	/**
	 * Whether the last getSelectQuery result holds more than one meaning.
	 */
	public boolean hasManyMeanings()
	{
		return manyMeanings;
	}
}
