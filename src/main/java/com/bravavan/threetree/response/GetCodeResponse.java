/*
 * Wraps a single Code pair of CODE and PHONE strings under data.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;

public class GetCodeResponse {
	
	public  Code data;
	
	public static class Code implements Serializable {
		public String CODE;

		public String PHONE;
	}
}
