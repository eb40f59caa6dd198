/*
 * Request codes shared across screens. Each must differ from the other codes one screen uses, so
 * that results and permission answers can be told apart.
 */
package com.melrotia.funnyphotodesigns.utils;

public class RequestCodes {
	public static final int STORAGE_PERMISSION_REQUEST = 101;
	public static final int SHARE_IMAGE_REQUEST = 102;
}
