/*
 * Wraps a send intent for a single target app. setImageUri must be called before Share, which
 * sends the stored image Uri with the title as both subject and text.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Shares an image to one app picked by type; type 3 is Google+.
 */
public class OtherShare {
	private Context context;
	private String title;
	private Uri imageUri;

	public OtherShare(Context context, int type, String title) {
		this.context = context;
		this.title = title;
	}

	public void setImageUri(Uri uri) {
		imageUri = uri;
	}

	public void Share(int type) {
		// Only type 3 does anything; every other value returns without sending anything or showing
		// a message.
		if (type != 3)
			return;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.setPackage("com.google.android.apps.plus");
		intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title);
		// Because the intent is restricted to one package, an app that is not installed resolves
		// to null, and a toast is shown instead.
		if (intent.resolveActivity(context.getPackageManager()) != null)
			context.startActivity(intent);
		else
			Toast.makeText(context, "Google+ not Installed", Toast.LENGTH_SHORT).show();
	}
}
