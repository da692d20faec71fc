/*
 * Shows the help screen, the activity_help layout, with nothing else to set up.
 */
package com.welvavo.lexis;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class HelpActivity extends ActionBarActivity 
{
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
