/*
 * Declares an empty public class with no fields or behavior.
 */
package com.obnemex.sdk;

public class AppInfo
{
}
