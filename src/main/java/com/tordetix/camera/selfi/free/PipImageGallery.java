/*
 * Lets the user frame a saved photo: the path stored under "uri" in the "Timer" preferences is
 * decoded, scaled to a screen-width square, and shown blurred as the background. A gallery offers
 * frames, an online set when a network is connected and a bundled offline set otherwise. Tapping a
 * frame reloads the photo, clips it to that frame's mask with a DST_IN blend, and shows it under
 * the frame image. Back or Done opens a dialog: Yes snapshots the composed layout to a PNG on
 * external storage, stores its path under "uri" and opens CommonActivity. No returns to
 * CameraActivity. The gallery position, kept in the static picid, indexes every parallel mask,
 * offset and frame array.
 */
package com.tordetix.camera.selfi.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class PipImageGallery extends Activity{

	/**
	 * Screen width in pixels divided by 720, set in onCreate and used to scale every offset and
	 * size. A 1080px screen gives 1.5.
	 */
	float widthRatio;
	ImageView mainImage;
	ImageView imageView;
     ImageView maskView;
	
     //masks used when offline, matching the first set of offsets below.
	public static int[] maskpics = {
		 R.drawable.mask_1,  R.drawable.mask_2,R.drawable.mask_3,R.drawable.mask_4,R.drawable.mask_6,
		R.drawable.mask_7,R.drawable.mask_10,R.drawable.mask_11
		 };
    
	//masks used when online, matching the second set of offsets below.
	public static int[] maskpicsone = {
		R.drawable.mask_1, R.drawable.mask_2,R.drawable.mask_3, R.drawable.mask_4, R.drawable.mask_5,
        R.drawable.mask_6, R.drawable.mask_7,R.drawable.mask_8,R.drawable.mask_9,R.drawable.mask_10,
        R.drawable.mask_11,R.drawable.mask_12,R.drawable.mask_13, R.drawable.mask_14,R.drawable.mask_15,
        R.drawable.mask_16,R.drawable.mask_17, R.drawable.mask_18,R.drawable.mask_19,R.drawable.mask_20,
        R.drawable.mask_21,R.drawable.mask_22, R.drawable.mask_23,R.drawable.mask_24,R.drawable.mask_25,
        R.drawable.mask_26,R.drawable.mask_27, R.drawable.mask_28,R.drawable.mask_29,R.drawable.mask_30,
        R.drawable.mask_31,R.drawable.mask_32, R.drawable.mask_33,R.drawable.mask_34,R.drawable.mask_35,
        R.drawable.mask_36,R.drawable.mask_37, R.drawable.mask_38

            };
		/**
		 * Frame overlays drawn over the clipped photo in offline mode, read at the same index as
		 * maskpics.
		 */
		public static  int[] origpics = {
		R.drawable.overlay_1,
		 R.drawable.overlay_2,
		 R.drawable.overlay_3,
		 R.drawable.overlay_4,
		 R.drawable.overlay_6,
		 R.drawable.overlay_7,
		 R.drawable.overlay_10,
		 R.drawable.overlay_11
		 };
		/**
		 * Holds one thumbnail per maskpicsone entry, in the same order.
		 */
		public static int[] thumbnormalpicsone = {
            R.drawable.effect_normal_1,
            R.drawable.effect_normal_2,
            R.drawable.effect_normal_3,
            R.drawable.effect_normal_4,
            R.drawable.effect_normal_5,
            R.drawable.effect_normal_6,
            R.drawable.effect_normal_7,
            R.drawable.effect_normal_8,
            R.drawable.effect_normal_9,
            R.drawable.effect_normal_10,
            R.drawable.effect_normal_11,
            R.drawable.effect_normal_12,
            R.drawable.effect_normal_13,
            R.drawable.effect_normal_14,
            R.drawable.effect_normal_15,
            R.drawable.effect_normal_16,
            R.drawable.effect_normal_17,
            R.drawable.effect_normal_18,
            R.drawable.effect_normal_19,
            R.drawable.effect_normal_20,
            R.drawable.effect_normal_21,
            R.drawable.effect_normal_22,
            R.drawable.pip_normal23,
            R.drawable.pip_normal24,
            R.drawable.pip_normal25,
            R.drawable.pip_normal26,
            R.drawable.pip_normal27,
            R.drawable.pip_normal28,
            R.drawable.pip_normal29,
            R.drawable.pip_normal30,
            R.drawable.pip_normal31,
            R.drawable.pip_normal32,
            R.drawable.pip_normal33,
            R.drawable.pip_normal34,
            R.drawable.pip_normal35,
            R.drawable.pip_normal36,
            R.drawable.pip_normal37,
            R.drawable.pip_normal38,

            };
               // thumbnails shown in the offline gallery.
		public static int[] thumbnormalpics = {
            R.drawable.effect_normal_1,
            R.drawable.effect_normal_2,
            R.drawable.effect_normal_3,
            R.drawable.effect_normal_4,
            R.drawable.effect_normal_6,
            R.drawable.effect_normal_7,
            R.drawable.effect_normal_10,
            R.drawable.effect_normal_11

            };

	
	//offset and size of the area in each offline mask where the camera image goes.
	int[] maskLeftOffsets={138,161,128,108,167,171,342,265};
	/**
	 * Entry i of these four arrays belongs to maskpics[i], origpics[i] and thumbnormalpics[i].
	 * All are read with the same gallery position, so they must keep the same length and order.
	 */
	int[] maskTopOffsets={81,131,84,74,191,252,233,343};
	int[] maskBitmapWidths={445,390,310,323,390,286,237,324};
	int[] maskBitmapHeights={526,536,428,598,330,368,405,295};
	
  //offset and size of the area in each online mask where the camera image goes.
	int[] maskOneLeftOffsets={138,161,128,108,183,167,171,161,234,342,265,207,270,
		126,268,212,244,276,152,147,188,278,223,208,225,223,222,217,196,148,175,188,186,
		245,178,219,296,195};
	/**
	 * Each online array is read at the same index as maskpicsone, so entries follow the mask and
	 * not the position. Online index 5 is mask_6 and carries the same values (167,191,390,330) as
	 * offline index 4.
	 */
	int[] maskOneTopOffsets={81,131,84,74,243,191,252,192,290,233,343,278,234,174,
		65,103,83,303,288,398,236,305,213,207,244,283,181,199,175,169,192,246,229,245,141,215,128,202};
	int[] maskOneBitmapWidths={445,390,310,323,261,390,286,418,255,237,324,306,292,
		417,187,298,236,300,316,228,347,256,274,276,180,278,292,276,328,454,340,387,
		344,230,355,300,347,343};
	int[] maskOneBitmapHeights={526,536,428,598,214,330,368,432,351,405,295,351,298,
		419,587,470,241,355,356,220,341,260,257,259,223,151,292,316,315,301,335,290,259,230,308,292,497,269};

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.animation_enter,R.anim.animation_leave);
        setContentView(R.layout.activity_pipgallery);
         
        // The options are used only for the remote frame images loaded in the online click
        // handler.
        imageLoader=ImageLoader.getInstance();
  		options = new DisplayImageOptions.Builder()
  			.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		wallArray=new ArrayList<String>();

		//if the device is online the frames are fetched from the server.
		
        Gallery ga=(Gallery) findViewById( R.id.Gallery01);
        // The same preferences file that writeBitmapToFile updates, so both read and write the
        // photo path under "uri".
        mSharedPreference = getSharedPreferences("Timer", MODE_PRIVATE);
        mainImage=(ImageView) findViewById(R.id.mainimage);
		imageView=(ImageView) findViewById(R.id.imageView01);
		maskView=(ImageView) findViewById(R.id.frameimageView);
		mRelative=(RelativeLayout) findViewById(R.id.mrelative);

		// Null when no photo path has been stored yet.
		url=mSharedPreference.getString("uri",null);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
		height = metrics.heightPixels;
		// Square width x width params, so the frame view matches the square bitmaps built by the
		// mask methods.
		params=new RelativeLayout.LayoutParams(width, width);
		maskView.setLayoutParams(params);

		//ratio of the screen width to the 720px width the offsets are given for.
		  widthRatio=(float)width/720;
		  Log.d("check", "width ratio is"+widthRatio);
		  // picid is static, so it is reset here rather than carried over from an earlier instance
		  // of this screen.
		  picid=0;
		 // decodeFile returns null for a missing or unreadable file, and that case shows the toast
		 // and finishes the activity.
		 if(url!=null && (mainBitmap=BitmapFactory.decodeFile(url))!=null){
				 mainBitmap = Bitmap.createScaledBitmap(mainBitmap, width, width, false);
		 mainImage.setImageBitmap(BlurBuilder.fastblur(mainBitmap,12));}
		 else{
			  Toast.makeText(this, "something went wrong,please select Photo again", Toast.LENGTH_SHORT).show();
			  finish();}
 
		   mainImage.setOnTouchListener(new MyTouch(this)); 
		   imageView.setOnTouchListener(new MyTouch(this)); 
        
      		// The online and offline branches use different mask, offset and frame arrays, so a
      		// click handler must only use the set that matches its branch.
      		if(isNetworkAvailable()) {
      			// No adapter is set on the gallery here; GetPipQuery receives the gallery along
      			// with this activity.
      			new GetPipQuery(this, ga);
      			ga.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                 @Override
   				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        		picid=position;
				Log.d("check", "pic id is .."+picid);
        		// The photo is decoded again from the path on each tap, so the mask is always
        		// applied to the full photo and never to an earlier clipped result.
        		mainBitmap=BitmapFactory.decodeFile(url);
        		mainBitmap = Bitmap.createScaledBitmap(mainBitmap, width, width, false);
        		Bitmap maskbitmap=maskBitmapone(mainBitmap,picid);
        		Log.d("check", "maskbitmap is "+maskbitmap);
        		imageView.setImageBitmap(maskbitmap);
        		// The frame file name is taken from wallArray at the tapped position, so wallArray
        		// must list frames in the same order as maskpicsone.
        		imageLoader.displayImage("http://frames.example/demo/images/pipframes/"+wallArray.get(picid), maskView, options);
        		maskView.setVisibility(View.VISIBLE);
             }
        });}
        else{
        ga.setAdapter(new ImageAdapter());

        //apply actual offset of mask bitmaps on main image as well and return the combined bitmap.
        ga.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        picid=position;
        Log.d("check", "pic id is .."+picid);
		mainBitmap=BitmapFactory.decodeFile(url);
		mainBitmap = Bitmap.createScaledBitmap(mainBitmap, width, width, false);
		Bitmap maskbitmap=maskBitmap(mainBitmap,picid);
		Log.d("check", "maskbitmap is "+maskbitmap);
		imageView.setImageBitmap(maskbitmap);
		// The overlay is scaled to the same width x width square as the masked photo so the two
		// line up in the layout.
		maskView.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),origpics[picid]),
				 width, width, false));
		maskView.setVisibility(View.VISIBLE);
        }
         });}
       
        
    }
    
    DisplayImageOptions options;
	ImageLoader imageLoader;
	public static  int picid=0;
	public static ArrayList<String> wallArray;
	SharedPreferences mSharedPreference;
	String url;
	public static Bitmap mainBitmap;
	public static int width,height;
	RelativeLayout mRelative;
	RelativeLayout.LayoutParams params;

	
	/**
	 * Back never leaves directly; it always goes through the save dialog.
	 */
	@Override
	public void onBackPressed() {
		showPipDialog();
	}
	

	/**
	 * Any exception while building or showing the dialog is caught and ignored, so a failure
	 * leaves the user on this screen with no message.
	 */
	@SuppressLint("NewApi")
	public void showPipDialog() {
		try{
		AlertDialog.Builder builder;
	    // The two-argument builder with a Holo theme needs API 11, so older devices get the
	    // default builder.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        builder = new AlertDialog.Builder(this,android.R.style.Theme_Holo_Light_Panel);
	    } else {
	        builder = new AlertDialog.Builder(this);
	    }
	    builder.setIcon(R.drawable.icon);	    
		builder.setTitle(R.string.app_name);
	    builder.setMessage("would you like to set this image as Pip image??")
	           .setCancelable(false)
	           .setNegativeButton("No", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog,final int id) {
	                    // Nothing is saved on No, so the stored "uri" keeps its previous value.
	                    dialog.cancel();
	   	           Intent in=new Intent(PipImageGallery.this,CameraActivity.class);
	   	    		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   	    		overridePendingTransition(R.anim.animation_enter,R.anim.animation_leave);
	   				startActivity(in);
	   	    		finish();
	               }
	           })
	           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog,final int id) {
	            	   // The drawing cache captures the whole relative layout as drawn: blurred
	            	   // background, masked photo and frame overlay.
	            	   mRelative.setDrawingCacheEnabled(true);
	   						Bitmap pipbitmap=mRelative.getDrawingCache(true);
	   						if(pipbitmap!=null)
	   						{
	   						// A failed write shows a toast and keeps the user here.
	   						try {
	   							// The millisecond timestamp in the name gives each save its own
	   							// file instead of overwriting the last one.
	   							writeBitmapToFile(pipbitmap,"pipimage"+ new Date().getTime() + ".png");
	   						} catch (Exception e) {
	   							e.printStackTrace();
	   							Toast.makeText(PipImageGallery.this, "something went wrong ,try again",Toast.LENGTH_LONG).show();
	   							return;
	   						}}
	   						else
	   							Toast.makeText(PipImageGallery.this, "something went wrong ,try again",Toast.LENGTH_LONG).show();
	   					
	                	dialog.cancel();
	            	   Intent in=new Intent(PipImageGallery.this,CommonActivity.class);
		    		    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		   overridePendingTransition(R.anim.animation_enter,R.anim.animation_leave);
		    			startActivity(in);
		    		    System.gc();
		    		   finish();
	       		
	                }
	           });
	    AlertDialog alert = builder.create();
	    alert.show();
		}	
		   catch(Exception e){}
	}

  
 /**
  * Builds a width x width ARGB image that is transparent except where the offline mask i covers
  * the scaled photo. The index must be below maskpics.length, or the array reads throw.
  */
 public Bitmap maskBitmap(Bitmap b,int i){
			Bitmap mask = BitmapFactory.decodeResource(getResources(), maskpics[i]);
				Log.d("check", "inside mask bitmap method..width is"+width);
			mask = Bitmap.createScaledBitmap(mask, width, width, false);
			// Offsets and sizes are given for a 720px-wide screen and scaled by widthRatio, and the
			// int cast drops fractions. On a 1080px screen the ratio is 1.5, so mask 0 gets a
			// 667x789 photo placed at (207,121).
			b = Bitmap.createScaledBitmap(b, (int) (maskBitmapWidths[i]*widthRatio), (int) (maskBitmapHeights[i]*widthRatio), false);
			//compute output bitmap equal to size of mask
			Bitmap result = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
			//use temporary canvas to perform mask and original image
		
			Canvas mCanvas = new Canvas(result);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// DST_IN keeps the photo pixels already on the canvas only where the mask has alpha,
			// scaled by that alpha. The photo must therefore be drawn before the mask, and any
			// area outside the placed photo stays transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			//1 draw offset bitmap to canvas
			mCanvas.drawBitmap(b,(int) (maskLeftOffsets[i]*widthRatio), (int) (maskTopOffsets[i]*widthRatio), null);
			//2 draw mask bitmap to canvas -> will reduce area
			mCanvas.drawBitmap(mask, 0,0, paint);
			//remove xfermode
			paint.setXfermode(null);
				Log.d("check", "result is "+result);
		return result;
    }
 
 
 /**
  * Same steps as maskBitmap, using the online mask and offset arrays. For i=4 on a 1080px screen,
  * ratio 1.5 turns 261x214 at (183,243) into a 391x321 photo at (274,364).
  */
 public Bitmap maskBitmapone(Bitmap b,int i){
		Bitmap mask = BitmapFactory.decodeResource(getResources(), maskpicsone[i]);
			Log.d("check", "inside mask bitmap method..width is"+width);
		mask = Bitmap.createScaledBitmap(mask, width, width, false);
		b = Bitmap.createScaledBitmap(b, (int) (maskOneBitmapWidths[i]*widthRatio), (int) (maskOneBitmapHeights[i]*widthRatio), false);
		//compute output bitmap equal to size of mask
		Bitmap result = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		//use temporary canvas for original image
		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		//draw offset bitmap
		mCanvas.drawBitmap(b,(int) (maskOneLeftOffsets[i]*widthRatio), (int) (maskOneTopOffsets[i]*widthRatio), null);
		//draw mask bitmap
		mCanvas.drawBitmap(mask, 0,0, paint);
		//remove xfermode
		paint.setXfermode(null);
			Log.d("check", "result is "+result);
	return result;
}
 
 
 
        //gallery thumbnails, one per offline mask.
        public class ImageAdapter extends BaseAdapter {
    
           
            public int getCount() {
                // getView reads thumbnormalpics with the same position, so that array must be
                // at least as long as maskpics.
                return maskpics.length;
            }
    
    		/**
    		 * Returns the position itself, boxed as an Integer, since the adapter keeps no item
    		 * objects.
    		 */
    		public Object getItem(int position) {
    		return position;
    		}
    
    		public long getItemId(int position) {
    		return position;
    		}
    
    		/**
    		 * Each thumbnail is a 120dp square cell with 20dp of left padding and 10dp on the
    		 * other sides, and its image is stretched with FIT_XY.
    		 */
    		public View getView(int position, View convertView, ViewGroup parent) {
    		ImageView iv = new ImageView(PipImageGallery.this);
    		iv.setImageResource(thumbnormalpics[position]);		
    		iv.setScaleType(ImageView.ScaleType.FIT_XY);
    		iv.setLayoutParams(new Gallery.LayoutParams(getdp(120f), getdp(120f)));
    		iv.setPadding(getdp(20f),getdp(10f),getdp(10f),getdp(10f));
    		return iv;
            }
       }
 

        /**
         * Compresses the bitmap to PNG in memory and then writes it under PipLock on external
         * storage. A failure to open or write the file throws to the caller before the preference
         * is changed.
         */
        private void writeBitmapToFile(Bitmap bitmap, String filename)
			throws Exception {
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getAbsolutePath() + "/PipLock");
		// The result of mkdirs is not checked; when the folder already exists it returns false and
		// the write continues.
		dir.mkdirs();
		File file = new File(dir, filename);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		FileOutputStream f = new FileOutputStream(file);
		try {
			f.write(baos.toByteArray());
			f.flush();
		} finally {
			// Closing in finally releases the file even when the write or flush throws.
			f.close();
		}
		String url = sdCard.getAbsolutePath() + "/PipLock/" + filename;
		// Stores the new file under "uri", the same key onCreate reads as the photo path.
		editor = mSharedPreference.edit();
		editor.putString("uri", url);
		editor.commit();
		Toast.makeText(this, "Pip image selected", Toast.LENGTH_SHORT).show();
	}
		SharedPreferences.Editor editor;

		/**
		 * Opens the same save dialog as the back key.
		 */
		public void onDone(View v){
			showPipDialog();
		}
		private boolean isNetworkAvailable() {
		    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    // getActiveNetworkInfo returns null when no network is active, which is treated as
		    // offline.
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}
			
    /**
     * Converts dp to pixels for the current display density, and the int cast drops any fraction.
     * At density 2.0, 120dp gives 240px.
     */
    int getdp(float dip)
	{
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip, 
				getResources().getDisplayMetrics()); 
	}
   
    
}
