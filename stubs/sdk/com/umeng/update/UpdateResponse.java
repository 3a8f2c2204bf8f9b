/*
 * Stand-in for the Umeng update SDK's UpdateResponse: the details of a newer version. The
 * stand-in's update check never finds one, so it carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
