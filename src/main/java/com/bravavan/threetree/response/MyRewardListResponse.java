/*
 * A list of rewards in data with a total; each has id, prize name and a long added time.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class MyRewardListResponse {

    public ArrayList<MyReward> data;
	public  int total;
	public static class MyReward implements Serializable {
        public String prid;
        public String prizename;
        public long addtime;
	}
}
