/*
 * Fills a drop-down list from one separated string and reports the user's choices to the script
 * through callScriptFunction under selectedValueName, passing the chosen text in escaped quotes.
 * Selections made by code, through setItems or selectItem, store their position in evttrap so that
 * onItemSelected can skip the event they cause.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

	/**
	 * User interface representation for a drop-down list.
	 *
	 */
	public class IOIOScript$SpinnerIF extends Spinner implements AdapterView.OnItemSelectedListener, IBase {
		private IOIOScript script;
		private String elementID;
		private String selectedValueName;
		private String style;
		/**
		 * The position that code, not the user, selected last (-1: none); its selection event is
		 * skipped.
		 */
		private int evttrap = -1;
		private Context context;
		private ArrayAdapter adapter;
		
		public IOIOScript$SpinnerIF(IOIOScript m, Context context, String items, String param) {
			super(context);
			script = m;
			this.context = context;
			style = param.toLowerCase();
			setItems(items, ",");
			this.setOnItemSelectedListener(this);
			IOIOScript.setVisibilityDefault(this, style);
		}
		
		@Override
		public void SetId(String id) {
			elementID = id;
		}

		public final String getSelectedText() {
			return (String) getSelectedItem();
		}
		
		public final void setSelectedTextSize(float size) {			
			script.setTextSize(((TextView) getSelectedView()), size);
		}
		
		public final void setSelectedTextColor(int color) {			
			IOIOScript.setTextColor(((TextView) getSelectedView()), color);
		}	
		
		public final void setSelectionKey(String jsKey) {
			selectedValueName = jsKey;
		}

		public final void setItems(String param, String separatorString) {
			// Pattern.quote makes the separator literal, so "." or "|" work. split drops trailing
			// empty pieces, so "a,b,,c," yields a, b, an empty item and c.
			String[] split_string = param.split(java.util.regex.Pattern.quote(separatorString));
			adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, split_string);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);				
			this.setAdapter(adapter);
			// Setting a new adapter selects the first item, whose event this skips.
			evttrap = 0;
		}

		/**
		 * Matches exactly and case-sensitively, taking the first equal item; with no match,
		 * neither the selection nor evttrap changes.
		 */
		public final void selectItem(String item) {
			int silly = -1;
			int items = adapter.getCount();
			for (int i = 0; i < items; ++i) {
				if (((String) adapter.getItem(i)).compareTo(item) == 0) {
					silly = i;
					break;
				}
			}
			if (silly >= 0) {
				evttrap = silly;
				setSelection(silly);
			}
		}

		@Override
		public void onItemSelected(AdapterView parent, View v, int position, long ind) {
			Log.d(IOIOScript.TAG, "onItemSelected: " + ind);
			int trapped = evttrap;
			// The trap is cleared on every event, so it only ever covers the next one.
			evttrap = -1;
			if (position == trapped || selectedValueName == null) return;
			// The Java literal "\\\"" is a backslash plus a quote, so item Red is sent as \"Red\".
			script.callScriptFunction(elementID, selectedValueName, "\\\"" + ((TextView) v).getText() + "\\\"");
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
		}

	}
