/*
 * One address record; the fixed serialVersionUID keeps earlier serialized copies readable after
 * fields are added.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;

public class GetAddrResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String consignee;
	public String mobile;
	public String ismr;
	public String provinces;
	public String street;
}
