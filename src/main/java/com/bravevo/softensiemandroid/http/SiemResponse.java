/*
 * Wraps a JSON reply as a JSONObject and reads its fields as strings, giving an empty string for
 * any missing key. A parse failure or the no-argument constructor leaves an empty object with
 * hasData() false. hasError() is true when the "err" field exists and its string form is
 * non-empty.
 */
package com.bravevo.softensiemandroid.http;

import org.json.JSONException;
import org.json.JSONObject;

public class SiemResponse {

	private boolean isEmpty = true;
	private JSONObject object;

	public SiemResponse() {
		this.object = new JSONObject();
	}

	public SiemResponse(String json) {
		createJsonObj(json);
	}

	public boolean hasError(){
		return !get("err").equals("");
	}

	public String get(String key) {
		String res = "";
		try {
			Object obj = this.object.get(key);
			res = obj.toString();
		}catch (JSONException e){
			res = "";
		}
		return res;
	}

	public String getErrorMessage(){
		return get("err");
	}

	public void setData(String json){
		createJsonObj(json);
	}

	public boolean hasData(){
		return !isEmpty;
	}

	private void createJsonObj(String json){
		try {
			this.object = new JSONObject(json);
			this.isEmpty = false;
		}catch (JSONException e){
			this.isEmpty = true;
			this.object = new JSONObject();
		}
	}
}
