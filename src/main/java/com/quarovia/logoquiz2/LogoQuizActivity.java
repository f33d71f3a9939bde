/*
 * Builds the game screen in code. A CustomRelativeLayout holds a WebView, a Seal pinned to the top
 * right, and an inflated keyboard pinned to the bottom and hidden at first. The WebView gets three
 * JavaScript bridges before it loads the bundled game page. Each key click sends its label to the
 * page as a javascript: URL, and ShowKeyboard, HideKeyboard and HideSeal post visibility changes
 * to the UI thread. The certificate object made at the end of onCreate is told of each start and
 * stop.
 */
package com.quarovia.logoquiz2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obnemex.sdk.CustomRelativeLayout;
import com.obnemex.sdk.Seal;
import com.obnemex.sdk.certificate;
import com.quarovia.helpers.Helper;
import com.quarovia.keyboard.KeyBoard;
import com.quarovia.logoquiz2.plugin.Events;

/**
 * The game screen: the game page in a WebView with its JavaScript bridges, the on-screen keyboard
 * and the safe-app seal.
 */
public class LogoQuizActivity extends Activity {

	/** The app's certificate ID at the seal host. */
	public static final String CERTIFICATE_ID = "7c1e5a90";
	private static final String GAME_PAGE = "file:///android_asset/www/index.html";

	private WebView mAppView;
	private Seal mSeal;
	private View mKeyboard;
	private certificate cert;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomRelativeLayout layout = new CustomRelativeLayout(this);
		mAppView = layout.getTheWebView();
		// Bridges are added before the loadUrl at the end of onCreate, so the page's scripts can
		// reach KeyBoard, Helper and Events by these names from the first load.
		mAppView.addJavascriptInterface(new KeyBoard(this, mAppView), "KeyBoard");
		mAppView.addJavascriptInterface(new Helper(this, mAppView), "Helper");
		mAppView.addJavascriptInterface(new Events(this), "Events");

		mSeal = new Seal(this);
		RelativeLayout.LayoutParams sealParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		sealParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sealParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layout.addView(mSeal, sealParams);

		// Passing layout with attachToRoot false lets the XML root take its layout parameters
		// without being added; it is added below only after every key has its listener.
		mKeyboard = getLayoutInflater().inflate(R.layout.keyboard, layout, false);
		RelativeLayout.LayoutParams keyboardParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		keyboardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mKeyboard.setVisibility(View.GONE);
		listenToKeys((ViewGroup) mKeyboard);
		layout.addView(mKeyboard, keyboardParams);

		setContentView(layout);
		mAppView.loadUrl(GAME_PAGE);
		// Made last in onCreate, which always runs before onStart, so cert is set when onStart and
		// onStop use it.
		cert = new certificate(getApplication(), this, CERTIFICATE_ID);
	}

	@Override
	protected void onStart() {
		super.onStart();
		cert.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		cert.onStop();
	}

	/**
	 * Walks the tree depth first: it enters each nested group, and every other view, whatever its
	 * type, gets mKeyListener.
	 */
	private void listenToKeys(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				listenToKeys((ViewGroup) child);
			} else {
				child.setOnClickListener(mKeyListener);
			}
		}
	}

	/** Hands the key's label to the game page. */
	private final View.OnClickListener mKeyListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The cast means every leaf view in the keyboard layout must be a Button; a key
			// labelled Q loads javascript:KeyPressed('Q').
			mAppView.loadUrl("javascript:KeyPressed('" + ((Button) v).getText() + "')");
		}
	};

	// The bridges call these from the WebView's thread, so the views change on the UI thread.
	public void ShowKeyboard() {
		setVisibleOnUiThread(mKeyboard, View.VISIBLE);
	}

	public void HideKeyboard() {
		setVisibleOnUiThread(mKeyboard, View.GONE);
	}

	public void HideSeal() {
		setVisibleOnUiThread(mSeal, View.GONE);
	}

	private void setVisibleOnUiThread(final View view, final int visibility) {
		runOnUiThread(new Runnable() {
			public void run() {
				view.setVisibility(visibility);
			}
		});
	}
}
