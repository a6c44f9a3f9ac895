package com.lanrino.ioioscript;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A full-screen list of the comma-separated items in the extra "string_list", titled by
 * "string_title". A click returns the item in the extra "result".
 */
public class ListViewAct extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		String title = getIntent().getStringExtra("string_title");
		if (title != null) setTitle(title);
		String list = getIntent().getStringExtra("string_list");
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				list == null || list.length() == 0 ? new String[0] : list.split(",")));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("result", (String) list.getItemAtPosition(position)));
		finish();
	}
}
