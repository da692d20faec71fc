/*
 * Per-row holder pairing a result TextView with a header flag, initially false.
 */
package com.welvavo.lexis;

import android.widget.TextView;

public class Holder 
{
	boolean isHeader;
	TextView result_text;

	public Holder()
	{
		isHeader = false;
	}
}
