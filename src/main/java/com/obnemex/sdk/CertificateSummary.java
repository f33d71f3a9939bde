/*
 * Fetches a certificate summary for the running app over the network and keeps the parsed result
 * for later reads. get looks up the package name, the version code and a shared certificate ID,
 * then asks RestClient for the summary JSON. It copies the validity flag, the COPPA flag, the file
 * list and the notification texts into fields. The getters then expose those fields, and nothing
 * is fetched until get is called.
 */
package com.obnemex.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificateSummary
{
	/**
	 * Filled by get, and each call appends, so calling get twice lists each file twice.
	 */
	public ArrayList<CertificateFile> CertificateFiles=new ArrayList<CertificateFile>();
	private static final String TAG="CertificateSummary";
	
	
	/**
	 * Starts true, so if the request fails or the body is not JSON, IsValid still reports true.
	 */
	private Boolean  Valid=true;
	private Boolean coppaCompliant=false;
	private String NotificationTitle=null;
	private String NotificationTicker=null;
	private String NotificationMessage=null;
	private String InvalidNotificationTitle=null;
	private String InvalidNotificationTicker=null;
	private String InvalidNotificationMessage=null;
	private String CertificateMD5="";
	
	
	public void get(Context context)
	{
		try
		{
			// Stays -1 if the package lookup throws, and -1 then goes into the request URL.
			int AppVersionCode=-1;
            ApplicationInfo appinfo=context.getApplicationInfo();

            String PackageName=appinfo.packageName;
            
            String CertificateID=SharedHelper.getCertificateID();
            
            PackageManager pm=context.getPackageManager();
            try 
            {
            	PackageInfo pi=pm.getPackageInfo(PackageName, 0);           		
            	AppVersionCode=pi.versionCode;
			} 
            catch (PackageManager.NameNotFoundException e) 
			{
				e.printStackTrace();
			}            

		    @SuppressWarnings("unused")
			JSONHelper jh=new JSONHelper();
		    JSONObject json=null;
		    
			String jsn="";
		    RestClient rc=new RestClient();
		    
		    
		    RestClient.Response r =
		    		rc.GetCertificateSummary(PackageName,AppVersionCode,CertificateID);
		    
		    // A failed response leaves json null, so every field below keeps its initial value.
		    if (r.isSuccessful())
	    	{
		    	jsn=r.getBody();	  
		    	try
		    	{
		    		json = new JSONObject(jsn);
		    	}
		    	catch (JSONException e) {
		    		Util.LogException(TAG, e);
		    	}		    	
	    	}
		    if (json!=null)
		    {
		    	// Unlike the field default, a summary without a Valid key counts as invalid.
		    	Valid=json.optBoolean("Valid",false);	    	
		    	JSONArray jsonFiles=json.optJSONArray("files");
		    	if (jsonFiles!=null)
		    	{	    		
		    		if (jsonFiles.length()>0)
		    		{
		    			// Each array element becomes one CertificateFile. Missing string keys come
		    			// back from optString as empty strings, and a missing Updated comes back
		    			// as 0.
		    			for (int x=0; x < jsonFiles.length(); x++)
				    	{
		    				CertificateFile cFile=new CertificateFile();
				    		JSONObject jsonFile=jsonFiles.optJSONObject(x);	    		
				    		
				    		
				    		Util.LogDebug(TAG, "get", "File:" + jsonFile.toString());
				    		
				    		
				    		cFile.FileName=jsonFile.optString("FileName");		    		
				    		cFile.MD5=jsonFile.optString("MD5");
				    		cFile.Updated=jsonFile.optInt("Updated");
				    		cFile.SHA1=jsonFile.optString("SHA1");
				    		cFile.URL=jsonFile.optString("URL");
				    		cFile.size=jsonFile.optString("size");
				    		
				    		Util.LogDebug(TAG, "get", "File:FileName=" + cFile.FileName);
				    		Util.LogDebug(TAG, "get", "File:MD5=" + cFile.MD5);
				    		Util.LogDebug(TAG, "get", "File:Updated=" + cFile.Updated);
				    		Util.LogDebug(TAG, "get", "File:URL=" + cFile.URL);
				    			    		
				    		CertificateFiles.add(cFile);
				    	}
		    		}
		    	}
		    	// The null fallback makes an absent text key read as null rather than as an empty
		    	// string.
		    	NotificationTitle=json.optString("NotificationTitle",null);
		    	NotificationTicker=json.optString("NotificationTicker",null);
		    	NotificationMessage=json.optString("NotificationMessage",null);
		    	InvalidNotificationTitle=json.optString("InvalidNotificationTitle",null);
		    	InvalidNotificationTicker=json.optString("InvalidNotificationTicker",null);
		    	InvalidNotificationMessage=json.optString("InvalidNotificationMessage",null);
		    	// No fallback is given, so a missing COPPA key yields false.
		    	coppaCompliant=json.optBoolean("COPPA");
		    	
		    }
			
		}catch(Exception ex)
    	{
    		// Any other failure, such as an array element that is not an object, is logged here
    		// and leaves the fields as far as they were filled.
    		Util.LogException(TAG,ex);
    	}
		
	}
	
	public String getNotificationTitle()
	{
		return NotificationTitle;
	}
	
	public String getNotificationTicker()
	{
		return NotificationTicker;
	}
	
	public String getNotificationMessage()
	{
		return NotificationMessage;
	}
	
	public Boolean getcoppaCompliant()
	{
		return coppaCompliant;
	}
	
	
	public String getInvalidNotificationTitle()
	{
		return InvalidNotificationTitle;
	}

	public String getInvalidNotificationTicker()
	{
		return InvalidNotificationTicker;
	}
	
	public String getInvalidNotificationMessage()
	{
		return InvalidNotificationMessage;
	}
	
	
	public Boolean IsValid()
	{
		return Valid;
	}	
	
	
}
