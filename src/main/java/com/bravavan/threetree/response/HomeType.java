/*
 * A total and a list of service entries, each with id, name and image strings.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeType {
    public int total;
    public ArrayList<Data> data;

    public static class Data implements Serializable {
        public String svid;
        public String servename;
        public String serveimg;
    }
}
