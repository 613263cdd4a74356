package com.mirivia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mirivia.android.R;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.TrackerDataHelper;
import com.mirivia.app.AppTreeGlobalStorage;
import com.mirivia.app.PreferenceData;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to send usage trackers stored in the local database to the server
 */
public class TrackerRequestHelper {

	// Instance variables
	private Context context = null;
	private SharedPreferences pref = null;

	public TrackerRequestHelper(Context con) {
		context = con;
		pref = PreferenceData.getSharedPreferences(context);
	}
	
	/**
	 * Send pending usage trackers to server
	 */
	public void sendUsageTrackersToServer() {
		
		// Check if analytics url is set to continue
		AppTreeGlobalStorage gStorage = AppTreeGlobalStorage.getInstance();
		String analyticsUrl = gStorage.getLabel("APP_ANALYTICS_URL");
        // getLabel returns an empty string for a missing label or when no labels are loaded, so
        // the length check is what stops an upload with no URL before the database is opened.
        if(analyticsUrl==null || analyticsUrl.length()<=0){
        	return;
        }
        // Open local storage
        DataSource ds = new DataSource(context);
		ds.open();
		// Create datahelper instance for tracker data
		TrackerDataHelper trackerHelper = new TrackerDataHelper(ds.getDatabase());
		// All stored trackers are read at once and go out in a single request.
		JSONArray	jsonTrackers = trackerHelper.getAllRecords();
		// If no trackers pending to be sent, nothing to do!
		if(jsonTrackers.length()>0){
			
			// Get analytics key for posting
			String analyticsKey = gStorage.getLabel("APP_ANALYTICS_KEY");
				
			try {
				JSONObject jsonPost = new JSONObject();
				jsonPost.put("ci", context.getResources().getString(R.string.CUST_ID));
				jsonPost.put("ip", "0");
				jsonPost.put("sk", analyticsKey);
				String deviceId = pref.getString("AppTreeDeviceId", null);
				// "di" is always present in the payload. An empty string is sent when no device id
				// has been stored.
				if(deviceId!=null && deviceId.length()>0){
					jsonPost.put("di", deviceId);
				}else{
					jsonPost.put("di", "");
				}
				jsonPost.put("a",jsonTrackers);
				
				// Send API request
				JSONObject jsonResponse = getJSONfromURL(analyticsUrl, jsonPost);
				
				// A null response means the request or its parsing failed. Every tracker then
				// stays in the table and is sent again on a later call.
				if(jsonResponse != null){
					if(jsonResponse.has("status") && jsonResponse.has("i")){
						String status = jsonResponse.getString("status");

						// Delete data if successfully sent
						if(status != null && status.equals("SUCCESS")){
							// Only the ids listed under "i" in a SUCCESS response are deleted.
							// Rows the server does not list stay and are resent next time.
							JSONArray	jsonItems = jsonResponse.optJSONArray("i");
							if(jsonItems != null && jsonItems.length()>0){
								for(int i=0; i<jsonItems.length(); i++){
									trackerHelper.deleteTracker(jsonItems.getInt(i));
								}
							}
						}
					}
				}
				
			} catch (JSONException e) {
			}
		}
		ds.close();
	}
	
	/**
	 * Make API call to get the response body
	 * @param targetURL
	 * @param jsonParams
	 * @return String
	 */
	private String stringFromURL(String targetURL, JSONObject jsonParams) {
		String response = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(targetURL);
			urlConnection  = (HttpURLConnection) url.openConnection();

			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type","application/json;charset=UTF-8");
			urlConnection.setRequestProperty("Accept","application/json");

			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);

			DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
			dos.write(jsonParams.toString().getBytes("UTF-8"));

			dos.flush();
			dos.close();

			InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
			BufferedReader br = new BufferedReader(in);

			String line = null;
			StringBuilder sb = new StringBuilder();

			// readLine strips line endings, and each line gets "\n" back. The returned text
			// therefore always ends with a newline, which JSON parsing ignores.
			while ((line = br.readLine()) != null) {
				sb.append(line+"\n");
			}

			response = sb.toString();
			// Close connection
			in.close();
			br.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		// Stays null when the URL, protocol or I/O step fails. The caller treats this as no
		// response.
		return response;
	}
	
	/**
	 * Get json object from url
	 * @param url
	 * @param params
	 * @return
	 */
	private JSONObject getJSONfromURL(String url, JSONObject params){
		JSONObject json = null;
		try {
			String response = stringFromURL(url, params);
			// No response when the request failed
			if(response != null){
				// A body that is not a JSON object leaves json null, the same as a failed request.
				json = new JSONObject(response);
			}
			
		} catch (JSONException e) {
			
		}
		return json;
	}
	
	/**
	 * Printout string for debugging
	 * @param m
	 */
	protected void sop(String m){
		Log.w("SDK LIBRARY 1", m);
	}
}
