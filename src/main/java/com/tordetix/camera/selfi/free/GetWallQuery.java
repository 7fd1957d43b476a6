package com.tordetix.camera.selfi.free;

import android.app.ProgressDialog;
import android.content.Context;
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

import utils.CommonClass;

/*
 * ***** this class fetches the list of effect images as JSON and stores
 * their names in CommonActivity.wallArray, then fills the gallery *******
 */
public class GetWallQuery {
	private Context context;

	private Gallery gallery;
	private CommonActivity.MyListener listener;
	private CommonActivity.MyListenerone listenerone;
	private String status;

	public GetWallQuery(Context context, Gallery gallery,
			CommonActivity.MyListener listener,
			CommonActivity.MyListenerone listenerone) {
		this.context = context;
		this.gallery = gallery;
		this.listener = listener;
		this.listenerone = listenerone;
		// status starts as an empty string, so when the request or parsing fails, onPostExecute
		// takes the fallback branch instead of calling equals on null.
		status = "";

		// The fetch starts as soon as the object is built, so context and gallery must be usable
		// by then.
		new LoginTask().execute();

	}

	InputStream is = null;
	JSONObject jObj = null;
	String json = "";

	public JSONObject getJSONFromUrl(String url) {

		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			int timeoutConnection = 4000;
			// The connection waits 4000 ms and each read waits 6000 ms before giving up.
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 6000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);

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
			// The body is decoded as ISO-8859-1, and readLine drops line breaks, so one "\n" is
			// added back per line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			json = sb.toString();
			Log.e("check", "json is " + json);
		} catch (Exception e) {
			Log.e("check", "Error converting result " + e.toString());
		} finally {
			try { is.close(); } catch (Exception e) {}
		}

		try {

			jObj = new JSONObject(json);

		} catch (JSONException e) {
			Log.e("check", "Error parsing data " + e.toString());
		}
		return jObj;
	}

	private ProgressDialog dialog = null;

	/*
	 * ******* in this Async Task we request the effect list as JSON.
	 * 
	 * From the response we read the status, and the "images" entry of
	 * each row is added to the wall array.
	 * ******
	 * 
	 * In onPostExecute we set MyAdapter on success, otherwise the
	 * ImageAdapter with the built-in thumbs.
	 * */
	public class LoginTask extends AsyncTask<Void, Void, Void> {
		private String url;
		private JSONArray rows;

		@Override
		protected void onPreExecute() {
			Log.d("check", "on pre execute myTask");
			super.onPreExecute();

			dialog = ProgressDialog.show(context, "", "fetching..");
			// Cancelling the dialog only hides it, and the task keeps running to onPostExecute.
			dialog.setCancelable(true);

			url = "http://effects.example/demo/welcome/effect";

		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d("check", "on doinbackground...");
			JSONObject response = getJSONFromUrl(url);
			Log.d("check", "value of json object is..." + response);
			if (response != null) {

				Log.d("check", "value of json is" + response);
				try {
					// Status is read before Data, so a "Success" status with a missing Data or
					// rows entry still leads onPostExecute to choose MyAdapter.
					status = response.getString("Status");

					rows = ((JSONObject) response.get("Data"))
							.getJSONArray("rows");
					Log.d("check", "value of  rows is"
							+ rows);

					for (int j = 0; j < rows.length(); j++) {
						JSONObject c = rows.getJSONObject(j);
						// Names are appended, and nothing here clears wallArray, so every run adds
						// to what is already there. A row without "images" stops the loop, and the
						// rows before it stay added.
						CommonActivity.wallArray.add(c.getString("images"));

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
			// The match is case-sensitive, and any other value, including the empty default, shows
			// the built-in thumbs.
			if (status.equals("Success")) {
				Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
				gallery.setAdapter(new MyAdapter(context,
						context.getResources(), CommonActivity.screenWidth ));
				gallery.setOnItemClickListener(listener);
			} else {
				Toast.makeText(context, "some error occured", Toast.LENGTH_SHORT)
						.show();
				gallery.setAdapter(new ImageAdapter());
				gallery.setOnItemClickListener(listenerone);
			}
		}

	}
	/* calculation for the dp value to pixel */

	int getdp(float scaledpx) {
		// The result is truncated to an int, so 120 dp at density 1.5 gives 180 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				scaledpx, context.getResources().getDisplayMetrics());
	}

		/*
		 * ********** this is the ImageAdapter which is used when the effect list
		 * could not be fetched ********** In it we show the default thumbs
		 * available in the drawable folder
		 */public class ImageAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return CommonClass.effect_array.length;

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
				// thumb_effect_array must hold at least as many entries as effect_array, because
				// getCount comes from effect_array but this line indexes thumb_effect_array.
				iv.setImageResource(CommonClass.thumb_effect_array[position]);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setLayoutParams(new Gallery.LayoutParams(getdp(120), getdp(120)));
				iv.setPadding(getdp(20), getdp(10), getdp(10), getdp(10));
				return iv;
			}
		}
}
