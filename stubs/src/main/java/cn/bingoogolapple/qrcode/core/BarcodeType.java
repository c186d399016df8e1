package cn.bingoogolapple.qrcode.core;

/** Stand-in for BGAQRCode-Android's barcode kinds; a scanner is set to one of them. */
public enum BarcodeType {
    /**
     * Only this kind exists here; the library's enum has more.
     */
    ONE_DIMENSION
}
