/*
 * RemoteViews for a notification layout. Prep fills its icon, title and message views, whose IDs
 * come from SharedHelper.
 */
package com.obnemex.sdk;

import android.os.Parcel;
import android.widget.RemoteViews;

public class NotificationRemoteView extends RemoteViews
{	
    private static final String TAG = "NotificationRemoteView";

    public NotificationRemoteView(String packageName, int layoutId) 
    {
    	super(packageName, layoutId);
    	
    }

	/**
	 * Rebuilds the views from a parcel, as RemoteViews does when it is sent across processes.
	 */
	public NotificationRemoteView(Parcel parcel) 
	{	
		super(parcel);
	}

	
	private void ShowImage(Boolean valid)
	{
				
	}
	/**
	 * The three view IDs are read from SharedHelper on each call. Any exception is logged and not
	 * rethrown, and the setters that already ran stay applied.
	 */
	public void Prep(int IconID,String Title,String Message)
	{
		
		try
		{        	
			Util.LogDebug(TAG, "Prep", "Start");
			      
	        int IconViewID= SharedHelper.getLayoutIconID();
	        Util.LogDebug(TAG, "Prep", "IconViewID:"+IconViewID);		 
	        int TitleViewID=SharedHelper.getLayoutTitleID();
	        Util.LogDebug(TAG, "Prep", "TitleViewID:"+TitleViewID);		
	        int MessageViewID=SharedHelper.getLayoutMessageViewID();
	        Util.LogDebug(TAG, "Prep", "MessageViewID:"+MessageViewID);		 
	        
	        this.setImageViewResource(IconViewID,IconID);
	        this.setTextViewText(TitleViewID, Title);
	        this.setTextViewText(MessageViewID, Message);
    	 }
    	 catch(Exception ex)
    	 {
    		 Util.LogException(TAG,ex);
    	 }
		
		
	}

}
