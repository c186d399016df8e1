/*
 * Carries picture fields, integer sort and type values, and a mutable product list; serializing it
 * also requires each Product to be serializable.
 */
package com.zalvera.supplier.bean

import java.io.Serializable

data class Banner(
    val photoContent: String,
    val rollPictureId: String,
    val rollPictureName: String,
    val rollPicturePhoto: String,
    val rollPicturePhotoDetail: String,
    val rollPictureSort: Int,
    val rollPictureType: Int,
    val type: Int,
    val list: ArrayList<Product>
):Serializable
