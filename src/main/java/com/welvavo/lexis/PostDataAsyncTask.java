/*
 * Sends one searched word to a remote script in the background, then toasts the server's reply.
 * The word comes from the constructor, not from execute's arguments. postText stores the reply in
 * the line field on the worker thread, and onPostExecute reads that field on the UI thread,
 * ignoring its result, which is always null.
 */
package com.welvavo.lexis;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class PostDataAsyncTask extends AsyncTask<String, String, String> 
{

	private Context mContext;
	String wordGiven;
	/**
	 * Stays empty if the request fails with an I/O or protocol error, so the toast is blank; any
	 * other exception sets a fixed rejection message.
	 */
	private String line = "";
	
	public PostDataAsyncTask(String wordGiven, Context context) 
	{
		this.wordGiven = wordGiven;
		this.mContext = context;
	}

	protected void onPreExecute() 
	{
		super.onPreExecute();
	}

	protected void onPostExecute(String result) 
	{
		Toast.makeText(mContext, line, Toast.LENGTH_SHORT).show();
	}

	protected String doInBackground(String... strings) 
	{
		try 
		{
			postText();
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return null;
	}

	private void postText() throws Exception
	{
		try 
		{
			// The word travels UTF-8 encoded in the W query parameter, and the POST body is empty.
			// The system property lexis.server (host:port) names another server.
			String postReceiverUrl = "http://" + System.getProperty("lexis.server", "203.0.113.10") + "/lexis/receive_words.php?W=" + URLEncoder.encode(wordGiven, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(postReceiverUrl);
			HttpResponse response = httpClient.execute(httpPost);
			InputStream inputstream = response.getEntity().getContent();
			line = convertStreamToString(inputstream);
			httpClient.getConnectionManager().shutdown();
		} 
		catch (ClientProtocolException cpe) 
		{
			throw(cpe);
		} 
		catch (IOException ioe) 
		{
			throw(ioe);
		}
		catch (Exception e )
		{
			line = "Μη αποδεκτή λέξη";
			throw e;
		}
		
	}

	private String convertStreamToString(InputStream is) throws IOException
	{
		final StringBuilder total = new StringBuilder();
		// Decodes the reply with the platform default charset.
		final BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		String line;
		try 
		{
			while ((line = rd.readLine()) != null) 
			{
				// Line breaks are dropped, so a reply of "a", newline, "b" becomes "ab".
				total.append(line);
			}
		} 
		finally
		{
			rd.close();
		}

		return total.toString();
	}

}
