/*
 * Four connection-quality labels, from "UNKNOWN" up to "4G", are held as plain strings to be
 * compared by value.
 */
package com.zalritra.consignee.network;

public class OPConnectionClass {//定义连接的类型
    public static final String CONN_CLASS_UN = "UNKNOWN";
    public static final String CONN_CLASS_2G = "2G";//连接质量不好
    public static final String CONN_CLASS_3G = "3G";//3G
    public static final String CONN_CLASS_4G = "4G";//4G或wifi
}
