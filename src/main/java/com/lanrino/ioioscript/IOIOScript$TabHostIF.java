/*
 * Builds the children TabHost expects in code: a vertical LinearLayout holding a TabWidget with id
 * tabs above a FrameLayout with id tabcontent. Each addNamedTab creates an
 * IOIOScript$LinearLayoutIF, stores it under the tab label and registers this host as the content
 * factory, so createTabContent later returns that stored layout. Tab switches run changeFunction
 * through script.OnEvent with the new tab's label. setSelectFunction runs its function once,
 * straight away, with the first tab's label.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.HashMap;

	/**
	 * User interface representation for a TabHost.
	 *
	 */
	public class IOIOScript$TabHostIF extends TabHost implements TabHost.OnTabChangeListener, TabHost.TabContentFactory, IBase {
		private IOIOScript script;
		private FrameLayout tabContent;
		private String changeFunction;
		private String selectFunction;
		private TabWidget tabWidget;
		private String firstTab;
		private HashMap tabContents = new HashMap();
		private String style;
		private LinearLayout contentLayout;
		private Context context;
		
		/**
		 * Construct a TabHost, representing a set of tabs.
		 */
		public IOIOScript$TabHostIF(IOIOScript m, Context context, String param) {
			super(context);
			this.script = m;
			style = param.toLowerCase();
			this.context = context;
			IOIOScript.setVisibilityDefault(this, style);
			
			contentLayout = new LinearLayout(context);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			
			tabWidget = new TabWidget(context);
			tabWidget.setId(android.R.id.tabs);
			contentLayout.addView(tabWidget, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			tabContent = new FrameLayout(context);
			tabContent.setId(android.R.id.tabcontent);
			tabContent.setPadding(0, 4, 0, 0);
			contentLayout.addView(tabContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			this.addView(contentLayout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.FILL_PARENT, 
					1));
			// setup() finds its children by the ids android.R.id.tabs and android.R.id.tabcontent,
			// so it must come after the addView calls above.
			this.setup();
			this.setOnTabChangedListener(this);
		}
		@Override
		public void SetId(String id) { }
		
		public final void addNamedTab(String label) {

			Log.d(IOIOScript.TAG, "AddTab");
			if (firstTab == null)
				firstTab = label;
			LinearLayout il = new IOIOScript$LinearLayoutIF(script, context, "");
			// These are substring tests on the host's lowercased options, so "VerticalCenter" sets
			// both.
			if (style.indexOf("vertical") >= 0)
				il.setOrientation(LinearLayout.VERTICAL);
			if (style.indexOf("center") >= 0)
				il.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

			// The label is both the tab tag and the map key; a repeated label replaces the stored
			// layout.
			tabContents.put(label, il);
			TabHost.TabSpec tabSpec = this.newTabSpec(label);
			tabSpec.setIndicator(label);
			// The host shows the stored layout through createTabContent.
			tabSpec.setContent(this);
			this.addTab(tabSpec);
		}

		public final void setChangeFunction(String jsFunc) {
			changeFunction = jsFunc;
		}
		
		public final Object getTabContent(String label){ return tabContents.get(label); }
	
		@Override
		public View createTabContent(String tag) {
		 return (View) tabContents.get(tag);
		 }
		
		public final void setSelectFunction(String jsFunc) {
			selectFunction = jsFunc;
			// With jsFunc onSel and first tab Home, this runs onSel(\"Home\"); before any tab is
			// added, firstTab is null and the call text reads null.
			script.OnEvent(selectFunction + "(\\\"" + firstTab + "\\\")");

		}
		@Override
		public void onTabChanged(String tabName) {
			if (changeFunction != null) {
				script.OnEvent(changeFunction + "(\\\"" + tabName + "\\\")");		
			}
		}


	}
