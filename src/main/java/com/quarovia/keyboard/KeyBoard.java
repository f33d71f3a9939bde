/*
 * Forwards requests to show or hide the keyboard to the LogoQuizActivity given at construction,
 * which does the actual work.
 */
package com.quarovia.keyboard;

import android.webkit.WebView;

import com.quarovia.logoquiz2.LogoQuizActivity;

public class KeyBoard {

	private WebView mAppView;
	private LogoQuizActivity mGap;
	
	public KeyBoard(LogoQuizActivity gap, WebView view)
    {
    	mAppView = view;
    	mGap = gap;
    }
    
    public void showKeyBoard() {
    	mGap.ShowKeyboard();
    }
    
    public void hideKeyBoard() {
    	mGap.HideKeyboard();
    }
    
}
