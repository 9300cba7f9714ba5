/*
 * Stand-in for BGAQRCode-Android's cn.bingoogolapple.qrcode.core.BarcodeType (not served by Maven Central):
 * which formats the reader looks for. ALL = every format zxing reads; CUSTOM = the hints given to setType.
 */
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ALL,
    CUSTOM
}
