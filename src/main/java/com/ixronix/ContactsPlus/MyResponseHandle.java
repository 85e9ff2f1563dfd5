/*
 * Callback interface that receives a response delivered as a String.
 */
package com.ixronix.ContactsPlus;

public interface MyResponseHandle {

	void ProcessResponse(String response);
}
