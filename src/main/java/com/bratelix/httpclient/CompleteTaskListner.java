/*
 * Callback contract that receives a raw response string along with the integer request type it
 * answers.
 */
package com.bratelix.httpclient;

import org.json.JSONException;

public interface CompleteTaskListner {
	void completeTask(String response, final int requestType) throws JSONException;

}
