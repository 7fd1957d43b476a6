/*
 * Has no screen of its own. onCreate builds an image share intent aimed only at the Facebook app,
 * then either starts it or shows a toast, and finishes in both cases.
 */
package utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

/**
 * Sends the image at the "uri" extra with the "caption" extra to the Facebook app, then closes.
 */
public class FbShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent fbIntent = new Intent(Intent.ACTION_SEND);
		fbIntent.setType("image/*");
		// Restricting the intent to one package makes resolveActivity return null when that app is
		// not installed, so no chooser ever opens.
		fbIntent.setPackage("com.facebook.katana");
		fbIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("caption"));
		fbIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(getIntent().getStringExtra("uri"))));
		if (fbIntent.resolveActivity(getPackageManager()) != null)
			startActivity(fbIntent);
		else
			Toast.makeText(this, "Facebook not Installed", Toast.LENGTH_SHORT).show();
		finish();
	}
}
