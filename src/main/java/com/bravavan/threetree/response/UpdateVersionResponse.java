/*
 * A version string and a download address string.
 */
package com.bravavan.threetree.response;

public class UpdateVersionResponse {
	public String version;
	public String downloadurl;
}
