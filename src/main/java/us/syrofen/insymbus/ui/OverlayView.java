/*
 * Shows an image loaded from a path as a silhouette filled with one color. Setting the path or a
 * bitmap restarts a background task. The task loads the image at mPath, replaces each pixel's
 * color with mColor while keeping its alpha, and posts the result to mHandler, which displays it
 * on the thread that built the view. Color changes only show after the next synchronize.
 */
package us.syrofen.insymbus.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;

import us.syrofen.insymbus.common.ImageUtils;

@SuppressLint("HandlerLeak") public class OverlayView extends ImageView {
    private int              mColor   = 0;
    private String           mPath;
    private Bitmap           mBitmap;
    private float            opacity  = 1f;
    /**
     * Created with no looper argument, so it runs on the thread that constructs the view. It
     * ignores msg.what, and it ignores any message whose obj is null, so a failed load leaves the
     * current image in place.
     */
    private Handler          mHandler = new Handler() {
                                          @Override
                                          public void handleMessage(Message msg) {
                                              if (msg.obj != null) {
                                                  mBitmap = (Bitmap) msg.obj;
                                                  // Calls the superclass directly because this class's
                                                  // own setImageBitmap would restart loading instead
                                                  // of showing the bitmap.
                                                  OverlayView.super.setImageBitmap(mBitmap);
                                              }
                                          }
                                      };
    private static int       UPDATE_BITMAP = 0x00010101;
    private LoadingAsyncTask task;

    public OverlayView(Context context) {
        super(context);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public String getPath() {
        return mPath;
    }

    public void setOpacity(float opacity) {
        // opacity is on a 0 to 255 scale and alpha takes 0 to 1, so 127.5 becomes 0.5. A zero
        // duration applies the value at once through the animation library.
        ObjectAnimator oa = ObjectAnimator.ofFloat(this, "alpha", opacity / 255.0f);
        oa.setDuration(0L).start();
        this.opacity = opacity;
    }

    public float getOpacity() {
        return opacity;
    }

    /**
     * Does not display bm. Display happens when the restarted task finishes, and its bitmap,
     * loaded from mPath, replaces mBitmap.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        this.mBitmap = bm;
        synchronize();
    }

    public void setPath(String path) {
        this.mPath = path;
        synchronize();
    }

    /**
     * Cancels the running load, if any, before starting a new one so that the newest path and
     * color get loaded. The execute argument is never read.
     */
    public void synchronize() {
        if (task != null) {
            task.cancel(true);
        }
        task = new LoadingAsyncTask();
        task.execute("");
    }

    private class LoadingAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Kept local: mBitmap belongs to the UI thread, and the tinted copy reaches it in
            // the message.
            Bitmap source = ImageUtils.getBitmap(getContext(), mPath);
            Bitmap bm = null;
            int pixel;
            int alpha;
            int tinted;
            if (source != null) {
                // setPixel needs a mutable bitmap, so the tint is written into a copy. The source
                // is then recycled.
                bm = source.copy(source.getConfig(), true);
                int width = source.getWidth();
                int height = source.getHeight();

                // tint every pixel with mColor, keeping its alpha
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        pixel = source.getPixel(x, y);
                        alpha = Color.alpha(pixel);
                        // Only the alpha comes from the source, so a pixel with alpha 128 under a
                        // red mColor becomes half-transparent red.
                        tinted = Color.argb(alpha, Color.red(mColor), Color.green(mColor),
                                Color.blue(mColor));
                        bm.setPixel(x, y, tinted);
                    }
                }
                source.recycle();
            }

            Message.obtain(mHandler, UPDATE_BITMAP, bm).sendToTarget();
            return null;
        }
    }

}
