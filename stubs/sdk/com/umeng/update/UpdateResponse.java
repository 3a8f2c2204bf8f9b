/*
 * Stand-in for the Umeng update SDK's UpdateResponse: the newer version an update check found,
 * and its notes.
 */
package com.umeng.update;

public class UpdateResponse {
	final String version;
	final String notes;

	UpdateResponse(String version, String notes) {
		this.version = version;
		this.notes = notes;
	}
}
