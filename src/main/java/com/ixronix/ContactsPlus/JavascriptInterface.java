/*
 * Declares a marker annotation with no members for tagging code in this package.
 */
package com.ixronix.ContactsPlus;

public @interface JavascriptInterface {}
