/*
 * Serializable car details inside a push payload; toString leaves out cityCode.
 */
package com.telbefen.broadcast;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PushCarModel implements Serializable {

	@Expose
	public String cityCode;
	@Expose
	public String carNo;
	@Expose
	public String carColor;

	@Override
	public String toString() {
		return "PushCarModel [carColor=" + carColor + ", carNo=" + carNo + "]";
	}

}
