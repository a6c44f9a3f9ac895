/*
 * Provides a script-facing ListView whose rows are parsed from one delimited string into ListItem
 * objects and shown through a ListItemAdapter. The constructor reads a lowercase options string,
 * then setItems picks a row style, parses entries into text, subtext and name, builds the adapter
 * and installs it through AdapterUpdater. Most setters only store public appearance fields.
 * Selection goes through findItemPosition, which can mark the adapter's selected row. Row clicks
 * and long clicks reach notifyItemAction, which escapes the row's strings, calls the registered
 * script function and may also run OnMenu.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;

import java.util.ArrayList;

import unnamed.AdapterUpdater;
import unnamed.ListItem;
import unnamed.ListItemAdapter;
import unnamed.LogTagHandler;
import unnamed.HtmlImageGetter;
import unnamed.ScriptBindings;
import unnamed.ScriptFileUtils;

public class ListIF extends ListView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, IBase {

    /**
     * Returns the current adapter, which every setItems call replaces.
     */
    public static ArrayAdapter adapterOf(ListIF which) {
        return which.adapter;
    }

    /**
     * setItems sets layoutId to the row layout. textShadowStyle starts at 0 and becomes 1 for
     * darkbutton and 4 for the other button styles.
     */
    public int layoutId = 0, textShadowStyle = 0;
    public LogTagHandler htmlTagHandler = new LogTagHandler();
    public boolean htmlEnabled = false;
    public Context context;
    public IOIOScript script;
    public Typeface typeface;
    public HtmlImageGetter imageGetter, fontGetter;
    /**
     * Left, top, right and bottom values stored by setItemPadding; null until it is called.
     */
    public float[] itemMargins;
    public int borderColor = 0xffcccccc, rowColor = 0xffeeeeee, textColor = 0xff71a9e7,
            highlightColor = 0xffcccccc;
    public boolean centered = false;
    /**
     * Shadow defaults are radius 2 with no offset, in black at alpha 0x55.
     */
    public float rowPadding = 0, primaryShadowDx = 0, primaryShadowDy = 0,
            primaryShadowRadius =
                    2, secondaryShadowDx = 0, secondaryShadowDy = 0, secondaryShadowRadius = 2;
    public int primaryShadowColor = 0x55000000, secondaryShadowColor = 0x55000000;
    // settings for the minimal list and media views
    public TextUtils.TruncateAt
            primaryEllipsize = null,
            secondaryEllipsize = null;
    private ArrayAdapter adapter;
    /**
     * structuredItems becomes true once setItems has built ListItem rows; the String-based
     * branches elsewhere apply only while it is false.
     */
    private boolean structuredItems, menuEnabled = false;
    private String elementId, style, clickHandler, longClickHandler;
    /**
     * Kept so setItems can reapply the divider for unstyled lists.
     */
    private int dividerColor = 0xff666666, dividerHeight = 1;

    public ListIF(Context context, String contents, String options) {

        super(context);
        this.context = context;
        // The context must be the IOIOScript activity, or this cast throws.
        script = (IOIOScript) context;
        style = options.toLowerCase();
        IOIOScript.setVisibilityDefault(this, style);
        if (style.indexOf("center") >= 0) {
            centered = true;
        }

        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);

        if (style.indexOf("monospace") >= 0) {
            typeface = Typeface.MONOSPACE;
        }
        if (style.indexOf("fontawesome") >= 0) {
            typeface = ScriptFileUtils.loadTypeface(
                    context, "/android_asset/fonts/fontawesome-webfont.ttf", IOIOScript.mainDir);
        }
        if (style.indexOf("html") >= 0) {
            htmlEnabled = true;
        }
        // setItems runs before the listeners are attached and, since there is no parent yet,
        // installs the adapter immediately.
        setItems(contents, ",");
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
    }

    @Override
    public void SetId(String id) {
        elementId = id;
    }

    // get a single String of all labels, delim-separated
    public final String joinLabels(String delimiter) {

        String result = "";
        String prefix = "";
        // Only each row's main text is joined: rows "A" and "B" with "|" give "A|B", and an empty
        // list gives "".
        int n = adapter.getCount();

        for (int i = 0; i < n; i++) {
            if (i > 0) {
                prefix = delimiter;
            } else {
                prefix = "";
            }
            if (structuredItems) {
                result += prefix + ((ListItem) adapter.getItem(i)).text;
            } else {
                result += prefix + (String) adapter.getItem(i);
            }
        }

        return result;
    }

    public final void setRowPadding(float value) {
        rowPadding = value;
    }

    public final void setRowMargins(float left, float top, float right, float bottom) {
        // Padding goes on the list view itself through script.setPadding, then the rows are
        // redrawn.
        script.setPadding(this, left, top, right, bottom);
        adapter.notifyDataSetChanged();
    }

    // color of the row background
    public final void setRowColor(int color) {
        rowColor = color;
    }

    // which: 1 == primary (main text); otherwise secondary (subText)
    public final void setTextShadow(int which, float dx, float dy, float radius, int color) {
        if (which == 1) {
            primaryShadowDx = dx;
            primaryShadowDy = dy;
            primaryShadowRadius = radius;
            primaryShadowColor = color;
        } else {
            secondaryShadowDx = dx;
            secondaryShadowDy = dy;
            secondaryShadowRadius = radius;
            secondaryShadowColor = color;
        }
    }

    // divider between rows
    public final void setDividerStyle(int stroke, int color) {
        dividerColor = color;
        dividerHeight = stroke;
        // Applied at once. setItems reapplies the stored values for unstyled lists, but button
        // styles override the divider.
        setDivider(new ColorDrawable(color));
        setDividerHeight(stroke);
    }

    public final void setEllipsizeMode(int which, String mode) {

        TextUtils.TruncateAt et = null;
        String s = mode.toLowerCase();

        // Matches in the same order as the text view's version, but an unmatched mode stores null,
        // which clears ellipsizing for that text.
        if (s.indexOf("start") >= 0) {
            et = TextUtils.TruncateAt.START;
        } else if (s.indexOf("marq") >= 0) {
            et = TextUtils.TruncateAt.MARQUEE;
        } else if (s.indexOf("middle") >= 0) {
            et = TextUtils.TruncateAt.MIDDLE;
        } else if (s.indexOf("end") >= 0) {
            et = TextUtils.TruncateAt.END;
        }

        if (which == 1) {
            primaryEllipsize = et;
        } else {
            secondaryEllipsize = et;
        }
    }

    // programmatic selection, a negative index is ignored
    public final void setSelectedItem(int index, boolean scroll) {

        if (index >= 0) {
            ((ListItemAdapter) adapter).selectedPosition = index;
            adapter.notifyDataSetChanged();
            if (scroll) {
                setSelection(index);
            }
        }
    }

    // set contents as a String list
    public final void setItems(String contents, String delimiter) {

        if (style.indexOf("fontawesome") >= 0) {
            contents = ScriptFileUtils.replaceIconTags(context, contents);
        }

        // Pattern.quote makes the delimiter literal, so "|" or "." split on that character rather
        // than acting as a regex.
        String[] labels = contents.split(java.util.regex.Pattern.quote(delimiter));

        String rowStyle = "";

        // The first matching style wins. Button styles hide the divider, leave 16 px gaps between
        // rows and pad rows by the status bar height plus 4.
        if (style.indexOf("whitegrad") >= 0) {
            rowStyle = "white";
            setDividerHeight(0);
        } else if (style.indexOf("darkbutton") >= 0) {
            rowStyle = "darkbutton";
            setDivider(new ColorDrawable(0x00000000));
            setDividerHeight(4 * 4);
            this.textShadowStyle = 1;
            rowPadding = (script.statusBarHeight + 4);
        } else if (style.indexOf("alumbutton") >= 0) {
            rowStyle = "alumbutton";
            setDivider(new ColorDrawable(0x00000000));
            setDividerHeight(4 * 4);
            this.textShadowStyle = 4;
            rowPadding = (script.statusBarHeight + 4);
        } else if (style.indexOf("greenbutton") >= 0) {
            rowStyle = "greenbutton";
            setDivider(new ColorDrawable(0x00000000));
            setDividerHeight(4 * 4);
            this.textShadowStyle = 4;
            rowPadding = (script.statusBarHeight + 4);
        } else if (style.indexOf("orangebutton") >= 0) {
            rowStyle = "orangebutton";
            setDivider(new ColorDrawable(0x00000000));
            setDividerHeight(4 * 4);
            this.textShadowStyle = 4;
            rowPadding = (script.statusBarHeight + 4);
        } else // color the default line
        {
            // Unstyled lists get the stored divider, which is 1 px of 0xff666666 unless
            // setDividerStyle changed it.
            setDividerStyle(dividerHeight, dividerColor);
        }

        // rescue any pipes intended to split lines within an item
        for (int i = 0; i < labels.length; i++) {
            // This runs after splitting, so "^p^" can carry a pipe through a "|" delimiter.
            labels[i] = labels[i].replace("^p^", "|");
        }

        // Create a new ArrayList
        ArrayList<ListItem> list = new ArrayList<ListItem>();

        // Iterate over strings
        for (int i = 0; i < labels.length; i++) {

            // Skip empty entries in input
            if (!labels[i].equals("")) {

                // Split strings on ':'
                String[] line = labels[i].split(":");

                // Recondition rows for output
                for (int j = 0; j < line.length; j++) {
                    // Substitute any colons meant to be rendered in text
                    line[j] = line[j].replace("^c^", ":");
                }

                // Create list item
                ListItem lItem = new ListItem();
                // rowStyle is already lowercase. Each style gets its own background drawable, and
                // unstyled rows get none.
                String rowStyleName = rowStyle.toLowerCase();
                if (rowStyleName.indexOf("white") >= 0) {
                    lItem.backgroundRes = R.drawable.list_row_white;
                } else if (rowStyleName.indexOf("alumbutton") >= 0) {
                    lItem.backgroundRes = R.drawable.list_btn_alum;
                } else if (rowStyleName.indexOf("darkbutton") >= 0) {
                    lItem.backgroundRes = R.drawable.list_btn_dark;
                } else if (rowStyleName.indexOf("greenbutton") >= 0) {
                    lItem.backgroundRes = R.drawable.list_btn_green;
                } else if (rowStyleName.indexOf("orangebutton") >= 0) {
                    lItem.backgroundRes = R.drawable.list_btn_oran;
                }

                // Fields map by count: "A:b" gives text A and name b, and "A:b:c" adds subText b
                // with name c. "A:b:c:d" joins b and c with a newline as subText, with name d. One
                // field, or five or more, keeps only the text. split drops trailing empty fields,
                // so "A:" has one field, while "A::n" has three with an empty subText.
                lItem.text = line[0].trim();
                // Content item
                if (line.length == 4) {
                    lItem.subText = line[1].trim() + "\n" + line[2].trim();
                    lItem.setName(line[3].trim());
                } else if (line.length == 3) {
                    lItem.subText = line[1].trim();
                    lItem.setName(line[2].trim());
                } // Title only
                else if (line.length == 2) {
                    lItem.setName(line[1].trim());
                }
                list.add(lItem);

            }// if labels[i]
        }// for i

        // selector style
        if (rowStyle.indexOf("button") >= 0) // any
        {
            // Every button style uses the button row layout and a transparent selector; the others
            // use the media-view layout.
            layoutId = R.layout.button_list;
            setSelector(new ColorDrawable(0x00000000));
        } else {
            layoutId = R.layout.black_list_mediaview;
        }
        // The adapter field is replaced here, before AdapterUpdater runs, so joinLabels and
        // searches see the new items even while the update is still posted.
        adapter = new ListItemAdapter(this, script, layoutId, list);
        structuredItems = true;
        setCacheColorHint(0x00000000);
        Runnable setList = new AdapterUpdater(this);

        // apply directly while not attached, otherwise post to the UI thread
        if (getParent() == null) {
            setList.run();
        } else {
            script.handler.post(setList);
        }
    }

    // returns index of matching item (subText can be null)
    private int findItemPosition(String text, String subText, boolean clicked) {

        // Returns the first row whose text equals text exactly and, when subText is given, whose
        // subText contains it. A row with the right text but the wrong subText is skipped and the
        // search continues. Example: rows A/"x1" and A/"y2" searched for A with "y" give 1, and no
        // match gives -1. With clicked true, the found row becomes the adapter's selected row.
        int result = -1;

        int itemCount = adapter.getCount();

        // loop through all the ListItems in adapter
        for (int i = 0; i < itemCount; i++) {

            if (structuredItems) {

                ListItem item = (ListItem) adapter.getItem(i);

                // compare to text
                if (item.text.compareTo(text) == 0) {

                    // secondary compare to subText
                    if (subText == null) {
                        result = i;
                    } else if (item.subText != null && item.subText.indexOf(subText) >= 0) {
                        result = i;
                    }

                    if (result >= 0 && clicked) {
                        ((ListItemAdapter) adapter).selectedPosition = i;
                        adapter.notifyDataSetChanged();
                    }

                    if (result >= 0) {
                        break;
                    }
                }

            } else if (((String) adapter.getItem(i)).compareTo(text) == 0) {
                result = i;
                break;
            }

        }

        return result;
    }

    // find / select / scroll helper
    public final void selectItem(String title, String subTitle, boolean scroll) {

        // The row is marked selected even when scroll is false; scroll only moves the list to it.
        int index = findItemPosition(title, subTitle, true);
        if (index >= 0 && scroll) {
            setSelection(index);
        }
    }

    public final void setMenuEnabled(boolean value) {
        menuEnabled = value;
    }

    public final void setItemPadding(float left, float top, float right, float bottom) {
        itemMargins = new float[] { left, top, right, bottom };
    }

    public final void setBorderColor(int color) {
        borderColor = color;
    }

    // set a custom font for the list rows
    public final void setFont(String path) {
        typeface = ScriptFileUtils.loadTypeface(context, path, IOIOScript.mainDir);
    }

    public final void scrollToItem(String title, String subTitle) {

        // Unlike selectItem, this leaves the highlighted row unchanged.
        int i = findItemPosition(title, subTitle, false);
        if (i >= 0) {
            setSelection(i);
        }
    }

    public final void setItemTextColor(int color) {
        textColor = color;
    }

    public final void setClickHandler(String function) {
        clickHandler = function;
    }

    public final void setHighlightColor(int color) {
        highlightColor = color;
    }

    public final void setLongClickHandler(String function) {
        longClickHandler = function;
    }

    // pass a row action to the script handler and fire the menu event if enabled
    private void notifyItemAction(View view, int index, String function) {

        // For ListItem rows the function receives text, subText, name and index. Row He said "hi"
        // with subtext lines x and y, name n, at index 2 gives \"He said
        // ^q^hi^q^\",\"x|y\",\"n\",2. Quotes become ^q^ in both strings. Newlines become ^n^ in
        // the text but | in the subtext, and the name is passed unescaped.
        String line_item = "", text_item = "", sub_item = "", title_item = "";

        if (function != null) {

            if (!structuredItems) {

                text_item = ((TextView) view).getText().toString();

            } else {
                ListItem item = (ListItem) adapter.getItem(index);
                line_item = item.text;
                if (item.subText != null) {
                    sub_item = item.subText;
                }
                title_item = item.name;
                text_item = line_item;
            }

            // escape quotes and newlines before posting across
            line_item = text_item.replace("\"", "^q^").replace("\n", "^n^");
            sub_item = sub_item.replace("\"", "^q^").replace("\n", "|");

            if (!structuredItems) {
                script.callScriptFunction(elementId, function, "\\\"" + line_item + "\\\"");

            } else {
                // call the associated function with the strings and index
                script.callScriptFunction(elementId, function,
                        "\\\"" + line_item + "\\\",\\\"" + sub_item + "\\\",\\\"" + title_item
                                + "\\\"," + index);
            }
        }

        // OnMenu runs whether or not a handler is set, using the row's unescaped text, and the
        // console is refreshed afterwards.
        if (menuEnabled) {

            ListItem item = (ListItem) adapter.getItem(index);
            ScriptBindings console = script.console;
            console.scriptRunner.executeJs("OnMenu(\\\"" + item.text + "\\\")");
            console.refresh();
        }

    }

    @Override
    public void onItemClick(AdapterView parent, View v, int index, long id) {

        // Clicks on a hidden list are ignored.
        if (getVisibility() == INVISIBLE || getVisibility() == GONE) {
            return;
        }

        notifyItemAction(v, index, clickHandler);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int index, long id) {

        if (getVisibility() == INVISIBLE || getVisibility() == GONE) {
            // A hidden list still reports long clicks as handled. Returning true also stops the
            // list from following up with a normal click.
            return true;
        }

        notifyItemAction(v, index, longClickHandler);
        return true;
    }
}
