/*
 * Contract for uploads that carry named text fields and files, returned as two name-keyed maps.
 */
package com.bravavan.threetree.net;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {
	void addStringUpload(String paramName, String contents);
	void addFileUpload(String paramName, File f);
	
	Map<String, String> getStringUploads();
	Map<String, File> getFileUploads();
}
