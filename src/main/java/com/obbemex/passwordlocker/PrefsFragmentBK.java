/*
 * Declares an empty class with no fields or methods.
 */
package com.obbemex.passwordlocker;

public class PrefsFragmentBK {}
