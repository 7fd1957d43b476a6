/*
 * Shows a saved image, passed as a file path in the "uri" extra, and offers buttons that send it
 * to sharing apps. onCreate decodes and previews the image and registers this activity as click
 * listener for the share and navigation buttons. It also starts a timed image rotation in the ad
 * strip and requests an interstitial ad that is shown as soon as it loads. onClick dispatches by
 * view id to explicit-package ACTION_SEND intents, a chooser, FbShareActivity or OtherShare. The
 * path in uri is read by most share paths, and isRunning is the flag that finish and onDestroy
 * clear to stop the rotation loop.
 */
package com.tordetix.camera.selfi.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.List;

import utils.CommonClass;
import utils.FbShareActivity;
import utils.OtherShare;

@SuppressLint("NewApi")
public class FinalActivity extends Activity implements View.OnClickListener,ViewSwitcher.ViewFactory  {

	ImageView facebook,instagram,whatsapp,twitter,others;
	String app_name="Selfie";
	Bitmap bmfinal;
	ImageView iv;
	private OtherShare share;
	private EditText textbox;
	private   String uri;
	private InterstitialAd mInterstitialAd;
	private String TWEET_INFO = " Hi,It is awesome Pip Camera App.You can also download it! : \n\n https://play.google.com/store/apps/details?id=";
	private RelativeLayout adRelative;
	RelativeLayout.LayoutParams par;
	/**
	 * images drives the rotation, and the click handler reads linkurl with the same index, so
	 * linkurl needs at least as many entries as images.
	 */
	private final int[] images = { R.drawable.twin_ads };
	private final String[] linkurl = {"com.filter.photo.sketch.free", "com.photo.collage.maker.love", "com.twin.camera.free", "com.photo.collage.maker.editor.pro.pro","com.tordetix.lock.photo.free" };
	Animation aniIn;
	private int index = 0;
	/**
	 * In milliseconds; used both as the delay before the first image change and as the delay
	 * between later changes.
	 */
	private final int interval = 5000;
	private boolean isRunning = true;
	/**
	 * Screen size in pixels, filled in onCreate and used only to size the ad strip.
	 */
	public int wScreenHeight;
	public int wScreenWidth;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.animation_enter,
				R.anim.animation_leave);
		
		setContentView(R.layout.finallayoutr);
			Log.d("hp", "inside final activity..");

		iv=(ImageView)findViewById(R.id.ivfinal);
		facebook=(ImageView)findViewById(R.id.facebook);
		instagram=(ImageView)findViewById(R.id.instagram);
		whatsapp=(ImageView)findViewById(R.id.whatsapp);
		twitter=(ImageView)findViewById(R.id.twitter);
		others=(ImageView)findViewById(R.id.others);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		  // With inMutable set, decodeFile returns a bitmap that can be drawn on or changed later.
		  options.inMutable = true;
		uri=getIntent().getStringExtra("uri");
		// share_img is decoded only for its pixel size, which becomes the preview's target size.
		Bitmap temp=BitmapFactory.decodeResource(getResources(), R.drawable.share_img);
		// Without a "uri" extra, or with one whose file can't be decoded, the activity finishes.
		// finish() does not return early, so the rest of onCreate still runs.
		if(uri!=null && (bmfinal=BitmapFactory.decodeFile(uri,options))!=null){
			// Scales to exactly the drawable's width and height with filtering off, so the
			// source's aspect ratio is not kept.
			iv.setImageBitmap(Bitmap.createScaledBitmap(bmfinal, temp.getWidth(), temp.getHeight(), false));	
		}else
			finish();
		
		setListener();
		
		 textbox=(EditText)findViewById(R.id.texbox);
		 
		 startAnimatedBackground();
		 
		 DisplayMetrics d1 = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(d1);
			wScreenWidth = d1.widthPixels;
			wScreenHeight = d1.heightPixels;
			// The strip is full width and 300/1280 of the screen height; on a 1920 px tall screen
			// that is 1920*300/1280 = 450 px. Multiplying first matters, since 300/1280 alone is 0
			// in integer math.
			par = new RelativeLayout.LayoutParams(wScreenWidth,
					wScreenHeight * 300 / 1280);
			par.addRule(RelativeLayout.CENTER_HORIZONTAL);
			par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adRelative = (RelativeLayout) findViewById(R.id.adrelative);
			adRelative.setLayoutParams(par);
			 mInterstitialAd = new InterstitialAd(this);
				mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						// Showing in onAdLoaded makes the interstitial appear over this screen
						// whenever the load completes, with no user action.
						mInterstitialAd.show();
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
					}
				});

				
				// A newly built InterstitialAd is not loaded yet, so this check passes and a load
				// is requested.
				if (!mInterstitialAd.isLoaded()) {
					AdRequest adRequest = new AdRequest.Builder().build();
					mInterstitialAd.loadAd(adRequest);
				}
				
				
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backbtn:	
			finish();
			break;	
			
		case R.id.homebtn:
			Intent in = new Intent(FinalActivity.this,StartActivity.class);
			// CLEAR_TOP removes any activities above an existing StartActivity in the task, so
			// Home returns to it rather than stacking a new copy on top.
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			overridePendingTransition(R.anim.animation_enter,
					R.anim.animation_leave);
			startActivity(in);
			finish();
			break;
		case R.id.facebook:
			// FbShareActivity receives the typed caption and the raw file path, not a Uri.
			startActivity(new Intent(this, FbShareActivity.class)
					.putExtra("caption",textbox.getText().toString()).putExtra("uri", uri));
			break;
		
			case R.id.instagram:
				
				boolean has = false;
				String packageName = null;
				Log.d("check", "inside instatgram");
				
				List<PackageInfo> allPackages = getPackageManager()
						.getInstalledPackages(PackageManager.GET_ACTIVITIES);
				// Matches by substring over every installed package; only the has flag is used
				// afterwards, since setPackage below uses the fixed name.
				for (PackageInfo pinfo : allPackages) {
					if (pinfo.packageName.contains("com.instagram.android")) {

						has = true;
						packageName = pinfo.packageName;
					}

				}
				
				if (has) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					 Log.d("check", "inside instatgram has");
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(uri)));
					shareIntent.putExtra(Intent.EXTRA_SUBJECT,
							"Awesome Image created using Pip Camera");
					shareIntent.putExtra(Intent.EXTRA_TEXT,
							"Awesome Image created using Pip Camera");
					// setPackage makes the intent resolve only within Instagram, so no chooser is
					// shown.
					shareIntent.setPackage("com.instagram.android");
					startActivity(shareIntent);
				}else{

				    Log.d("check", "inside instatgram else");
					// When Instagram is absent, the dialog offers its store page; "Later" just
					// dismisses it.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(
							"Please Install the Instagram Application to use this option.")
							.setPositiveButton("Install Now",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											startActivity(new Intent(
													Intent.ACTION_VIEW,
													Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android")));
											dialog.cancel();

										}
									})
							.setNegativeButton("Later",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.cancel();

										}
									});

					builder.show();

				}
							
			
			break;		
		
		case R.id.twitter:
			onTwitter();
			break;		
			
			
		case R.id.whatsapp:
			onWhatsapp();
			break;		
			
		case R.id.gplus:
			 share = new OtherShare(this, 3, "Pip Camera");
			share.setImageUri(Uri.fromFile(new File(uri)));
			share.Share(3);
			break;
			
		// These ids and others all go to the same generic chooser.
		case R.id.rss:
			startShareMediaActivity();			
			break;
			
		case R.id.skype:			
			startShareMediaActivity();			
			break;
			
		case R.id.vimeo:			
			
			startShareMediaActivity();			
			break;
			
		case R.id.linkdin:	
			startShareMediaActivity();		
			break;
			
		case R.id.others:
			startShareMediaActivity();	
			
			break;
		
		}

	}
	
	
	private void startShareMediaActivity() {
		
		Intent localIntent = new Intent(Intent.ACTION_SEND);
		localIntent.setType("image/*");
		localIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(uri)));
		// The typed caption becomes the subject; an empty box falls back to "Pip Camera".
		if(textbox.getText().toString().length()>0)
		localIntent.putExtra(Intent.EXTRA_SUBJECT, textbox.getText().toString());
		else
		localIntent.putExtra(Intent.EXTRA_SUBJECT, "Pip Camera");
		
		localIntent.putExtra(Intent.EXTRA_TEXT,"Hey, Hope You are doing Great.This is awesome image for you. I am sure you will love it.Download more from :https://play.google.com/store/apps/details?id="+getPackageName());
		// createChooser shows the app picker every time, even if the user set a default for
		// ACTION_SEND.
		FinalActivity.this.startActivity(Intent.createChooser(localIntent, "Share Image"));
			
	
		}
	
	
	public void setListener() {
		
		   facebook.setOnClickListener(this);
		   instagram.setOnClickListener(this);
		   twitter.setOnClickListener(this);
		   whatsapp.setOnClickListener(this);
		   others.setOnClickListener(this);
		   findViewById(R.id.rss).setOnClickListener(this);
		   findViewById(R.id.skype).setOnClickListener(this);
		   findViewById(R.id.vimeo).setOnClickListener(this);
		   findViewById(R.id.rss).setOnClickListener(this);
		   findViewById(R.id.gplus).setOnClickListener(this);
		   findViewById(R.id.backbtn).setOnClickListener(this);
		   findViewById(R.id.homebtn).setOnClickListener(this);
		   
	
	}
	
	public void onWhatsapp()
	{
		// Only activities in com.whatsapp can resolve this intent, because setPackage is applied
		// before the query.
		Intent waIntent = new Intent(Intent.ACTION_SEND);
		waIntent.setType("image/*");

		ComponentName comp = null;
		waIntent.setPackage("com.whatsapp");
		waIntent.putExtra(Intent.EXTRA_TEXT,"Hey, Hope You are doing Great.This is awesome image for you. I am sure you will love it.Download more from :https://play.google.com/store/apps/details?id="+getPackageName());
		waIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(uri)));
		
		String packageName = "com.whatsapp";
		List<ResolveInfo> resInfoList = getPackageManager()
				.queryIntentActivities(waIntent, 0);
		// The first matching activity gets an explicit component and is started; if none match,
		// the method returns without starting anything or telling the user.
		for (ResolveInfo resInfo : resInfoList) {
			if (resInfo.activityInfo.packageName.contains(packageName)) {
				comp = new ComponentName(
						resInfo.activityInfo.applicationInfo.packageName,
						resInfo.activityInfo.name);
				waIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				waIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				waIntent.setComponent(comp);
				startActivity(waIntent);
				break;

			}
		}
	}
	
	
	/**
	 * Finds the first installed sender from a fixed preference list; returns an image ACTION_SEND
	 * intent bound to that package, or null if none is found.
	 */
	public Intent findTwitterClient() { 
		String[] twitterApps = { 
		 "com.twitter.android", 
		 "com.twidroid",
		 "com.handmark.tweetcaster",
		 "com.thedeck.android" };
		 
		Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		tweetIntent.setType("image/*"); 
		 
		final PackageManager packageManager = getPackageManager(); 
		 List<ResolveInfo> list = packageManager.queryIntentActivities(
		  tweetIntent, PackageManager.MATCH_DEFAULT_ONLY); 
		 
		 // The outer loop walks the preference list, so the list order wins over resolve order: if
		 // both com.twidroid and com.twitter.android resolve, com.twitter.android is chosen.
		 for (int i = 0; i < twitterApps.length; i++) {
		  for (ResolveInfo resolveInfo : list) {
		   String p = resolveInfo.activityInfo.packageName;

		   // startsWith is a prefix match, so any package beginning with a listed name is
		   // accepted.
		   if (p != null && p.startsWith(twitterApps[i])) { 
		    tweetIntent.setPackage(p);
		    return tweetIntent;
		   } 
		  }
		 } 
		 return null;
		} 
	
	
	public void onTwitter() {
		// Connectivity is checked before looking for a client, so with no network the user sees
		// the connection message even if a client is installed.
		if (checkInternetConnection()) {

			Intent tweetIntent = findTwitterClient();  
			if (tweetIntent != null) { 
				tweetIntent.putExtra(Intent.EXTRA_TEXT, TWEET_INFO);
				tweetIntent.putExtra(Intent.EXTRA_STREAM, Uri
						.fromFile(new File(CommonClass.url)));
				startActivity(tweetIntent);
			} else { 
				Toast.makeText(FinalActivity.this,"Twitter not Installed", Toast.LENGTH_SHORT).show();
			}
		} else {
			
			Toast.makeText(FinalActivity.this,"Please connect to Internet for further Action....", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns true only when an active network exists and is both available and connected; any
	 * exception during the check yields false.
	 */
	private boolean checkInternetConnection() {
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm.getActiveNetworkInfo() != null
					&& cm.getActiveNetworkInfo().isAvailable()
					&& cm.getActiveNetworkInfo().isConnected()) {

				status = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}
	

	private void startAnimatedBackground() {
		// Both fades last 1000 ms, so an image change cross-fades over one second.
		aniIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		aniIn.setDuration(1000);
		Animation aniOut = AnimationUtils
				.loadAnimation(this, android.R.anim.fade_out);
		aniOut.setDuration(1000);
		final ImageSwitcher imageSwitcher = (ImageSwitcher) findViewById(R.id.adsviewone);
		imageSwitcher.setInAnimation(aniIn);
		imageSwitcher.setOutAnimation(aniOut);
		imageSwitcher.setFactory(this);
		// The first image is shown at once; the first change comes only after interval.
		imageSwitcher.setImageResource(images[index]);
		imageSwitcher.startAnimation(aniIn);

		final Handler handler = new Handler();
		Runnable r = new Runnable() {

			public void run() {
				if (isRunning) {
					index++;
					// The modulo keeps index inside images; with one entry, (0+1)%1 gives 0, so
					// the same image is set each tick.
					index = index % images.length;
					Log.d("Intro Screen", "Change Image " + index);
					imageSwitcher.setImageResource(images[index]);
					imageSwitcher.startAnimation(aniIn);
					// The click listener is attached only from the first tick on and reads index
					// when clicked, opening the store page for linkurl[index].
					imageSwitcher.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id="
											+ linkurl[index])));

						}
					});

					// The loop re-posts itself only while isRunning holds. A run already queued
					// when finish() or onDestroy clears the flag returns without posting again.
					handler.postDelayed(this, interval);
				}
			}
		};

		handler.postDelayed(r, interval);

	}

	@Override
	public void finish() {
		// Clearing the flag before finishing stops the rotation loop on the next tick, including
		// when onCreate finishes early.
		isRunning = false;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Destroyed without finish(), as on rotation, the rotation loop must stop too.
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public View makeView() {
		ImageView ivAnim = new ImageView(this);
		ivAnim.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ivAnim.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return ivAnim;
	}
	
}
