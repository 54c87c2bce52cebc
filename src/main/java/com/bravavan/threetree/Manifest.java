/*
 * Declares the app's custom permission name as a string constant.
 */
package com.bravavan.threetree;

public final class Manifest {
    public static final class permission {
        public static final String threetree = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.bravavan.threetree";
    }
}
