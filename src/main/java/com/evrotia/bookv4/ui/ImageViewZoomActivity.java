/*
 * Lets the user position a picture and saves a square crop of it as the new avatar. onCreate reads
 * the picture's path from the intent extras, decodes it on a worker thread and posts to a
 * main-thread handler. The handler shows the bitmap and connects one ZoomState to both the
 * ImageZoomView and a SimpleZoomListener, so touch gestures change the pan and zoom that the view
 * draws. Saving renders the view to a bitmap and writes a centred square as a JPEG. It stores that
 * path under the key ggid plus "avtar" and finishes with RETURN_IMAGE. onDestroy deletes the
 * source file.
 */
package com.evrotia.bookv4.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.listener.SimpleZoomListener;
import com.evrotia.bookv4.logic.ZoomState;
import com.evrotia.bookv4.widget.ImageZoomView;

import java.io.File;

public class ImageViewZoomActivity extends BaseActivity {
	/**
	 * Result code passed to setResult after a successful save; IndexActivity checks for it before
	 * refreshing the avatar.
	 */
	public static final int RETURN_IMAGE = 11000;
	private ImageZoomView mZoomView;
	/** The current zoom state; owns zoom and pan levels. */
	private ZoomState mZoomState;
	private SimpleZoomListener mZoomListener;
	private String imagePath = "";
	private Bitmap mBitmap;
	private ImageView iv_back;
	private Button save_btn;
	/**
	 * User key read from the disk cache. It prefixes the preference name that stores the saved
	 * avatar path, and stays "" if the read throws.
	 */
	String ggid = "";
	/**
	 * Screen size in pixels, read in onCreate; the crop offsets are measured against these values,
	 * not against the view's own size.
	 */
	int width;
	int height;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imageview_zoom);
		try {
			ggid = CacheUtils.getInstance().getDiskCache
					("ggid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		width = getResources().getDisplayMetrics().widthPixels;
		height = getResources().getDisplayMetrics().heightPixels;
		imagePath = getIntent().getExtras().getString("imagePath");
		mZoomView = (ImageZoomView) findViewById(R.id.photoView);
		// Side of the square crop: screen width minus twice the margin dimension. For example, a
		// 1080px screen with a 45px margin gives 1080 - 90 = 990.
		mwidth = width-(int) this.getResources().
				getDimension(R.dimen.bookuser_iv_margin_30)*2;
		iv_back=(ImageView) this.findViewById(R.id.iv_back);
		save_btn= (Button) this.findViewById(R.id.save_btn);
		save_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Snapshot taken on the UI thread, because drawing the view must happen there;
				// only the crop and the file write run on the worker thread.
				final Bitmap bitmap = getBitmapFromView(mZoomView);
				 new Thread(new Runnable() {
	                    @SuppressWarnings("deprecation")
						@Override
	                    public void run() {
	                    	// The current time in milliseconds names the file, so each save writes
	                    	// a new JPEG instead of overwriting the last one.
	                    	String avatraName=System.currentTimeMillis()+".jpg";
	                    	String avtarPath=Environment.getExternalStorageDirectory().getPath()+"/3GBOOK/user/images/"+avatraName;
	                    	if(bitmap!=null){
	                    		// crop a centered square of side mwidth from the rendered view
	                    		bitmap1 = Bitmap.createBitmap(bitmap,width/2-mwidth/2,height/2-mwidth/2,mwidth,mwidth, null, true);
	                    		if (bitmap1 != null) {
	                    			// Written at quality 100 before either bitmap is recycled,
	                    			// since recycling frees the pixels the write needs.
	                    			PhotoUtil.writeToFile(avtarPath, bitmap1, 100);
	                    			if (bitmap != null) {
	                    				bitmap.recycle();
	                    			}
	                    			if (bitmap1 != null) {
	                    				bitmap1.recycle();
	                    			}
	                    		}
								// The preference is updated and the result returned whenever a
								// snapshot exists; a null snapshot leaves the activity open.
								AppConfig.getAppConfig(ImageViewZoomActivity.this)
										.setPref(
                                        ggid + "avtar", avtarPath);
                        	setResult(RETURN_IMAGE);
							finish();
	                    	}
	                    }
	                }).start();
			}
		});
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Decoding runs off the UI thread; the handler message then applies the result on
				// the main thread.
				mBitmap = BitmapFactory.decodeFile(imagePath);
				handler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}
	/**
	 * Holds the cropped square between createBitmap and the write inside the save thread.
	 */
	Bitmap bitmap1 ;
    @SuppressWarnings("deprecation")
	private Bitmap getBitmapFromView(View view) {  
         
        int width = view.getWidth();  
        int height = view.getHeight();  
        Bitmap returnedBitmap = null;
        try {
                if(width == 0 || height == 0){  
                    return null;  
                }   
                returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
                Canvas canvas = new Canvas(returnedBitmap);   
                view.layout(0, 0, width, height); 
                view.draw(canvas);   
		} catch (Exception e) {
			returnedBitmap = null;
			e.getStackTrace();
		}
        return returnedBitmap;  
    }  
	/**
	 * Created as a field while the activity is constructed on the main thread, so it belongs to
	 * the main looper. The decode thread's message therefore sets up the view and listener on the
	 * UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mZoomView.setImage(mBitmap);
			// Setup zoom listener and state.
			mZoomState = new ZoomState();
			mZoomView.setZoomState(mZoomState);
			mZoomListener = new SimpleZoomListener();
			mZoomListener.setZoomState(mZoomState);
			mZoomView.setOnTouchListener(mZoomListener);
			resetZoomState();
		}

	};
	int mwidth;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		// The source image counts as temporary: once the screen closes, the file at imagePath is
		// removed whether or not a crop was saved.
		File file = new File(imagePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Pan 0.5 on both axes centres the image and zoom 1 shows it at base scale. notifyObservers
	 * makes the new values take effect without waiting for a touch.
	 */
	private void resetZoomState() {
		mZoomState.setPanX(0.5f);
		mZoomState.setPanY(0.5f);
		mZoomState.setZoom(1f);
		mZoomState.notifyObservers();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		this.overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

}
