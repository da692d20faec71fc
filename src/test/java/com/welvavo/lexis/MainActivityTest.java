/*
 * Robolectric tests that drive MainActivity through its field, search button, dialogs and menu,
 * and check what the user would see. Each test gets a fresh activity from Start.open. The search
 * and menu helpers call Start.settle, so the results of AsyncTasks and the dialogs they raise are
 * in place before anything is asserted.
 */
package com.welvavo.lexis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private static final String NOT_FOUND = "Λυπούμαστε, η λέξη δεν βρέθηκε !";
	private static final String NO_NETWORK = "Δεν βρέθηκε σύνδεση στο δίκτυο!";
	private MainActivity activity;
	private AutoCompleteTextView field;

	@Before
	public void open()
	{
		activity = Start.open();
		field = (AutoCompleteTextView) activity.findViewById(R.id.editText1);
	}

	private List<Object> search(String word) throws Exception
	{
		field.setText(word);
		activity.findViewById(R.id.searchButton).performClick();
		Start.settle();
		// The items come back in list order: the header, any "Σημασία" separators, then the words.
		return Start.items(((ListView) activity.findViewById(R.id.ResultsList)).getAdapter());
	}

	private Menu menu(int item) throws Exception
	{
		final Menu menu = Start.menu(activity, item);
		Start.settle();
		return menu;
	}

	private void networkOff()
	{
		// Marks every network disconnected, so the later sends and the email menu find no
		// connection, as the asserts below expect.
		for (NetworkInfo network : activity.getSystemService(ConnectivityManager.class).getAllNetworkInfo())
		{
			shadowOf(network).setConnectionStatus(false);
		}
	}

	private AlertDialog dialog(String title)
	{
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Checks the newest dialog, so the call must follow the action that opens it.
		assertEquals(title, shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void opensWithActionBarAndMenu() throws Exception
	{
		assertTrue(activity.getSupportActionBar().isShowing());
		// Id 0 names no menu item here, so this only fetches the toolbar menu for counting.
		assertEquals(3, menu(0).size());
	}

	@Test
	public void autocompleteOffersWordsThatStartWithThePrefix()
	{
		field.setText("κα");
		// Only these two dictionary words start with "κα", and a prefix with no matches leaves the
		// adapter empty.
		assertEquals(Arrays.asList("καλός", "κατοικία"), Start.items(field.getAdapter()));
		field.setText("ξα");
		assertEquals(0, field.getAdapter().getCount());
	}

	@Test
	public void searchShowsTheSynonymsUnderTheColouredHeaderByMeaningAndClearsTheField() throws Exception
	{
		// "σπίτι" has a single meaning, so no separators appear, while "καλός" below has three,
		// each under its own "Σημασία Nη" row.
		assertEquals(Arrays.asList("Συνώνυμα της λέξης σπίτι :", "οικία", "κατοικία"), search("σπίτι"));
		assertEquals("", field.getText().toString());
		// Row 0 is the header, and its background carries the header colour.
		assertEquals(0xFFFFE0B2, ((ColorDrawable) ((ListView) activity.findViewById(R.id.ResultsList)).getChildAt(0).getBackground()).getColor());
		assertEquals(Arrays.asList("Συνώνυμα της λέξης καλός :", "Σημασία 1η", "όμορφος", "ωραίος", "Σημασία 2η", "ικανός",
				"Σημασία 3η", "αγαθός", "ενάρετος"), search("καλός"));
	}

	@Test
	public void searchWithAnEmptyFieldAsksAndNoCloses() throws Exception
	{
		// An empty field ends in the not-found dialog, and its negative button closes it.
		search("");
		final AlertDialog dialog = dialog(NOT_FOUND);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Start.settle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void yesSendsTheWordWithANetworkOnly() throws Exception
	{
		final List<String> received = new ArrayList<String>();
		// Port 0 lets the system choose a free port, which is read back below and set in
		// lexis.server, where the test expects the app to send its words.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/lexis/receive_words.php", exchange ->
		{
			// substring(2) drops the "W=" in front of the encoded word.
			received.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring(2), "UTF-8"));
			final byte[] reply = ("Ευχαριστούμε: " + received).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		System.setProperty("lexis.server", "127.0.0.1:" + server.getAddress().getPort());
		// The first pass, with the network on, expects the word received and the server's reply as
		// a toast. The second pass runs after networkOff and expects received to still hold just
		// one "ξύλο" and the no-network toast.
		for (int sent = 1; sent >= 0; sent--)
		{
			search("ξύλο");
			dialog(NOT_FOUND).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Start.settle();
			assertEquals(Arrays.asList("ξύλο"), received);
			assertEquals(sent == 1 ? "Ευχαριστούμε: [ξύλο]" : NO_NETWORK, ShadowToast.getTextOfLatestToast());
			networkOff();
		}
		server.stop(0);
	}

	@Test
	public void emailOpensTheChooserWithANetworkAndToastsWithout() throws Exception
	{
		menu(R.id.action_email);
		final Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mailto intent in EXTRA_INTENT.
		assertEquals("mailto:contact@mail.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
		networkOff();
		menu(R.id.action_email);
		// Without a network no activity starts, and only the toast appears.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheInfoDialog() throws Exception
	{
		menu(R.id.action_info);
		assertEquals(activity.getText(R.string.info), ((TextView) shadowOf(dialog("Σχετικά")).getView()).getText());
	}

	@Test
	public void helpOpensTheHelpScreen() throws Exception
	{
		menu(R.id.action_help);
		final Intent help = shadowOf(activity).getNextStartedActivity();
		// Resolving the intent confirms that it targets HelpActivity; the screen is then built
		// from that same intent so its text can be checked.
		assertEquals(HelpActivity.class.getName(), help.resolveActivity(activity.getPackageManager()).getClassName());
		final HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		assertEquals(activity.getText(R.string.help), ((TextView) screen.findViewById(R.id.help_text)).getText());
	}
}
