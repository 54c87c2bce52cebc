/*
 * A list of merchant detail records, each with names, phone, address, thumbnail, introduction,
 * service name and content.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetMerchantDetailsResponse {
    public ArrayList<MerchantDetails> data;

    public static class MerchantDetails implements Serializable {
        public String spid;
        public String shopsname;
		/**
		 * 距离
		 */
		public String distance;
		public String address;
        public String thumb;
        public String introduce;
        public String servename;
        public String phone;
        public String content;
    }
}
