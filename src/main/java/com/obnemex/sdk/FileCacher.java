/*
 * Downloads a URL into a named file in the app's cache folder and returns that file's absolute
 * path, or null on failure.
 */
package com.obnemex.sdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileCacher
{
	private static final String TAG = "FileCacher";
	
	/**
	 * Trims the name, rejects targets that resolve outside the cache folder and reuses an existing
	 * file when KeepLocal is true. Otherwise it deletes any existing file, fetches the URL with
	 * HTTP GET and writes the whole body. A null TargetName or KeepLocal throws rather than
	 * returning null, since only IO errors are caught.
	 */
	public static String  CacheFile(Context context,String URL,String TargetName,Boolean KeepLocal) 
	{
		String Result=null;
		Util.LogDebug(TAG,"CacheFile","CacheFile URL:"+URL);	
		Util.LogDebug(TAG,"CacheFile","CacheFile TargetName:"+TargetName);	
						
		String s=TargetName.trim();
		try {
		  	
	    	 File CacheDir = context.getCacheDir();
	    	 File LocalFile = new File(CacheDir, s);	 		 
	    	 
	    	 // Canonical paths resolve names such as ../other, so a target that climbs out of the
	    	 // cache returns null without any download.
	    	 if (!isInsideFolder(CacheDir, LocalFile))
	    	 {
	    		 Util.LogDebug(TAG,"CacheFile","Target is not inside the cache folder:"+s);
	    		 return null;
	    	 }
	    	
    		 
    		 Util.LogDebug(TAG,"CacheFile","LocalFile:"+LocalFile);	
    		 
	    	 if(LocalFile.exists()&&KeepLocal==true)
	    	{
	    		 	 Util.LogDebug(TAG,"CacheFile","File Exists and Resusing it:"+s);
	    		 	 
	    		 	 Result=LocalFile.getAbsolutePath();
	    	}
	    	else
	    	{
	    		if(LocalFile.exists()&&KeepLocal==false)
	    		{
	    			 Util.LogDebug(TAG,"CacheFile","File Exists and Deleting it:"+s);
	    			 
	    			LocalFile.delete();
	    		}
		
	            HttpClient httpclient = new DefaultHttpClient();
	            HttpGet httpget = new HttpGet(URL);
	            HttpResponse response = httpclient.execute(httpget);
	            // Any status other than 200 returns null, and a local file deleted above stays
	            // absent.
	            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
	            {
	            	Util.LogDebug(TAG,"CacheFile","Server answered:"+response.getStatusLine());
	            	return null;
	            }
	            HttpEntity entity = response.getEntity();

	            InputStream stream = entity.getContent();

	            if (stream == null) 
	            {
	                Log.e(TAG, "Unable to create InputStream for mediaUrl:" + URL);
	                return null;
	            }
	            
	            // The body is held in memory in full before it is written.
	            byte [] fileBytes= Util.convertStreamToBytArray(stream);

	            FileOutputStream out = new FileOutputStream(LocalFile);
	            
	            
	            try {
	            	out.write(fileBytes);
	            } finally {
	            	out.close();
	            }
	            
	            Result=LocalFile.getAbsolutePath();
	            
	            Util.LogDebug(TAG, "CacheFile", "Read:"+fileBytes.length+"- For"+s);
	            
	    	}	   		
	    	
	    	
		}
		catch (MalformedURLException e)
		{
			Util.LogException(TAG, e);
		} catch (IOException e) 
		{
			Util.LogException(TAG, e);
		}

		// Stays null when an IOException or a malformed URL was caught.
		return Result;
	}	
	
	/**
	 * Appending the separator stops a sibling folder from matching. With base /data/cache, the
	 * path /data/cache2/a fails while /data/cache/a passes.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
}
