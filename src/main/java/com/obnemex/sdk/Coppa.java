/*
 * Image button that shows a COPPA badge while the app's certificate reports COPPA compliance, and
 * hides itself when it does not. Each constructor runs init, which loads the badge, makes a click
 * open certificateactivity and registers a listener with SharedHelper. When the listener sees the
 * compliance flag change, it records the new value and posts an invalidate. The next onDraw
 * applies that value, so image changes happen during drawing. The listener is unregistered on
 * detach and registered again on attach.
 */
package com.obnemex.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Coppa extends ImageButton {
	private static final String TAG = "Coppa";
	/**
	 * Starts true to match the badge loaded in init; ValidChanged tells onDraw that a new value is
	 * waiting.
	 */
	private boolean Valid = true;
	private boolean ValidChanged = false;
	private Context baseContext;
	private SharedHelper.CertificateLoadedListener cll;

	public Coppa(Context context) {
		super(context);
		init(context);
	}

	public Coppa(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Coppa(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ShowImage(true);
		init(context);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing again after ShowImage makes the new image or visibility take effect in this same
		// pass. Clearing the flag keeps later draws from reloading the bitmap.
		if (ValidChanged) {

			ShowImage(Valid);
			super.onDraw(canvas);
			ValidChanged = false;
		}
	}

	
	/**
	 * With false, the button is set to GONE. With true, the badge is read from the resources in
	 * this class's package and scaled to 170 by 119 pixels over a transparent background.
	 */
	private void ShowImage(Boolean valid) {
		Util.LogDebug(TAG, "ShowImage", "ShowImageStart");
		
		try {
			String fileName = "safeAppChildBadge.png";
			if(!valid)
			{
				super.setVisibility(View.GONE);
			}
			else
			{

			URL url = getClass().getResource(fileName);
	           if (url == null) {
	               Util.LogDebug(TAG, "ShowImage", "URL is null" );
	           } else {
	               Util.LogDebug(TAG, "ShowImage", "URL:" + url.toString());
	           }
			
			InputStream in = getClass().getResourceAsStream(fileName);
			try {
				Util.LogDebug(TAG, "ShowImage", "ShowImage: Enter - " + fileName);
				BufferedInputStream buf = new BufferedInputStream(in);

				if (in == null)
					Util.LogDebug(TAG, "ShowImage", "In == null" );
				else
					Util.LogDebug(TAG, "ShowImage", "in.available()" + in.available());

				Bitmap bMap = BitmapFactory.decodeStream(buf);
				super.setBackgroundColor(Color.argb(0, 0, 0, 0));
				if (bMap != null) {					
					Bitmap bm = Bitmap.createScaledBitmap(bMap, 170, 119, true);
					super.setImageBitmap(bm);

					Util.LogDebug(TAG, "ShowImage", "Done");
				} else {
					Util.LogDebug(TAG, "ShowImage", "BitMap is Null" );
				}
				if (in != null)
					in.close();
				if (buf != null)
					buf.close();
			} catch (FileNotFoundException e) {

				Util.LogException(TAG,e);
			} catch (IOException e) {
				Util.LogException(TAG,e);
			}
			}
		} catch (Exception e) {
			Util.LogException(TAG,e);
		}
	}

	
	
	private void init(Context context) {
		try {

			baseContext = context;

			ShowImage(true);
			final Coppa coppa = this;

			this.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// Perform action on click
					try {

						Intent i = new Intent(baseContext, certificateactivity.class);
						baseContext.startActivity(i);

					} catch (Exception e) {

						Util.LogException(TAG,e);

					}

				}

			});

			cll = new SharedHelper.CertificateLoadedListener() {

				public void CertificateLoaded(certificate cert) {
					try {
						// Only a change in compliance triggers a redraw, so repeated loads with
						// the same value do nothing.
						if (Valid != cert.coppaCompliant()) {

							Valid = cert.coppaCompliant();
							ValidChanged = true;
							coppa.postInvalidate();
						}
					} catch (Exception e) {
						Util.LogException(TAG,e);
					}
				}
			};

			SharedHelper.registerCertificateLoadedListener(cll);
		} catch (Exception e) {
			Util.LogException(TAG,e);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		SharedHelper.registerCertificateLoadedListener(cll);
	}

	@Override
	protected void onDetachedFromWindow() {
		SharedHelper.unregisterCertificateLoadedListener(cll);
		super.onDetachedFromWindow();
	}
}
