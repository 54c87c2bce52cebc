/*
 * Only a list of home goods, with no total; each item carries name, brief, prices, stock, sales,
 * weight and image.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetHomeGoodsListResponse {
    public ArrayList<HomeGoods> rows;

    public static class HomeGoods implements Serializable{
        public String id;
        public double market_price;
        public int salenum;
        public double shop_price;
        public int inventory;
        public String goods_img;
        public String goodsproperty;
        /**
         * Weight held as a String, as in the collection item.
         */
        public String goods_weight;
        public String goods_brief;
        public String goods_standard;
        public String goods_name;
    }
}
