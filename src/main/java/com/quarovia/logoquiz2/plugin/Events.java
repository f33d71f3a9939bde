/*
 * Builds one customer event as a JSON string and POSTs it to an events endpoint. The POST runs
 * either on a background thread through DownloadHelper or on the calling thread through Post. The
 * event carries the customer and event IDs, three name/value pairs, the device ID from
 * DeviceUuidFactory and the app's version name. The URL comes from the events.url system property,
 * with a default when it is unset. Send failures are printed as stack traces rather than thrown.
 */
package com.quarovia.logoquiz2.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quarovia.helpers.DeviceUuidFactory;
import com.quarovia.helpers.DownloadHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Events {

	private Context  mContext;
	
	public Events(Context context) {
		mContext = context;
	}
	
	/**
	 * Defaults to the asynchronous path.
	 */
	public void logEvent(int    CustomerID,
			             String EventID, 
			             String Arg1Name, String Arg1Value,
                         String Arg2Name, String Arg2Value,
                         String Arg3Name, String Arg3Value)
	{
		logEvent(CustomerID, EventID,
				 Arg1Name, Arg1Value,
				 Arg2Name, Arg2Value,
				 Arg3Name, Arg3Value,
				 true);
				
	}
	
	public void logEvent(int CustomerID, String EventID, 
            String Arg1Name, String Arg1Value,
            String Arg2Name, String Arg2Value,
            String Arg3Name, String Arg3Value, 
            Boolean Async)
		        
	{
		Map<String, String> mp = new HashMap<String, String>();		
		
		if ((Arg1Name!=null && !Arg1Name.equals("")) ||
			(Arg2Name!=null && !Arg2Name.equals("")) ||
			(Arg3Name!=null && !Arg3Name.equals(""))) {
			
			if (Arg1Value!=null && !Arg1Value.equals("")) {
				mp.put(Arg1Name, Arg1Value);
			}
			
			if (Arg2Value!=null && !Arg2Value.equals("")) {
				mp.put(Arg2Name, Arg2Value);
			}
			
			if (Arg3Value!=null && !Arg3Value.equals("")) {
				mp.put(Arg3Name, Arg3Value);
			}

		}

	
		String UUID = getDeviceUuid();
		String AppVersion = getAppVersion();
		
		String url = System.getProperty("events.url", "http://events.example/API/CustomerEventV2/");

		// The JSON is built by plain concatenation, so a null argument becomes the text null
		// inside quotes. For example, CustomerID 7, EventID "start" and all arguments null give
		// {"CustomerID":"7","EventID":"start","Arg1":"null",...}.
		String args = "{\"CustomerID\":\"" + CustomerID + "\",\"EventID\":\"" + 
					  EventID +  "\",\"Arg1\":\"" + Arg1Name +
					  "\",\"Value1\":\"" + Arg1Value + 
				      "\",\"Arg2\":\"" + Arg2Name + 
				      "\",\"Value2\":\"" + Arg2Value +
				      "\",\"Arg3\":\"" + Arg3Name +
				      "\",\"Value3\":\"" + Arg3Value + 
				      "\",\"DeviceID\":\"" + UUID + 
				      "\",\"AppVersion\":\"" + AppVersion + "\"}";
		
		try {
			// Async is a boxed Boolean, so a null value throws NullPointerException on unboxing,
			// which the catch below prints.
			if (Async) {
				// Execute returns before the request finishes, so on this path no send error
				// reaches the catch below.
				DownloadHelper dh = new DownloadHelper(url, args);
				dh.Execute();
			}
			else {
				Post(url, args);
				
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
		
    /**
     * Blocks the calling thread until the response is read, then discards the reply body. A status
     * of 300 or above surfaces as an HttpResponseException, which is a ClientProtocolException and
     * is printed.
     */
    public static void Post(String URL, String JSonArgs) {
        DefaultHttpClient 		httpclient;
        HttpPost 				httpost;
        ResponseHandler<String> responseHandler;
        
        try {
	        httpclient 				 = new DefaultHttpClient();
	        httpost 				 = new HttpPost(URL);
	        StringEntity se 		 = new StringEntity(JSonArgs);	       
	        httpost.setEntity(se);
	        httpost.setHeader("Accept", "application/json");
	        httpost.setHeader("Content-type", "application/json");

	        responseHandler = new BasicResponseHandler();
	        httpclient.execute(httpost, responseHandler);
        } catch(UnsupportedEncodingException e) {
        	e.printStackTrace();
        } catch(ClientProtocolException e) {
        	e.printStackTrace();
        } catch(IOException e) {
        	e.printStackTrace();
        }
    }

	/**
	 * Returns the versionName from the package's PackageInfo, or "0.0" if the package cannot be
	 * found.
	 */
	public String getAppVersion() {
		String result = "0.0";
		PackageInfo pInfo = null;
		
		try {
			pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			result = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Builds a new DeviceUuidFactory on each call and returns its Android ID.
	 */
	public String getDeviceUuid() {
		
		DeviceUuidFactory factory = new DeviceUuidFactory(mContext);
		return factory.getAndroidID();
	}
}
