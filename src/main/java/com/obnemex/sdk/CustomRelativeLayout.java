/*
 * Relative layout that creates a single WebView filling the layout, with JavaScript enabled, and
 * hands it out through getTheWebView.
 */
package com.obnemex.sdk;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout
{
	private WebView mWebView;
	
	public CustomRelativeLayout(Context context)
	{
		
		super(context);

		    mWebView = new WebView(context);
		    
            // A fixed ID lets other children be aligned to the web view with layout rules.
            mWebView.setId(256);

            mWebView.setScrollContainer(false);

            // Configure the webview
            
            mWebView.getSettings().setJavaScriptEnabled(true);
      	    // With a plain WebViewClient set, pages open inside this view instead of in a separate
      	    // browser app.
      	    mWebView.setWebViewClient(new WebViewClient());
      	    

            // Both dimensions match the parent, so the web view covers the whole layout.
            LayoutParams params =
  		            new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
  		    params.addRule(RelativeLayout.ALIGN_TOP);
  		    params.addRule(RelativeLayout.ALIGN_BOTTOM);
  		    mWebView.setLayoutParams(params);
  		        
		        LayoutParams bparams =
		            new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		    bparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    bparams.addRule(RelativeLayout.ALIGN_TOP,mWebView.getId());
		    this.addView(mWebView);
			    
		
	}
	
	public WebView getTheWebView()
	{
		return mWebView;
	}
	
	
}
