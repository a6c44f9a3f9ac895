/*
 * Renders ListItem rows for a list view and styles each row from settings held in the ListIF it
 * was built with. getView reuses or inflates the row layout, then fills an icon, a top text and a
 * bottom text. Each is looked up by id and skipped when the layout lacks it. Row colours switch on
 * selectedPosition, and HTML rendering uses image getters cached on the ListIF and shared by all
 * rows.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ListIF;

import java.util.ArrayList;

public final class ListItemAdapter extends ArrayAdapter<Object> {
    @SuppressWarnings("rawtypes")
    private ArrayList items;
    /**
     * -1 means no row is selected, because row positions start at 0.
     */
    public int selectedPosition = -1;
    private ListIF list;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public ListItemAdapter(ListIF lstView, Context context, int textViewResourceId,
            ArrayList vals) {
        super(context, textViewResourceId, vals);
        this.items = vals;
        this.list = lstView;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is restyled in place; only a null convertView inflates a fresh one from
        // the list's layoutId.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(this.list.layoutId, null);
        }

        ListItem li = (ListItem) this.items.get(position);
        TextView textView;
        Object topText;
        TextView tv1;
        // A null item returns the view unchanged.
        if (li != null) {
            // A value of zero or less leaves the view's current background as it is.
            if (li.backgroundRes > 0) {
                v.setBackgroundResource(li.backgroundRes);
            }

            ImageView icon = (ImageView) v.findViewById(R.id.icon);
            if (icon != null) {
                // A non-positive iconRes, such as the 0 that ListItem.setName leaves for unmatched
                // names, sets the icon to GONE so it takes no space.
                if (li.iconRes > 0) {
                    icon.setImageResource(li.iconRes);
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }

            textView = (TextView) v.findViewById(R.id.toptext);
            if (textView != null) {
                if (this.list.typeface != null) {
                    textView.setTypeface(this.list.typeface);
                }

                // A positive rowPadding is applied as the top text size; otherwise the size from
                // the layout stays.
                if (this.list.rowPadding > 0.0F) {
                    textView.setTextSize(this.list.rowPadding);
                }

                // The selected row's top text uses textColor and every other row uses rowColor.
                // The bottom text below picks highlightColor or borderColor the same way.
                if (position == this.selectedPosition) {
                    textView.setTextColor(this.list.textColor);
                } else {
                    textView.setTextColor(this.list.rowColor);
                }

                // Styles 1 to 4 are fixed shadows of radius 1, shifted up 2, down 2, down 1 and up
                // 1 pixels. Any other style falls back to the list's primary shadow fields, and
                // only when primaryShadowDx is positive.
                if (this.list.textShadowStyle == 1) {
                    textView.setShadowLayer(1.0F, 0.0F, -2.0F, -2013265920);
                } else if (this.list.textShadowStyle == 2) {
                    textView.setShadowLayer(1.0F, 0.0F, 2.0F, 1426063360);
                } else if (this.list.textShadowStyle == 3) {
                    textView.setShadowLayer(1.0F, 0.0F, 1.0F, -1996488705);
                } else if (this.list.textShadowStyle == 4) {
                    textView.setShadowLayer(1.0F, 0.0F, -1.0F, -2013265920);
                } else if (this.list.primaryShadowDx > 0.0F) {
                    textView.setShadowLayer(this.list.primaryShadowDx,
                            this.list.primaryShadowDy, this.list.primaryShadowRadius,
                            this.list.primaryShadowColor);
                }

                // itemMargins needs at least four entries, passed in order to the script's
                // setMargins.
                if (this.list.itemMargins != null) {
                    this.list.script.setMargins(textView, this.list.itemMargins[0],
                            this.list.itemMargins[1], this.list.itemMargins[2],
                            this.list.itemMargins[3]);
                }

                if (this.list.centered) {
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                }

                if (this.list.primaryEllipsize != null) {
                    textView.setSingleLine(true);
                    textView.setEllipsize(this.list.primaryEllipsize);
                }

                if (this.list.htmlEnabled) {
                    // The getter is built once, from the paint of the first HTML row rendered, and
                    // kept on the ListIF for all later rows and redraws.
                    if (this.list.imageGetter == null) {
                        this.list.imageGetter = new HtmlImageGetter(this.list.context,
                                textView.getPaint(), IOIOScript.mainDir);
                    }

                    topText = Html.fromHtml(li.text, this.list.imageGetter,
                            this.list.htmlTagHandler);
                    textView.setText((CharSequence) topText);
                } else {
                    textView.setText(li.text);
                }
            }

            tv1 = (TextView) v.findViewById(R.id.bottomtext);
            if (tv1 != null) {
                TextView tv = tv1;
                // Only a null subText hides the bottom line; an empty string still shows an empty
                // line.
                if (li.subText != null) {
                    tv.setVisibility(View.VISIBLE);
                    if (this.list.htmlEnabled) {
                        // The bottom text has its own cached getter, built from the bottom view's
                        // paint and separate from the top one.
                        if (this.list.fontGetter == null) {
                            this.list.fontGetter = new HtmlImageGetter(this.list.context,
                                    tv.getPaint(), IOIOScript.mainDir);
                        }

                        topText = Html.fromHtml(li.subText, this.list.fontGetter,
                                this.list.htmlTagHandler);
                        tv.setText((CharSequence) topText);
                    } else {
                        tv.setText(li.subText);
                    }
                } else {
                    tv.setVisibility(View.GONE);
                }

                if (this.list.typeface != null) {
                    tv.setTypeface(this.list.typeface);
                }

                if (position == this.selectedPosition) {
                    tv.setTextColor(this.list.highlightColor);
                } else {
                    tv.setTextColor(this.list.borderColor);
                }

                if (this.list.itemMargins != null) {
                    this.list.script.setMargins(tv, this.list.itemMargins[0],
                            this.list.itemMargins[1], this.list.itemMargins[2],
                            this.list.itemMargins[3]);
                }

                if (this.list.secondaryEllipsize != null) {
                    tv.setSingleLine(true);
                    tv.setEllipsize(this.list.secondaryEllipsize);
                }

                // Unlike the top text, the bottom shadow has no preset styles and uses only the
                // secondary fields.
                if (this.list.secondaryShadowDx > 0.0F) {
                    tv.setShadowLayer(this.list.secondaryShadowDx,
                            this.list.secondaryShadowDy, this.list.secondaryShadowRadius,
                            this.list.secondaryShadowColor);
                }
            }
        }

        return v;
    }
}
