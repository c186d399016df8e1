/*
 * Immutable record pairing the big and small names for one uploaded image.
 */
package com.zalvera.supplier.bean

data class UploadImageResult(
    val bigName: String,
    val smallName: String
)
