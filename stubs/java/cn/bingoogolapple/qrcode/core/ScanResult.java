/*
 * Stand-in for BGAQRCode-Android's cn.bingoogolapple.qrcode.core.ScanResult (cn.bingoogolapple:bga-qrcode-zxing 1.3.x),
 * which Maven Central does not serve: the text one decode produced.
 */
package cn.bingoogolapple.qrcode.core;

public class ScanResult {
    public String result;

    public ScanResult(String result) {
        this.result = result;
    }
}
