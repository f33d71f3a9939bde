/*
 * Declares an empty public class with no fields or methods.
 */
package com.obnemex.sdk;

public class JSONHelper
{
}
