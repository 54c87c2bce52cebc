/*
 * A list of score changes plus a total and a double balance; each change has value, type, content
 * and time.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetScoreDetailsListResponse {
	public ArrayList<ScoreDetails> rows;
	public int total;
	public double user_money;

	public static class ScoreDetails implements Serializable {
		public double value;
		public String type;
		public String content;
		public long create_date;
	}
}
