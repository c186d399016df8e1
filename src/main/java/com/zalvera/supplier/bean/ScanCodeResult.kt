/*
 * Scan outcome: an integer flag, plus an optional Product and an optional Product list.
 */
package com.zalvera.supplier.bean

data class ScanCodeResult(val isSingle:Int,val detail: Product?,val list: List<Product>?)
