/*
 * Runs the synonym lookup screen. It creates and opens a local database through the helper,
 * suggests words as the user types, and on search fills the list with a header, numbered meaning
 * separators and the result rows. When a word is not found it can send that word to a server,
 * first checking for a network, a check that sendEmail also uses. The helper is opened in onCreate
 * and closed in onDestroy, so all queries run between those calls.
 */
package com.welvavo.lexis;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Locale;

public class MainActivity extends ActionBarActivity {

	/**
	 * Log entries are tagged with the helper class's simple name, not this activity's.
	 */
	private static final String TAG = DataBaseHelper.class.getSimpleName();
	/**
	 * Built when the field is initialised, with this activity as context; onCreate must create and
	 * open it before any query runs.
	 */
	private DataBaseHelper myDbHelper = new DataBaseHelper(this);
	private ListView lv;
	private String[] wordsPreview;
	private AutoCompleteTextView autocompleteTV;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		try 
		{
			// A failure to create the database becomes an Error, so start-up stops here instead of
			// continuing without data.
			myDbHelper.createDataBase();
		} 
		catch (IOException ioe) 
		{
			throw new Error("Unable to create database");
		}

		try 
		{
			myDbHelper.openDataBase();
		} catch (SQLException sqle) 
		{

		}
		try 
		{
			autocompleteTV = (AutoCompleteTextView) findViewById(R.id.editText1);
			autocompleteTV.addTextChangedListener(new TextWatcher() 
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
					// Runs on every keystroke: the full current text, lowercased with the device
					// locale, is queried and a new adapter replaces the old one.
					wordsPreview = myDbHelper.getAllWords(autocompleteTV.getText().toString().toLowerCase(Locale.getDefault()));
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.list_item,wordsPreview);                
					autocompleteTV.setAdapter(adapter);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) 
				{

				}

				@Override
				public void afterTextChanged(Editable s) 
				{

				}
			});
		} 

		catch (Exception e) 
		{
			// A failure while wiring the suggestion box is only logged; the activity still opens,
			// without suggestions.
			Log.d(TAG, "error", e);	
		}

		lv = (ListView)findViewById(R.id.ResultsList);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{

		int id = item.getItemId();
		if (id == R.id.action_help) 
		{
			try
			{
				// Help is reached through this action string, so it opens only if some activity
				// declares it; otherwise the exception is printed and nothing is shown.
				Intent intent = new Intent("com.example.greeksynonyms.HELP");
				startActivity(intent);	
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if ( id == R.id.action_email)
		{
			try
			{
				sendEmail();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}	
		}
		else if (id == R.id.action_info)
		{
			try
			{
				LayoutInflater inflater=getLayoutInflater();
				AlertDialog.Builder versionDialog = new AlertDialog.Builder(this);
				versionDialog.setTitle("Σχετικά").setView(inflater.inflate(R.layout.info_layout, null)).setCancelable(true);
				final AlertDialog ad = versionDialog.create();
				ad.setCanceledOnTouchOutside(true);
				ad.show();	
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// Every branch falls through to the superclass, whose result is returned even for items
		// handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy()
	{ 
		super.onDestroy(); 
		myDbHelper.close();
	}


	public void searchButtonHandler(View view)
	{

		// Lowercased the same way as the suggestion query, so both look up the same form of the
		// word.
		final String wordGiven = autocompleteTV.getText().toString().toLowerCase(Locale.getDefault());
		try 
		{
			final InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

			// Any exception from here on, including from hiding the keyboard, ends in the debug
			// log and the generic Error toast.
			inputManager.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			// Earlier results are hidden first and shown again only when the new search finds
			// rows, so a failed search leaves the list hidden.
			if(lv.getChildCount() != 0)
			{
				lv.setVisibility(View.GONE);
			}

			final Cursor c = myDbHelper.getSelectQuery(wordGiven);	
			startManagingCursor(c);

			if( c.moveToFirst())
			{	
				final MyAdapter adapter = new MyAdapter(this);
				// j numbers meanings from 1; next is set when the row just added is followed by a
				// row with another id.
				int j = 1;
				boolean next = false;
				final int color = getResources().getColor(R.color.very_pale_orange);
				adapter.addHeader("Συνώνυμα της λέξης " + wordGiven + " :",color);

				for(int i = 0; i < c.getCount(); i++)
				{
					// The previous row's id differed: the separator goes first, then row i is
					// added and compared below like every other row.
					if(next == true)
					{
						adapter.addSeparatorItem("Σημασία " + j + "η");
						next = false;
						j++;
					}
					// Rows with the same "id" form one meaning. "Σημασία jη" goes before a row
					// only when the previous row's id differed, and before row 0 only if
					// hasManyMeanings() is true. For ids 1,1,2 with hasManyMeanings() true: Σημασία 1η,
					// row0, row1, Σημασία 2η, row2.
					if( (i == 0) && (myDbHelper.hasManyMeanings() == true))
					{
						adapter.addSeparatorItem("Σημασία " + j + "η");
						j++;	
					}
					// moveToNext below leaves the cursor one row ahead, so each pass moves back to
					// row i before reading.
					c.moveToPosition(i);
					// The shown text comes from the _id column, while the id column groups rows
					// into meanings.
					adapter.addItem(c.getString(c.getColumnIndex("_id")));
					final int currentID = c.getInt(c.getColumnIndex("id"));
					if( c.moveToNext())
					{
						final int nextID = c.getInt(c.getColumnIndex("id"));
						if(!(currentID == nextID))
						{
							next = true;
						}
					}
				}
				lv.setVisibility(View.VISIBLE);
				lv.setAdapter(adapter);
				// Clearing the box fires onTextChanged, which reruns the suggestion query with an
				// empty string.
				autocompleteTV.setText("");
			}		 
			else 
			{//did not manage to find word from query
				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
				alertDialogBuilder.setTitle("Λυπούμαστε, η λέξη δεν βρέθηκε !");
				// Not cancelable, so the user must answer yes or no.
				alertDialogBuilder.setMessage("Θέλετε να μας στείλετε την λέξη ;").setCancelable(false)
				.setPositiveButton("Ναι",new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,int id) 
					{
						if(haveNetworkConnection())
						{
							try
							{
								// Sends the searched word in the background; the task later toasts
								// the server's reply using the application context.
								new PostDataAsyncTask(wordGiven,getBaseContext()).execute();	
							}
							catch (Exception e)
							{
								Toast.makeText(MainActivity.this, "Σφάλμα αποστολής!", Toast.LENGTH_SHORT).show();
							}	
						}
						else
						{
							Toast.makeText(MainActivity.this, "Δεν βρέθηκε σύνδεση στο δίκτυο!", Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton("Όχι",new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,int id) 
					{
						dialog.cancel();
					}
				}); 
				final AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

			}
		} 
		catch (Exception e) 
		{
			Log.d(TAG, "error : ", e);
			Toast.makeText(this, "Error" ,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * True when a network whose type name is WIFI or MOBILE, ignoring case, reports connected;
	 * other network types are not counted.
	 */
	private boolean haveNetworkConnection()
	{
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		final ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		final NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for( NetworkInfo ni : netInfo )
		{
			if( ni.getTypeName().equalsIgnoreCase("WIFI") )
			{
				if( ni.isConnected() )
				{
					haveConnectedWifi = true;
				}
			}
			if( ni.getTypeName().equalsIgnoreCase("MOBILE") )
			{
				if( ni.isConnected() )
				{
					haveConnectedMobile = true;
				}
			}
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	/**
	 * Opens an email app only when a network is connected; only the recipient address is filled
	 * in.
	 */
	protected void sendEmail() 
	{
		if(haveNetworkConnection())
		{
			// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
			// addresses.
			final Intent email = new Intent(Intent.ACTION_SENDTO);
			email.setData(Uri.parse("mailto:contact@mail.example")); 
			try 
			{
				startActivity(Intent.createChooser(email, "Επιλέξτε έναν εξυπηρετητή Email..."));
			} 
			catch (ActivityNotFoundException ex) 
			{
				Toast.makeText(MainActivity.this, "Δεν υπάρχει εγκατεστημένος εξυπηρετητής Email .",Toast.LENGTH_LONG).show();
			} 
		}
		else
		{
			Toast.makeText(MainActivity.this, "Δεν βρέθηκε σύνδεση στο δίκτυο!",Toast.LENGTH_LONG).show();
		}	
	}	
}
