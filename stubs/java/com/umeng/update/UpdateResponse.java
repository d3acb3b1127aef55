/*
 * Plain stand-in for Umeng's update SDK (a third-party service, not served here): what an update
 * check found; the stand-in never finds a newer version.
 */
package com.umeng.update;

public class UpdateResponse {
}
