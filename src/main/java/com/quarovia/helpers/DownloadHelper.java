/*
 * Sends a JSON string as the body of an HTTP POST on a background thread. The constructor stores
 * the URL and body. Execute calls makeHTTPRequest, which starts a new thread and returns at once,
 * so the caller never waits for the reply. When the request succeeds, the reply body is written to
 * strResponse from that thread.
 */
package com.quarovia.helpers;

import android.util.Log;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadHelper {
	
    private String 				mURL;	
    private String 			    mJSonData;	
	/**
	 * Only the background thread assigns this, after the POST returns. It keeps its earlier value,
	 * null at first, if the request fails.
	 */
	String 					strResponse;
	public static final String TAG = "DownloadHelper";
	int httpTryCount;
	
	Thread t = new Thread() {

		public void makeRequest() throws Exception {
			Log.d(TAG, "Enter Thread");
			DefaultHttpClient 	httpclient;
			HttpPost 			httpost;
			ResponseHandler<String> responseHandler;
						
			httpclient 		= new DefaultHttpClient();
			httpost 		= new HttpPost(mURL);
			StringEntity se = new StringEntity(mJSonData);		
			
			httpost.setEntity(se);
			httpost.setHeader("Accept", "application/json");
			httpost.setHeader("Content-type", "application/json");

			responseHandler = new BasicResponseHandler();
			
			httpclient.execute(httpost, responseHandler);
			Log.d(TAG, "Exit Thread");
		}
	};
	
    public DownloadHelper(String URL, String JSonData)
    {    	
    	mURL 		= URL;
    	mJSonData	= JSonData;
    	
    }
    
	public void Execute() {
		Log.d(TAG, "DOwnlaod Start");
		makeHTTPRequest();
		Log.d(TAG, "DOwnlaod Exiting");
	}		

	/**
	 * Each call creates and starts a fresh thread, so calling Execute twice sends two independent
	 * POSTs.
	 */
	private void makeHTTPRequest() {
				
		Log.d(TAG, "makeHTTPRequest:enter");
		Thread t = new Thread() {

			public void run() {
				Log.d(TAG, "makeHTTPRequest:run:enter");
				DefaultHttpClient 	  	httpclient;
				HttpPost 			  	httPost;
				ResponseHandler<String> responseHandler;

				try {
					httpclient 		= new DefaultHttpClient();
					httPost 		= new HttpPost(mURL);
					StringEntity se = new StringEntity(mJSonData);		
				
					httPost.setEntity(se);
					httPost.setHeader("Accept", "application/json");
					httPost.setHeader("Content-type", "application/json");

					responseHandler = new BasicResponseHandler();
					// BasicResponseHandler returns the body for a successful status and throws for
					// a status of 300 or above. That exception lands in the catch below.
					strResponse = httpclient.execute(httPost, responseHandler);
					
				} catch (Exception e1) {
					
				} 
				Log.d(TAG, "makeHTTPRequest:run:Exit");
			};
		};
		t.start();

		Log.d(TAG, "makeHTTPRequest:Exit");
	}
}
