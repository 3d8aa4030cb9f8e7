/*
 * Network-type codes are held as the digit strings "0" to "2", so callers compare them as strings,
 * not ints.
 */
package com.zalritra.consignee.network;

public class OPNetworkType {//定义网络类型
    public static final String NET_TYPE_NONE = "0";//无网络
    public static final String NET_TYPE_MOBILE = "1";//手机流量
    public static final String NET_TYPE_WIFI = "2";//WIFI网络
}
