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
		 * Counts selection events to skip because code, not the user, caused them.
		 */
		private int evttrap = 0;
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
			// Fails if nothing is selected or the selected view is not a TextView.
			return (String) ((TextView) this.getSelectedView()).getText();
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
			// The separator is a regular expression, not a literal.
			String[] split_string = param.split(separatorString);
			adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, split_string);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);				
			this.setAdapter(adapter);
			// Setting a new adapter fires a selection event, which this skips.
			evttrap++;
		}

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
				// Only counted when the item is found, since setSelection fires an event only
				// then.
				evttrap++;
				setSelection(silly);
			}
		}

		@Override
		public void onItemSelected(AdapterView parent, View v, int position, long ind) {
			Log.d(IOIOScript.TAG, "onItemSelected: " + ind);
			// Post-decrement: with evttrap at 1 the event is skipped and the counter drops to 0.
			if (evttrap-- > 0)
				return;
			if (selectedValueName == null) return;
			// The text is wrapped in escaped quotes so it reaches the script as a string literal.
			script.callScriptFunction(elementID, selectedValueName, "\\\"" + ((TextView) v).getText() + "\\\"");
			evttrap = 0;
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
		}

	}
