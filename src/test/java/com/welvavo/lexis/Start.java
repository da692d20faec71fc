/*
 * Hosts MainActivity in Robolectric and replays actions read line by line from standard input:
 * type, search, button and menu. After each line it prints the field and its suggestions, the
 * results list, any open dialog, any new toast and every activity started. open, menu, settle and
 * items are shared with MainActivityTest.
 */
package com.welvavo.lexis;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: Robolectric hosts MainActivity, and each line read is an action (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void run() throws Exception
	{
		final MainActivity activity = open();
		final AutoCompleteTextView field = (AutoCompleteTextView) activity.findViewById(R.id.editText1);
		final ListView results = (ListView) activity.findViewById(R.id.ResultsList);
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null; )
		{
			// The argument is the line without its first word and the spaces after it: "type
			// σπίτι" gives "σπίτι", and a bare "search" gives "".
			final String arg = line.replaceFirst("^\\S*\\s*", "");
			// Lines are matched by prefix; a line that matches no action changes nothing but still
			// prints the current state.
			if (line.startsWith("type"))
			{
				field.setText(arg);
			}
			else if (line.startsWith("search"))
			{
				activity.findViewById(R.id.searchButton).performClick();
			}
			else if (line.startsWith("button"))
			{
				// Only "Ναι" presses the positive button; any other argument presses the negative
				// one.
				ShadowAlertDialog.getLatestAlertDialog().getButton(arg.equals("Ναι") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			}
			else if (line.startsWith("menu"))
			{
				// "menu email" looks up action_email; getIdentifier gives 0 when no such id
				// exists.
				menu(activity, activity.getResources().getIdentifier("action_" + arg, "id", activity.getPackageName()));
			}
			// The toast count is taken before settle, so only toasts raised by this action are
			// printed.
			final int toasts = ShadowToast.shownToastCount();
			settle();
			// Suggestions print only once the field holds enough text to filter, and the list
			// prints only while it is shown.
			System.out.println("Πεδίο: " + field.getText() + " " + (field.enoughToFilter() ? items(field.getAdapter()) : "")
					+ (results.isShown() ? "\nΛίστα: " + items(results.getAdapter()) : ""));
			final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing())
			{
				final View view = shadowOf(dialog).getView();
				// A dialog with its own TextView, as the about dialog has, prints that text; any
				// other prints its message.
				System.out.println("Διάλογος: " + shadowOf(dialog).getTitle() + " " + (view instanceof TextView ? ((TextView) view).getText() : shadowOf(dialog).getMessage())
						+ " " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + " " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
			}
			if (ShadowToast.shownToastCount() > toasts)
			{
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			}
			// Started intents are drained one by one; a chooser prints the URI of the intent it
			// wraps, and any other prints the component it resolves to.
			for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
			{
				final Intent chosen = started.getParcelableExtra(Intent.EXTRA_INTENT);
				System.out.println("Activity: " + started.getAction() + " " + (chosen != null ? chosen.toUri(0) : started.resolveActivity(activity.getPackageManager())));
			}
		}
	}

	/**
	 * Opens MainActivity as Android would: the field focused, the networks named.
	 */
	static MainActivity open()
	{
		final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.editText1));
		for (NetworkInfo network : ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
		{
			// Gives each network the type name that getNetworkTypeName returns for its type.
			ReflectionHelpers.setField(network, "mTypeName", ConnectivityManager.getNetworkTypeName(network.getType()));
		}
		return activity;
	}

	static Menu menu(MainActivity activity, int item)
	{
		// The main looper is run first so the toolbar menu is built before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		final Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
		menu.performIdentifierAction(item, 0);
		return menu;
	}

	/**
	 * Runs what the main looper holds, waits for the AsyncTasks started, then runs what they posted.
	 */
	static void settle() throws InterruptedException
	{
		shadowOf(Looper.getMainLooper()).idle();
		final CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so countDown runs only after the
		// tasks queued before it; only tasks started with execute go through this executor.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(10, TimeUnit.SECONDS);
		// A second pass over the looper runs what the finished tasks posted back, such as their
		// results, dialogs and toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<Object> items(Adapter adapter)
	{
		final List<Object> items = new ArrayList<Object>();
		// A null adapter, as on a field with no suggestions yet, gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
		{
			items.add(adapter.getItem(i));
		}
		return items;
	}
}
