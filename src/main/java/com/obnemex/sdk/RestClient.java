/*
 * Builds the summary URL for an app, downloads it with Util and wraps the outcome in a Response.
 */
package com.obnemex.sdk;

import android.util.Log;

public class RestClient 
{

	private static final String TAG = "RestClient";
    private static String activityRequestParameters;
    private static String loginParameters;
    private static String accelerationParameters;
    private static String locationParameters;
    /**
     * Read once at class load from the seals.url system property, falling back to the built-in
     * address. It needs a trailing slash, because the path parts are appended directly.
     */
    private static String serviceAddress = System.getProperty("seals.url", "http://content.sealhost.example/seals/");
	
	
		
    public class Arguments
    {
    	public String PackageName;
    	public int VersionCode;
    	public String CertificateID;
    }


    public Response GetCertificateSummary(String PackageName,int VersionCode,String CertificateID)
    {
    	Log.d("RestClient", "A   01");
    	
    	
    	Log.d("RestClient", "A   02");
    	
    	// For package a.b, version 7 and ID x, this gives serviceAddress + "a.b/7/x/seal.json". A
    	// null ID appears as the text null.
    	String URL =serviceAddress+PackageName+"/"+VersionCode+"/"+CertificateID+"/seal.json";
    	Log.d("RestClient", "A   03");
    	
    	Log.d("RestClient", "A   04");
    	
    	Log.d("RestClient", "Downloading Summary From :"+URL);
    	
    	Log.d("RestClient", "A   05");
    	
    	// Starts as failed with a null body, which is also what a null download returns.
    	Response  summaryResponse = new Response(false,null);	
    	
    	Log.d("RestClient", "A   06");
    	
    	try 
    	{
    		Log.d("RestClient", "01");
    		
    		Log.d("RestClient", "02");
    		
    		Log.d("RestClient", "03");
			
    		byte[] file=Util.downloadFile(URL);
    		if (file!=null)
    		{
        		Log.d("RestClient", "04");
        		
        		// Decoded with the platform default charset.
        		String result = new String(file);
        		Log.d("RestClient", "Downloaded:{"+result+"}");
        		
        		
            	Log.d("RestClient", "Got Result"+result);
            	summaryResponse = new Response(true,result);
            	Log.d("RestClient", "06");
            	Log.d("RestClient", "07");
    		}
    		else
    		{
    			Log.d("RestClient", "Did Not Download File:"+URL);
    		}
            
			
		} catch (Exception e) 
		{
			// On an exception the response is still unsuccessful, but the body carries the
			// exception text, so callers must check isSuccessful before parsing the body.
			summaryResponse = new Response(false,e.toString());
			Util.LogException("RestClient-EXCEPTION", e);
		}
    	
    	return summaryResponse;
    }
    
    // Result of a request: success flag and response body.
    public class Response
    {
        /**
         * Response is an inner class, so creating one needs a RestClient instance. This
         * constructor gives a failed result with no body.
         */
        public Response() 
        {
        	this(false,null);
        }
        
        public Response(boolean successful, String body) 
        {
        	this.successful = successful;
        	this.body = body;
        }
        
        private boolean successful;
        private String body;

		public boolean isSuccessful() {
			return successful;
		}

		public void setSuccessful(boolean successful) {
			this.successful = successful;
		}

		public String getBody() {
			return body;
		}

		public void setBody(String value) {
			this.body = value;
		}       
    }
    
}
