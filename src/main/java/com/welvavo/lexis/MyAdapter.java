/*
 * Fills the results list, and beside each string keeps its row type in mTypes, so getView inflates
 * separator_row for separators and list_item for the header and the words. Items must go in
 * through addHeader, addSeparatorItem or addItem; the inherited add alone would leave mTypes out
 * of step with the adapter positions.
 */
package com.welvavo.lexis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The results list: the coloured header, the "Σημασία Nη" separators and the words, in the order added.
 */
public class MyAdapter extends ArrayAdapter<String> 
{
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_HEADER = 2;

	private final ArrayList<Integer> mTypes = new ArrayList<Integer>();
	/**
	 * One colour for the whole adapter: the last addHeader call sets it, and it is applied only
	 * when a header row is inflated.
	 */
	private int mHeaderColor;

	public MyAdapter(Context context) 
	{
		super(context, R.layout.list_item);
	}

	public void addHeader(String item, int color)
	{
		mHeaderColor = color;
		add(item, TYPE_HEADER);
	}

	public void addSeparatorItem(String item)
	{
		add(item, TYPE_SEPARATOR);
	}

	public void addItem(String item)
	{
		add(item, TYPE_ITEM);
	}

	private void add(String item, int type)
	{
		// Adding the type and the string together keeps index i of mTypes paired with position i
		// of the adapter.
		mTypes.add(type);
		add(item);
	}

	@Override
	public int getItemViewType(int position)
	{
		return mTypes.get(position);
	}

	@Override
	public int getViewTypeCount()
	{
		// This must cover the three type values 0 to 2, since ListView keeps recycled views apart
		// by type.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Holder holder;
		// A recycled view always comes from a row of the same type, so its layout and header
		// colour still fit; only the text is rebound below.
		if (convertView == null)
		{
			final int type = getItemViewType(position);
			convertView = LayoutInflater.from(getContext()).inflate(type == TYPE_SEPARATOR ? R.layout.separator_row : R.layout.list_item, parent, false);
			holder = new Holder();
			holder.result_text = (TextView) convertView.findViewById(R.id.result_text);
			holder.isHeader = type == TYPE_HEADER;
			if (holder.isHeader)
			{
				convertView.setBackgroundColor(mHeaderColor);
			}
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		holder.result_text.setText(getItem(position));
		return convertView;
	}
}
