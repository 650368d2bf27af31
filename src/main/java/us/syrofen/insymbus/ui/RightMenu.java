/*
 * Lists the settings entries from Const.SETTINGS as rows with an icon and a bold label. Rows whose
 * icon slot is null act as section headers: they have right-aligned text on a translucent dark
 * background and cannot be selected. initialize must run before the list is shown, since it
 * attaches the adapter and sets the activity and display metrics that getView reads.
 */
package us.syrofen.insymbus.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import us.syrofen.insymbus.R;
import us.syrofen.insymbus.common.Const;
import us.syrofen.insymbus.common.FontUtils;

public class RightMenu extends ListView {
    /**
     * Set in initialize and read by getView to convert the row height from dp to pixels.
     */
    protected DisplayMetrics mMetrics;

    static class ViewHolder {
        public TextView  text;
        public ImageView image;
    }

    public RightMenu(Context context) {
        super(context);
    }

    public RightMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Activity       mContext;
    private boolean        initialized;
    private String[]       mNames;

    public RightMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initialize() {
        initialized = true;
        // The cast requires the view's context to be an Activity, whose layout inflater builds the
        // rows.
        mContext = (Activity) getContext();
        mMetrics = getResources().getDisplayMetrics();

        RightMenuAdapter adapter = new RightMenuAdapter(mContext, Const.SETTINGS);
        setAdapter(adapter);
        setDivider(null);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public class RightMenuAdapter extends ArrayAdapter<String> {
        Drawable[] icons;

        public RightMenuAdapter(Activity context, String[] names) {
            super(context, R.layout.right_row_layout, names);
            // Indexed by row position, so names with more than these 14 entries would index past
            // the end. The null slots at 0 and 6 mark header rows and must stay in step with
            // isEnabled.
            icons = new Drawable[] {
                    null,
                    getResources().getDrawable(R.drawable.icon_shape),
                    getResources().getDrawable(R.drawable.icon_word),
                    getResources().getDrawable(R.drawable.icon_logo),
                    getResources().getDrawable(R.drawable.icon_letter),
                    getResources().getDrawable(R.drawable.icon_number),
                    null,
                    getResources().getDrawable(R.drawable.icon_tag),
                    getResources().getDrawable(R.drawable.icon_iger),
                    getResources().getDrawable(R.drawable.icon_share),
                    getResources().getDrawable(R.drawable.icon_rate),
                    getResources().getDrawable(R.drawable.icon_free_app),
                    getResources().getDrawable(R.drawable.icon_contact),
                    getResources().getDrawable(R.drawable.icon_setting)
            };
            // These assign the outer RightMenu's fields, which getView reads.
            mContext = context;
            mNames = names;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder viewHolder;
            if (rowView == null) {
                rowView = mContext.getLayoutInflater().inflate(R.layout.right_row_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.text = (TextView) rowView.findViewById(R.id.label);
                viewHolder.image = (ImageView) rowView.findViewById(R.id.icon);
                rowView.setTag(viewHolder);
                // 54dp in pixels for the current density, for example 108 at density 2.0.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, mMetrics);
                rowView.setMinimumHeight(height);
            }
            // Recycled rows keep their holder in the tag, so both branches below must reset
            // gravity, typeface and background. Otherwise a row reused from a header would keep
            // the dark background.
            viewHolder = (ViewHolder) rowView.getTag();
            String s = mNames[position];
            viewHolder.text.setText(s);
            viewHolder.image.setImageDrawable(icons[position]);

            if (icons[position] == null) {
                viewHolder.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                viewHolder.text.setTypeface(FontUtils.boldFont(mContext));
                // Black with alpha 0x80, that is 128 of 255, about half transparent.
                rowView.setBackgroundColor(0x80000000);
            } else {
                viewHolder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                viewHolder.text.setTypeface(FontUtils.boldFont(mContext));
                rowView.setBackgroundDrawable(null);
            }
            return rowView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Must match the null icon slots so that header rows cannot be clicked.
            if (position == 0 || position == 6) {
                return false;
            } else {
                return super.isEnabled(position);
            }
        }
    }

}
