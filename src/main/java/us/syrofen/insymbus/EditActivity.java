/*
 * Drives the photo editing screen: the user picks or shoots a photo, lays a template overlay over
 * it, recolors the overlay, and then shares, saves or emails the merged image. The screen size is
 * measured in setupView once the window has focus, and the photo view and template list are only
 * filled in after that. Export runs save() to write a PNG to the temp file, then passes a message
 * code to mPhotoHandler, which starts the share, gallery or email step. A right-hand menu slides
 * the whole content left, and any touch on the content slides it back.
 */
package us.syrofen.insymbus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidworks.ProcessProfilePhotoTask;
import com.aviary.android.feather.FeatherActivity;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import us.syrofen.insymbus.anim.ResizeAnimation;
import us.syrofen.insymbus.common.Const;
import us.syrofen.insymbus.common.FileUtils;
import us.syrofen.insymbus.common.FontUtils;
import us.syrofen.insymbus.common.ImageUtils;
import us.syrofen.insymbus.model.Model;
import us.syrofen.insymbus.ui.GestureImageView;
import us.syrofen.insymbus.ui.Indicator;
import us.syrofen.insymbus.ui.OverlayView;
import us.syrofen.insymbus.ui.RightMenu;
import us.syrofen.insymbus.ui.TemplateButton;
import us.syrofen.insymbus.ui.TemplateView;

@SuppressLint("HandlerLeak")
public class EditActivity extends BaseActivity implements View.OnTouchListener, TemplateButton.TemplateClickListener {
	
	/**
	 * Message codes understood by mPhotoHandler. handleShareClick passes the three share codes
	 * through as given, and SAVE_PHOTO_FAILED covers every error path.
	 */
	private static final int INSTEXTUS_AD = 540037200; 
	private static final int SHARE_PHOTO = 540037216;
	private static final int SAVE_PHOTO = 540037217;
	private static final int EMAIL_PHOTO = 540037218;
	private static final int SAVE_PHOTO_FAILED = 540037221;
	/**
	 * Request code for the external photo editor started in edit(). onActivityResult matches it to
	 * reload the edited temp file.
	 */
	public static final int ACTION_REQUEST_FEATHER = 3294514;
	
	/**
	 * Fraction of the screen width the content slides left to reveal the right menu. With a 1080
	 * px screen it moves Math.round(-864.0) = -864 px.
	 */
	public static final float MENU_PERCENT_WIDTH = 0.8f;
	
	protected RelativeLayout mOverlayLayout;
	protected HorizontalScrollView templateScrollView;
	private GestureImageView photoView;
	private OverlayView overlayView;
	private TemplateView templateView;
	private RightMenu rightMenu;
	
	protected ImageView mNavigationBar;
	protected ImageView mBorderLeft;
	protected ImageView mBorderRight;
	/**
	 * Navigation bar height and border widths in pixels, read from the laid-out views in
	 * setupView.
	 */
	protected int mTop, mLeft, mRight;
	
	private TimerTask mTimerTask;
	private Timer mTimer;
	/**
	 * Time in ms at which an overlay color was last applied. It starts at 0, so the first color
	 * change always applies at once.
	 */
	private long mLastUpdate;
	/**
	 * Latest color picked in the dialog, still waiting to be applied by prepareToUpdate.
	 */
	private int mColor;
	
	/**
	 * Target states of the two toggles. They are flipped when an animation starts, not when it
	 * ends, so a second tap during an animation reverses it.
	 */
	private boolean mIsSharing;
	private boolean mIsMenuShowing;
	
	/**
	 * Built during field initialization on the main thread, so its messages are handled on the UI
	 * thread and may start activities and show dialogs.
	 */
	private Handler mPhotoHandler = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
	        if (msg.what == SHARE_PHOTO) {
	    		// share to other app
		        Intent sendIntent = new Intent();
		        sendIntent.setAction(Intent.ACTION_SEND);
		        // The plain share sends the temp file written by save() without copying it. Saving
		        // and emailing both go through FileUtils.copy first.
		        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(FileUtils.getTempFile()));
		        sendIntent.setType("image/*");
		        startActivity(Intent.createChooser(sendIntent, "Share to:"));
	        } else if (msg.what == SAVE_PHOTO) {
	        	String info = "Photo saved.";
	        	try {
	        		File insymbus = FileUtils.copy();
	        		// The media scan broadcast makes the copied file appear in gallery apps
	        		// without waiting for a full rescan.
	        		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        		Uri contentUri = Uri.fromFile(insymbus);
	        		mediaScanIntent.setData(contentUri);
	        		sendBroadcast(mediaScanIntent);
	        		
	        		// The promotion dialog follows the first saved photo of each run.
	        		if (!model.isShowInstexusAd()) {
	        			sendEmptyMessage(INSTEXTUS_AD);
	        		}
	        	} catch (IOException e) {
	        		// A failed copy still reaches the toast below, only with the error text, and
	        		// the promotion step is skipped.
	        		info = "Unable to save photo due to error occurred.";
	        	}
	        	
				Toast toast = Toast.makeText(EditActivity.this, info, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
	        } else if (msg.what == EMAIL_PHOTO) {
	        	try {
	        		File insymbus = FileUtils.copy();
			        Intent sendIntent = new Intent(Intent.ACTION_SEND);
			        sendIntent.setType("text/html");
			        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"your@friend.email"});
			        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Hey, take a look at my photo");
			        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(insymbus));
			        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("Hi,<br><br>Check out my latest photo made with awesome app <b>Insymbus</b> FREE for Android. Find more details at http://www.app.example<br><br>Cheers,<br>"));

			        startActivity(Intent.createChooser(sendIntent, "Email:"));
	        	} catch (IOException e) {
	        		e.printStackTrace();
	        		// An email copy failure goes through the handler again, so the user sees the
	        		// same short error toast as a failed save.
	        		sendEmptyMessage(SAVE_PHOTO_FAILED);
	        	}
	        } else if (msg.what == INSTEXTUS_AD) {
	        	// The flag is set before the dialog is built, so a later save in the same run does
	        	// not queue a second dialog.
	        	model.setShowInstexusAd(true);
	        	
	        	final Dialog dialog = new Dialog(EditActivity.this, R.style.AdDialog);
				dialog.setContentView(R.layout.layout_instextus_ad);
				dialog.setCancelable(true);
				
				TextView title = (TextView) dialog.findViewById(R.id.adTitle1);
				title.setTypeface(FontUtils.boldFont(EditActivity.this));
				
				ImageButton downloadButton = (ImageButton) dialog.findViewById(R.id.downloadButton);
				downloadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The store link uses a package name kept in string resources, so it can
						// change without touching this code.
						String appPackageName = getResources().getString(R.string.instextus_package_name);
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
						marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					    startActivity(marketIntent);
					}
				});
				
				dialog.show();
	    	} else if (msg.what == SAVE_PHOTO_FAILED) {
				Toast toast = Toast.makeText(EditActivity.this, "Unable to save photo due to error occurred.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
	        }
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class already has its views when it
		// runs, including mRootLayout used just below.
		setContentView(R.layout.activity_edit);
		
		super.onCreate(savedInstanceState);
		
		mRootLayout.setOnTouchListener(this);
		
		mOverlayLayout = (RelativeLayout) findViewById(R.id.overlayLayout);
		templateScrollView = (HorizontalScrollView) findViewById(R.id.templateScrollView);
		photoView = (GestureImageView) findViewById(R.id.photoView);
		overlayView = (OverlayView) findViewById(R.id.overlayView);
		rightMenu = (RightMenu) findViewById(R.id.menuLayout);
		
		rightMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The menu closes first. The chosen action runs 500 ms later, once the slide-back
				// animation is already under way.
				toggleRightMenu();
				
				rightMenu.postDelayed(new Runnable() {
					public void run() {
						// Positions 1 to 5 pick a category from Const.SETTING_VALUES by the same
						// index, and then rebuild the template list. Positions 0 and 6, and any
						// position past 13, do nothing.
						switch (position) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
		            		model.setCategory(Const.SETTING_VALUES[position]);
		            		templateView.initialize();
							break;
						case 7:
		            		openInstagramTag();
							break;
						case 8:
		            		openInstagram();
							break;
						case 9:
							shareApp();
							break;
						case 10:
		            		rateApp();
							break;
						case 11:
		            		moreFreeApp();
							break;
						case 12:
		            		contactUs();
							break;
						case 13:
		            		setting();
							break;
						}
				    }
				}, 500);
			}
		});
		
		templateView = (TemplateView) findViewById(R.id.templateLayout);
		templateView.setListener(this);
		
		mNavigationBar = (ImageView) findViewById(R.id.navbarBackground);
		mBorderLeft = (ImageView) findViewById(R.id.borderLeft);
		mBorderRight = (ImageView) findViewById(R.id.borderRight);
		
		ImageButton galleryButton = (ImageButton) findViewById(R.id.galleryButton);
		galleryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openPhotoAlbum();
			}
		});
		
		ImageButton cameraButton = (ImageButton) findViewById(R.id.cameraButton);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCamera();
			}
		});
		
		ImageButton moreButton = (ImageButton) findViewById(R.id.moreButton);
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleRightMenu();
			}
		});
		
		ImageButton shareButton = (ImageButton) findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleSharingView();
			}
		});
		
		ImageButton colorButton = (ImageButton) findViewById(R.id.colorButton);
		colorButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				displayColorView();
			}
		});
		
		ImageButton shareWithOther = (ImageButton)findViewById(R.id.shareWithOther);
		shareWithOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onShareClick(SHARE_PHOTO);
			}
		});
		
		ImageButton saveToGallery = (ImageButton)findViewById(R.id.saveToGallery);
		saveToGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onShareClick(SAVE_PHOTO);
			}
		});
		
		ImageButton emailToFriend = (ImageButton)findViewById(R.id.emailToFriend);
		emailToFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onShareClick(EMAIL_PHOTO);
			}
		});
		
		ImageButton editPhoto = (ImageButton)findViewById(R.id.editButton);
		editPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				edit();
			}
		});
	}
	
	/**
	 * Each call flips mIsMenuShowing through show or hide, so the menu button and menu item clicks
	 * toggle the same state.
	 */
	public void toggleRightMenu() {
		if (mIsMenuShowing) {
			hideRightMenu();
		} else {
			showRightMenu();
		}
	}
	
	public void showRightMenu() {
		mIsMenuShowing = true;
		
		// The menu content is built lazily the first time the menu opens.
		if (!rightMenu.isInitialized()) {
			rightMenu.initialize();
		}
		
		// The shadow strip trails the content by 5 dp. At density 2.0 that is 10 px, so with a
		// 1080 px screen the content ends at -864 and the shadow at -854.
		final float shadow = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, mMetrics);
		
		final View shadowView = findViewById(R.id.leftShadow);
		AnimatorSet as = new AnimatorSet();
		as.playTogether(
				ObjectAnimator.ofFloat(mRootLayout, "translationX", 0, Math.round(-mScreenWidth * MENU_PERCENT_WIDTH)),
				ObjectAnimator.ofFloat(shadowView, "translationX", 0, Math.round(-mScreenWidth * MENU_PERCENT_WIDTH + shadow)));
		as.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// On API 10 and lower, the translation is cleared and written into layout margins
				// instead, so the views stay at the final offset after the animation.
				if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
					mRootLayout.clearAnimation();
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRootLayout.getLayoutParams();
					params.leftMargin = Math.round(-mScreenWidth * MENU_PERCENT_WIDTH);
					params.rightMargin = Math.round(mScreenWidth * MENU_PERCENT_WIDTH);
					mRootLayout.setLayoutParams(params);
					
					shadowView.clearAnimation();
					RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
					params1.rightMargin = Math.round(mScreenWidth * MENU_PERCENT_WIDTH - shadow);
					shadowView.setLayoutParams(params1);
				}

				shadowView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
		as.start();
	}
	
	/**
	 * Runs the same pair of animations as showRightMenu in reverse, from the open offsets back to
	 * 0, and then hides the shadow.
	 */
	public void hideRightMenu() {
		mIsMenuShowing = false;
		
		float shadow = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, mMetrics);
		
		final View shadowView = findViewById(R.id.leftShadow);
		AnimatorSet as = new AnimatorSet();
		as.playTogether(
				ObjectAnimator.ofFloat(mRootLayout, "translationX", Math.round(-mScreenWidth * MENU_PERCENT_WIDTH), 0),
				ObjectAnimator.ofFloat(shadowView, "translationX", Math.round(-mScreenWidth * MENU_PERCENT_WIDTH + shadow), 0));
		as.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
					mRootLayout.clearAnimation();
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRootLayout.getLayoutParams();
					// Resets the margins that showRightMenu wrote on old API levels, so the
					// content returns to its unshifted place.
					params.leftMargin = 0;
					params.rightMargin = 0;
					mRootLayout.setLayoutParams(params);
					
					shadowView.clearAnimation();
					RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
					params1.rightMargin = 0;
					shadowView.setLayoutParams(params1);
				}
				
				shadowView.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
		as.start();
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent e) {
		if (mIsMenuShowing) {
			hideRightMenu();
		}
		
		return true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Runs again on every focus gain, because view sizes are only known after layout.
		// setupView guards its one-time work with isSetupView.
		if (hasFocus) {
			setupView();
		}
	}
	
	protected void setupView() {
		mTop = mNavigationBar.getHeight();
		mLeft = mBorderLeft.getWidth();
		mRight = mBorderRight.getWidth();
		// The photo area is a square that is as wide as the screen minus both borders. For
		// example, 1080 - 20 - 20 = 1040 px, and the height is the same.
		mBaseWidth = mMetrics.widthPixels - mLeft - mRight;
		mBaseHeight = mBaseWidth;
		
		mScreenWidth = mMetrics.widthPixels;
		mScreenHeight = mMetrics.heightPixels;
		
		// With mBaseWidth 1000 and densityDpi 480, the scale factor is 1000 / 720 * 320 / 480 ≈
		// 0.926. It is a static field, so it is shared by everything that reads Model.scaleFactor.
		Model.scaleFactor = (float)mBaseWidth / 720.0f * 
				(320.0f / mMetrics.densityDpi);
		
		Log.d(Const.DEBUG_TAG, "BASE WIDTH: " + mBaseWidth);
		Log.d(Const.DEBUG_TAG, "BASE HEIGHT: " + mBaseHeight);
		
		if (!isSetupView) {
			// The photo, its base size and the templates are set only on the first setup, 500 ms
			// after it. Later focus gains keep the image and any pan or zoom.
			photoView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					photoView.setBaseSize(mBaseWidth, mBaseHeight);
					if (model.getPhoto() != null) {
						photoView.setImageBitmap(model.getPhoto());
					}
					
					templateView.initialize();
				}
			}, 500);
			
			// The delay is a whole number of seconds from 15 to 30 inclusive: 15 + (int)(random *
			// 16). startAppAd is cleared after showing, so it appears at most once.
			int secs =15 + (int)(Math.random() * ((30 - 15) + 1));
			photoView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (startAppAd != null) {
						startAppAd.show();
			            startAppAd = null;
					}
				}
			}, secs * 1000);
		}
		
		// The borders are stretched to the square's height on every setup, not only the first, and
		// the same goes for displayAdmob below.
		Animation resizeAnim = new ResizeAnimation(mBorderLeft, mBorderLeft.getWidth(), mBorderLeft.getHeight(), mBorderLeft.getWidth(), mBaseHeight);
		resizeAnim.setDuration(300);
		mBorderLeft.startAnimation(resizeAnim);
		
		resizeAnim = new ResizeAnimation(mBorderRight, mBorderRight.getWidth(), mBorderRight.getHeight(), mBorderRight.getWidth(), mBaseHeight);
		resizeAnim.setDuration(300);
		mBorderRight.startAnimation(resizeAnim);
		
		displayAdmob();
		
		isSetupView = true;
	}
	
	@Override
	protected void processPhotoUpdate(File tempFile) {
		ProcessProfilePhotoTask task = new ProcessProfilePhotoTask() {
			@Override
			protected void onPostExecute(Bitmap photo) {
				model.setPhoto(photo);
				photoView.setImageBitmap(photo);
				photoView.resetImageMatrix();
			}
		};
		
		task.execute(tempFile);
	}

	@Override
	public void onTemplateClick(String path, int color) {
		// Picking the template already shown does nothing, so a color or opacity the user has
		// already applied to it is kept.
		if (!path.equals(overlayView.getPath())) {
			overlayView.setColor(color);
			overlayView.setPath(path);
		}
	}
	
	private void displayColorView() {
		final Dialog colorDialog = new Dialog(this, R.style.AdDialog);
		colorDialog.setContentView(R.layout.layout_color_view);
		colorDialog.setCancelable(true);
		colorDialog.setCanceledOnTouchOutside(true);

		// The dialog's full-size background closes the dialog on any touch, as well as touches
		// outside the window.
		RelativeLayout overlay = (RelativeLayout) colorDialog.findViewById(R.id.overlayLayout);
		overlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				colorDialog.dismiss();
				return true;
			}
		});
		
		ColorPicker picker = (ColorPicker) colorDialog.findViewById(R.id.picker);
		SVBar svBar = (SVBar) colorDialog.findViewById(R.id.svbar);
		OpacityBar opacityBar = (OpacityBar) colorDialog.findViewById(R.id.opacitybar);
		picker.addSVBar(svBar);
		picker.addOpacityBar(opacityBar);
		// The picker starts from the overlay's current color, shown both as the old and the new
		// center, so opening and closing the dialog changes nothing.
		picker.setOldCenterColor(overlayView.getColor());
		picker.setColor(overlayView.getColor());
		picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			public void onColorChanged(int color) {
				if (overlayView.getColor() != color) {
					// Opacity is applied at once on each change, while the full color goes through
					// the throttle in prepareToUpdate.
					overlayView.setOpacity(Color.alpha(color));
					mColor = color;
					
					prepareToUpdate();
				}
			}
        });
		
		colorDialog.show();
	}

	/**
	 * Applies mColor at most about once per second, and always applies the last value. At t=0 a
	 * change applies at once. A change at t=300 schedules a retry for 1300, and a change at t=600
	 * cancels that and schedules 1600. At 1600 more than 1000 ms have passed, so the latest color
	 * is applied.
	 */
	private void prepareToUpdate() {
		// Any pending retry is cancelled first, so there is never more than one timer waiting and
		// the newest color wins.
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}

		if (mTimer != null) {
			mTimer.cancel();
		}

		final long now = System.currentTimeMillis();
		if (now - mLastUpdate > 1000) {
			// When this is called on the UI thread, runOnUiThread runs the block at once, so
			// mLastUpdate is updated before this method returns.
			runOnUiThread(new Runnable() {
				public void run() {
					overlayView.setColor(mColor);
					overlayView.synchronize();

					mLastUpdate = now;
				}
			});
		} else {
			mTimer = new Timer();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread, so the retry is posted to the UI thread, which alone
					// touches the timer fields and the last update time.
					runOnUiThread(new Runnable() {
						public void run() {
							prepareToUpdate();
						}
					});
				}
			};

			mTimer.schedule(mTimerTask, 1000);
		}
	}
	
	private void toggleSharingView() {
    	// The sharing panel is 96 dp tall. It grows from 0 when sharing opens and shrinks back
    	// when it closes.
    	final int toYDelta = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, mMetrics);
    	
		final RelativeLayout bottomView = (RelativeLayout) findViewById(R.id.bottomView);
		if (mIsSharing) {
	    	// Closing: templates fade in while the panel shrinks at the same time. They are made
	    	// visible once the fade ends.
	    	ObjectAnimator oa = ObjectAnimator.ofFloat(templateScrollView, "alpha", 0, 1);
	    	oa.addListener(new Animator.AnimatorListener() {
	    	    @Override
	    	    public void onAnimationStart(Animator animation) {
	    	    	Animation resizeAnim = new ResizeAnimation(bottomView, bottomView.getWidth(), toYDelta, bottomView.getWidth(), 0);
	    	    	resizeAnim.setDuration(300);
	    	    	bottomView.startAnimation(resizeAnim);
	    	    }
				
	    	    @Override
	    	    public void onAnimationRepeat(Animator animation) {
	    	    }
	    	    
				@Override
	    	    public void onAnimationEnd(Animator animation) {
	    	    	templateScrollView.clearAnimation();
	    	    	templateScrollView.setVisibility(View.VISIBLE);
	    	    }
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
	    	});
	    	
	    	oa.start();	
	    	
	    	mIsSharing = false;
	    } else {
	    	// Opening: templates fade out first. Only then does the panel grow, and the template
	    	// strip is removed from the layout.
	    	ObjectAnimator oa = ObjectAnimator.ofFloat(templateScrollView, "alpha", 1, 0);
	    	oa.addListener(new Animator.AnimatorListener() {
	    	    @Override
	    	    public void onAnimationStart(Animator animation) {
	    	    }
				
	    	    @Override
	    	    public void onAnimationRepeat(Animator animation) {
	    	    }
	    	    
				@Override
	    	    public void onAnimationEnd(Animator animation) {
					Animation resizeAnim = new ResizeAnimation(bottomView, bottomView.getWidth(), 0, bottomView.getWidth(), toYDelta);
	    	    	resizeAnim.setDuration(300);
	    	    	bottomView.startAnimation(resizeAnim);
	    	    	
					templateScrollView.clearAnimation();
	    	    	templateScrollView.setVisibility(View.GONE);
	    	    }
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
	    	});
	    	
	    	oa.start();
	    	
	    	mIsSharing = true;
	    }
	}

    /**
     * Writes the photo plus the overlay layer, and the watermark when the model has one, as a PNG
     * to the temp file. It throws when there is no temp file.
     */
    private void save() throws Exception {

        File file = FileUtils.getTempFile();
        if (file != null) {
            FileOutputStream fos = new FileOutputStream(file);
            try {
            
                // The overlay layout's drawing cache supplies both the overlay pixels and the
                // output size, so the result has the same pixel size as the on-screen overlay.
                mOverlayLayout.setDrawingCacheEnabled(true);
                mOverlayLayout.buildDrawingCache(true);

                Bitmap overlay = mOverlayLayout.getDrawingCache();
            
                int width = overlay.getWidth();
                int height = overlay.getHeight();
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            
                Bitmap photo = model.getPhoto();
            
                // Both factors divide the output width, so the photo is stretched to a
                // width-by-width square. A 800×600 photo with width 1040 gets 1.3 and about 1.733.
                float scaleWidth = ((float)width) / photo.getWidth();
                float scaleHeight = ((float)width) / photo.getHeight();
            
                float pivotPointX = width / 2f;
                float pivotPointY = width / 2f;

                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(scaleWidth, scaleHeight, pivotPointX, pivotPointY);

                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(photo, scaleMatrix, paint);
                // The overlay is drawn over the scaled photo at the origin, so it covers the photo
                // where it is opaque.
                canvas.drawBitmap(overlay, 0f, 0f, paint);
            
                if (model.hasLogo()) {
	                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
	                float logoHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, mMetrics);
	                // The watermark is 44 dp tall with its aspect ratio kept. A 300×100 image at
	                // density 2.0 becomes 264×88 px, placed 8 px from the top and right edges.
	                float logoWidth = logo.getWidth() * logoHeight / logo.getHeight();
	                int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, mMetrics);
	                int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, mMetrics);
	            
	                Bitmap mutableLogo = Bitmap.createScaledBitmap(logo, (int) logoWidth, (int) logoHeight, true);
	                // The decoded source is recycled once the scaled copy exists, since only the
	                // copy is drawn.
	                logo.recycle();
	            
	                canvas.drawBitmap(mutableLogo, width - logoWidth - right, top, paint);
                }
            
                canvas.save();
            
                // For PNG, the quality value 100 has no effect because the format is lossless. The
                // stream is closed in the finally block even if compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            
                bitmap.recycle();
            
                // The drawing cache is turned back off so the next save builds a fresh one from
                // the current overlay. If an exception is thrown before this line, the cache stays
                // enabled.
                mOverlayLayout.setDrawingCacheEnabled(false);
            } finally {
                fos.close();
            }
        } else {
            throw new IOException("External storage is not mounted");
        }
    }
    
    private void handleShareClick(final int result) {
        // The progress indicator is dismissed in the finally block below, so it closes on success
        // and on failure.
        final Indicator indicator = Indicator.show(EditActivity.this, "", "saving photo...", true, true);
        new AsyncTask<String, Void, Void>() {
			@Override
            protected Void doInBackground(String... params) {
				// The background task only posts this block back. save() runs on the UI thread
				// because it reads view drawing caches, which must happen on that thread.
				runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	try {
		            		// save photo to tempFile for share to other app
		                    save();
		                    
		                    // The code passed in, such as SHARE_PHOTO or EMAIL_PHOTO, is forwarded
		                    // to mPhotoHandler only after save() returns. Any exception becomes
		                    // SAVE_PHOTO_FAILED.
		                    Message.obtain(mPhotoHandler, result).sendToTarget();
		            	} catch (Exception e) {
		                    Message.obtain(mPhotoHandler, SAVE_PHOTO_FAILED).sendToTarget();
		            	} finally {
		            		indicator.dismiss();
		            	}
		            }
		        });
				
				return null;
            }
		}.execute("");
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	private void prepareHashtag() {
    	String copy = "(Made with awesome FREE app @insymbus for Android) - #insymbus #symbol #photooftheday #picoftheday #photo #photoapp #pic #text #awesome #cool";
    	
		// Before API 11 only the older text clipboard exists, so the hashtag text is copied
		// through whichever clipboard API the running version offers.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
		    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		    clipboard.setText(copy);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			android.content.ClipData clip = android.content.ClipData.newPlainText("simple text",copy);
		    	clipboard.setPrimaryClip(clip);
		}
	}
	
    private void onShareClick(final int result) {
        // Any share button first closes the sharing panel, whatever the result of the share.
        toggleSharingView();
        
    	if (result == SHARE_PHOTO) {
	        // A plain share first asks, in a dialog that cannot be cancelled by back or outside
	        // touches, whether to copy hashtags. Cancel stops the share entirely, and only OK
	        // copies them and then saves.
	        new AlertDialog.Builder(this)
			.setTitle("Wanna get more like?")
			.setMessage("We have added a set of #tag for you!\nPaste #tag set from clipboard to Instagram APP and enjoy so many likes.")
			.setCancelable(false)
			.setPositiveButton("Ok, do it now!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				prepareHashtag();
				handleShareClick(result);
			}
			})
			.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
			})
			.create()
			.show();
    	} else {
    		handleShareClick(result);
    	}
    }
    
    private void openInstagramTag() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://web.stagram.com/tag/insymbus"));
        startActivity(browserIntent);
    }
    
    private void openInstagram() {
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagr.am/insymbus"));
      startActivity(browserIntent);
    }
    
    private void shareApp() {
      // Opens the messaging app with an empty recipient and a prefilled body through the sms
      // scheme.
      Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "", null));
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      i.putExtra("sms_body", "I am using amazing app Insymbus. Get it FREE at http://get.app.example/app");   
      startActivity(i);
    }
    
    private void rateApp() {
    	// The store page is built from the package name kept in resources, in the same way as the
    	// promotion dialog.
    	String appPackageName = getResources().getString(R.string.insymbus_package_name);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	    startActivity(marketIntent);
    }

    private void moreFreeApp() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
        startActivity(browserIntent);
    }
    
    private void contactUs() {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The email item type and the chooser let the user pick a mail app to write the feedback
        // message.
        i.setType("vnd.android.cursor.item/email");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] {"contact@app.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "[Android] Insymbus Feedback");
        i.putExtra(Intent.EXTRA_TEXT, "");

        startActivity(Intent.createChooser(i, "Send mail using..."));
    }
    
    private void setting() {
    	Intent settingIntent = new Intent(this, SettingActivity.class);
    	startActivity(settingIntent);
    }
    
    private void edit() {
    	// The photo is added to the media store to get a content URI, which becomes the editor's
    	// input. The editor writes its JPEG result, at quality 85, to the temp file.
    	Bitmap bitmap = model.getPhoto();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "insymbus", null);
    	
		Intent newIntent = new Intent(this, FeatherActivity.class);
		newIntent.setData(Uri.parse(path));
		newIntent.putExtra("API_KEY", Const.AVIARY_API_KEY);
		newIntent.putExtra("output", Uri.fromFile(FileUtils.getTempFile()));
		newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
		newIntent.putExtra("output-quality", 85);
		newIntent.putExtra("effect-enable-fast-preview", true);
		newIntent.putExtra("tools-vibration-disabled", true);
		    	
		// The result comes back through onActivityResult under ACTION_REQUEST_FEATHER, which
		// reloads the temp file.
		startActivityForResult(newIntent, ACTION_REQUEST_FEATHER);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery and camera results are handled by BaseActivity.
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only successful results are handled here. Cancelling the editor leaves the current photo
		// as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTION_REQUEST_FEATHER:
				// Reads the editor's output from the same temp file that edit() passed in as its
				// output. The view's matrix is then reset so the new image starts unpanned and
				// unzoomed.
				Bitmap photo = ImageUtils.getBitmap(FileUtils.getTempFile());
				model.setPhoto(photo);
				
				photoView.setImageBitmap(photo);
				photoView.resetImageMatrix();
				break;
			}
		}
	}
}
