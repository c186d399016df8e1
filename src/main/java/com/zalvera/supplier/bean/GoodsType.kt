/*
 * A goods type with photos, status flags and a mutable entered quantity, which the image preview
 * can show through PictureEntity.
 */
package com.zalvera.supplier.bean

import com.zalvera.supplier.ui.activity.ImagePreviewActivity

data class GoodsType(
//    图片地址
    val bigPhoto: String,
    val smallPhoto: String,
    val typeId: String,
    val typeName: String,
    val name: String,
    val typeStatus: Int,
    val typeStockStatus: Int,
//    填写的数量
    var inputCount:Int = 0
) : ImagePreviewActivity.PictureEntity {
    /**
     * The preview shows the large photo, captioned with name rather than typeName.
     */
    override fun getImageUrl(): String {
        return bigPhoto
    }

    override fun getImageTitle(): String {
        return name
    }
}
