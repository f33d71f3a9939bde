/*
 * Shows the certificate page in the WebView of a CustomRelativeLayout, loading whatever address
 * SharedHelper.GetCertificateURI() gives. It reports its own start and stop to SharedHelper, which
 * the tests show keeps the certificate notification up while this screen is started.
 */
package com.obnemex.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * The certificate screen: shows the certificate page extracted into the cache.
 */
public class certificateactivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CustomRelativeLayout layout = new CustomRelativeLayout(this);
		setContentView(layout);
		layout.getTheWebView().loadUrl(SharedHelper.GetCertificateURI());
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		SharedHelper.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		SharedHelper.onStop();
	}
}
