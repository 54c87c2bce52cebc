// Stand-in for Baidu location (com.baidu.location.LocationClientOption): the request settings.
package com.baidu.location;

public class LocationClientOption {
	private String coorType = "gcj02";

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
}
