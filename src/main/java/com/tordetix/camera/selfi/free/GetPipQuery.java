/*
 * Loads a list of image names from a fixed HTTP endpoint and then fills a Gallery with thumbnails.
 * The constructor starts LoginTask at once: it shows a progress dialog, fetches and parses JSON
 * through getJSONFromUrl on a background thread, and appends each row's "images" value to
 * PipImageGallery.wallArray. Back on the UI thread it picks ImageAdapterone when the response's
 * Status is "Success" and ImageAdapter otherwise. Both adapters build fixed-size thumbnails from
 * drawable arrays held in PipImageGallery, sized through getdp.
 */
package com.tordetix.camera.selfi.free;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPipQuery {

	   int[] maskpics={R.drawable.mask_1,R.drawable.mask_2,R.drawable.mask_3,R.drawable.mask_4
			   ,R.drawable.mask_6,R.drawable.mask_7,R.drawable.mask_10,R.drawable.mask_11};
	   
	   int[] origpics={R.drawable.overlay_1,R.drawable.overlay_2,R.drawable.overlay_3,R.drawable.overlay_4
			   ,R.drawable.overlay_6,R.drawable.overlay_7,R.drawable.overlay_10,R.drawable.overlay_11};
	   
	/**
	 * Serves as the Context for the dialog, the toasts, the thumbnail views and the display
	 * metrics.
	 */
	private PipImageGallery context;
	private ProgressDialog dialog = null;
	Gallery gallery;
	/**
	 * Starts as "" and is written in the background; if the fetch or parse fails it stays "",
	 * which selects the fallback adapter.
	 */
	private String status;

	public GetPipQuery(PipImageGallery context, Gallery gal) {
		this.context = context;
		gallery = gal;
		status = "";
		// AsyncTask.execute must be called on the main thread, so this constructor must be too.
		new LoginTask().execute();

	}

	public class LoginTask extends AsyncTask<Void, Void, Void> {

		private JSONArray rows;
		private String url;

		@Override
		protected void onPreExecute() {
			Log.d("check", "on pre execute myTask");
			super.onPreExecute();
			dialog = ProgressDialog.show(context, "", "fetching..");
			// Cancelling only dismisses the dialog; the task keeps running and onPostExecute still
			// calls cancel on it.
			dialog.setCancelable(true);
			url= "http://frames.example/demo/welcome/pipframes";
		}

		@Override
		protected Void doInBackground(Void... arg) {

			Log.d("check", "on doinbackground...");
			
			JSONObject response = getJSONFromUrl(url);

			Log.d("check", "value of json object is..." + response);
			if (response != null) {
				Log.d("check", "value of json is" + response);

				try {

					// Status is read before rows, so a response with "Success" but a malformed
					// Data still takes the success branch, keeping any rows added before the
					// error.
					status = response.getString("Status");
					this.rows = ((JSONObject) response
							.get("Data")).getJSONArray("rows");
					Log.d("check", "value of  rows is"
							+ this.rows);
					for (int i = 0; i < this.rows.length(); i++) {
						JSONObject c = this.rows
								.getJSONObject(i);
						String key = c.getString("images");
						// Entries are appended from the background thread without clearing the
						// list first.
						PipImageGallery.wallArray.add(key);

					}

				} catch (Exception e) {
					System.out.println(e);
					Log.e("check", "error is" + e);
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.d("check", "on post execute");
			dialog.cancel();
			if(status.equals("Success")) {
				gallery.setAdapter(new ImageAdapterone());
				Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
			}
			else{
				gallery.setAdapter(new ImageAdapter());
				Toast.makeText(context, "some error occurred..", Toast.LENGTH_SHORT).show();
			}
			
		
		}

	}
	
	
	/**
	 * The count comes from PipImageGallery.maskpics but the images come from thumbnormalpics,
	 * so that array must be at least as long.
	 */
	public class ImageAdapter extends BaseAdapter {

		 
		@Override
		public int getCount() {
		 return PipImageGallery.maskpics.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}


		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 // A new view is built on every call; convertView is not reused.
			 ImageView iv = new ImageView(context);
			 iv.setImageResource(PipImageGallery.thumbnormalpics[position]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);

			// 150 by 120 dp; at density 2.0 that is 300 by 240 px.
			iv.setLayoutParams(new Gallery.LayoutParams(getdp(150),getdp(120)));
			iv.setPadding(getdp(20), getdp(10), getdp(10), getdp(10));

			return iv;

		}

	}
	
	
	/**
	 * Same layout as ImageAdapter, but the count comes from maskpicsone and the images from
	 * thumbnormalpicsone, so that array must be at least as long.
	 */
	public class ImageAdapterone extends BaseAdapter {

		 
		@Override
		public int getCount() {
		 return PipImageGallery.maskpicsone.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}


		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 ImageView iv = new ImageView(context);
			 iv.setImageResource(PipImageGallery.thumbnormalpicsone[position]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);

			iv.setLayoutParams(new Gallery.LayoutParams(getdp(150),getdp(120)));
			iv.setPadding(getdp(20), getdp(10), getdp(10), getdp(10));

			return iv;

		}

	}
	
	
	
	/**
	 * These fields belong to this instance, so each fetch starts with none of an earlier one's data.
	 */
	InputStream is = null;
	JSONObject jObj = null;
	String json = "";



	// Fetches the given URL with a GET request and parses the response as a JSON object.

	public JSONObject getJSONFromUrl(String url) {

		// Making HTTP request
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 4000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) in milliseconds
			// which is the timeout for waiting for data.
			int timeoutSocket = 6000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);

			// A connect or read timeout raises an IOException that is caught below, leaving is
			// null.
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();


		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// With a null stream this throws, the catch logs it and json keeps its prior value.
			// ISO-8859-1 maps each byte to one char, so multi-byte UTF-8 text arrives as separate
			// chars.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips line ends, so each line gets "\n" back.
				sb.append(line + "\n");
			}
			json = sb.toString();
			Log.e("check", "json is " + json);
		} catch (Exception e) {
			Log.e("check", "Error converting result " + e.toString());
		} finally {
			// Errors on close, including a null stream, are ignored.
			try { is.close(); } catch (Exception e) {}
		}

		// try parse the string to a JSON object
		try {
			// An empty or partial body makes the constructor throw, leaving jObj at its prior
			// value.
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			Log.e("check", "Error parsing data " + e.toString());
		}

		// If the fetch or parsing fails, this returns null.
		return jObj;

	}
	
	
	
	/**
	 * Converts dp to pixels for the current display; the cast truncates, so 10 dp at density 1.5
	 * gives 15 px and 15 dp gives 22 px.
	 */
	int getdp(float dip) 
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip, context.getResources().getDisplayMetrics());
	}
	
}
