/*
 * A list of friends in rows plus a total; each has name, photo and a long registration time.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetFriendListResponse {
	public ArrayList<Friend> rows;
	public int total;

	public static class Friend implements Serializable {
		public String realname;
		public String photo;
		public long reg_time;
	}
}
