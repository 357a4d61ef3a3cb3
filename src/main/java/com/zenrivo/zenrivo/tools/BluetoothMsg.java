/*
 * Static fields shared across the process; any class can read or overwrite them, and they start as
 * NONE, null, null and false.
 */
package com.zenrivo.zenrivo.tools;

/**
 * Description：蓝牙消息参数
 */
public class BluetoothMsg {
    // 是否是服务器、还是客户端，还是不做连接
    public static enum ServerOrCilent{
        NONE,
        SERVICE,
        CILENT
    };
    public static  ServerOrCilent serviceOrCilent = ServerOrCilent.NONE;
    // 用来记录连接的服务端的蓝牙地址
    public static String BlueToothAddress = null;
    // 上一个连接的服务端的蓝牙地址
    public static String lastblueToothAddress = null;

    public static boolean isOpen = false; //是否打开蓝牙设备
}
