/*
 * Builds a row of square 64dp buttons. The first is a promotion button with a random image that
 * opens a store page; after it comes one TemplateButton per asset in the model's current category,
 * each tinted with a random color. The static selected button is shared by every instance and
 * survives initialize, so a rebuild re-highlights the button whose path matches the previous
 * choice. Clicks and the first-ever selection both report a path and color through the listener.
 */
package us.syrofen.insymbus.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import us.syrofen.insymbus.R;
import us.syrofen.insymbus.common.Const;
import us.syrofen.insymbus.common.FileUtils;
import us.syrofen.insymbus.model.Model;

public class TemplateView extends LinearLayout {
    private TemplateButton.TemplateClickListener listener;
    /**
     * Static, so the choice outlives this view. If no new button matches its path after a rebuild,
     * it keeps pointing at the old button.
     */
    private static TemplateButton selected;

    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize() {
        // Clearing first lets initialize run again without duplicating buttons.
        removeAllViews();
        Context ctx = getContext();
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        Model model = Model.getInstance(ctx);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64.0f, metrics);
        int height = width;
        LayoutParams params;

        TemplateButton promote = new TemplateButton(getContext());
        params = new LayoutParams(width, height);
        params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        // rand is 0 to 8. Values 1 to 4 pick tag 2 and values 5 to 8 pick tag 0, four chances in
        // nine each, while only 0 picks tag 1, one chance in nine.
        int rand = (int) (Math.random() * 9);
        if (rand > 0 && rand < 5) {
            promote.setTag(2);
            promote.setImageResource(R.drawable.insplaceus);
        } else if (rand >= 5 && rand < 9) {
            promote.setTag(0);
            promote.setImageResource(R.drawable.instextus);
        } else {
            promote.setTag(1);
            promote.setImageResource(R.drawable.insweathus);
        }
        promote.setLayoutParams(params);
        promote.setScaleType(ImageView.ScaleType.FIT_XY);
        promote.setBackgroundDrawable(getResources().getDrawable(R.drawable.dropshadow));
        promote.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tag 0, or any value other than 1 and 2, keeps the default package. NO_HISTORY
                // keeps the store page out of the back stack once the user leaves it.
                Integer app = (Integer) v.getTag();
                String appPackageName = "us.syrofen.instextus2";
                if (app == 1)
                    appPackageName = "us.syrofen.insweathus";
                else if (app == 2)
                    appPackageName = "us.syrofen.insplaceus";

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                getContext().startActivity(intent);
            }
        });

        addView(promote);

        String[] assets = FileUtils.getAssetFiles(ctx, model.getCategory());
        for (final String s : assets) {
            TemplateButton button = new TemplateButton(ctx);
            final String path = model.getCategory() + "/" + s;
            button.setPath(path);
            button.setScaleType(ImageView.ScaleType.FIT_XY);
            button.setSize(width, height);
            button.setColor(
                    Const.RAND_COLORS[(int) (Math.random() * Const.RAND_COLORS.length)]);
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.dropshadow_w));
            // Only when nothing was ever chosen: the first button becomes selected, and after 100
            // ms SelectTemplate reports it, giving the listener an initial template. That button
            // then also passes the path check below and gets highlighted.
            if (selected == null) {
                selected = button;
                selected.postDelayed(new SelectTemplate(), 100);
            }
            if (path.equals(selected.getPath())) {
                button.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.dropshadow_w_selected));
                // Repoints selected at the new button object, so a later click un-highlights a
                // button that is actually shown.
                selected = button;
            }
            params = new LayoutParams(width, height);
            params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    metrics);
            button.setLayoutParams(params);
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ignored while the row is GONE or no listener is set, and in those cases the
                    // highlight stays where it is.
                    if (listener != null && getVisibility() != View.GONE) {
                        TemplateButton tb = (TemplateButton) v;
                        listener.onTemplateClick(tb.getPath(), tb.getColor());
                        selected.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.dropshadow_w));
                        selected = (TemplateButton) v;
                        selected.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.dropshadow_w_selected));
                    }
                }
            });
            addView(button);
        }
    }

    public void setListener(TemplateButton.TemplateClickListener listener) {
        this.listener = listener;
    }

    private class SelectTemplate implements Runnable {
        @Override
        public void run() {
            // Reads selected when it runs, not when it was posted, so a click within the 100 ms
            // delay is what gets reported.
            if (listener != null)
                listener.onTemplateClick(selected.getPath(), selected.getColor());
        }
    }

}
