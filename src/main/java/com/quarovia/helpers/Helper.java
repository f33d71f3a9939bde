package com.quarovia.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.quarovia.logoquiz2.LogoQuizActivity;

public class Helper {

	private WebView mAppView;
	private LogoQuizActivity mGap;
	
    public Helper(LogoQuizActivity gap, WebView view)
    {
    	mAppView = view;
    	mGap = gap;
    }

    /**
     * getLine1Number may return null or an empty string when the SIM does not expose the number.
     * It also needs the phone-state permission.
     */
    public String getMyPhoneNumber(){
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) 
        		mGap.getSystemService(Context.TELEPHONY_SERVICE); 
        return mTelephonyMgr.getLine1Number();
    }

    /**
     * Drops the first two characters, for example "911234567890" becomes "1234567890". Null
     * stays null, and a value shorter than two characters gives "".
     */
    public String getMy10DigitPhoneNumber(){
         String s = getMyPhoneNumber();
         return s == null ? null : s.substring(Math.min(2, s.length()));
    }
    
    public void  HideSeal() {
    	mGap.HideSeal();
    }
}
