/*
 * Supplies fixed sample data from a singleton: one image URL constant, a list of five image URLs
 * and a list of category names. Both lists are private and are exposed through getters that return
 * the stored lists themselves. makeImageList builds a new list by cycling through the five images.
 */
package com.zalvera.supplier.bean

object MockData {

    /**
     * 图片URL
     * */
    const val image ="http://pic44.nipic.com/20140727/18179070_152408117000_2.jpg"

    /**
     * 图片List
     * */
    private val imageList = arrayListOf(
        "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1566726020876&di=5a8e319e21122632cf9e5b338b67b7a2&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201505%2F03%2F20150503152025_FsfNm.thumb.700_0.jpeg",
        "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1566726032427&di=231ccff6479eba71e5050123990104b2&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201807%2F24%2F20180724113154_4nvu5.thumb.700_0.jpeg",
        "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1566726044388&di=f3e4201d75b0bcaaaade902bea97d027&imgtype=0&src=http%3A%2F%2Fimage.biaobaiju.com%2Fuploads%2F20180803%2F21%2F1533304215-XxfHhjWgbl.jpeg",
        "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1566726055750&di=916eb12bd1f8e8ea8a916e62bf604f30&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201301%2F16%2F20130116095533_RXXay.jpeg",
        "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1566726068749&di=1de68e050077b8c1d410c1077d57b17a&imgtype=0&src=http%3A%2F%2Fimg.qqzhi.com%2Fuploads%2F2018-11-28%2F220230237.jpg")

    /**
     * Returns the shared list, so any change a caller makes is seen by every later caller.
     */
    fun getImageList(): ArrayList<String> {
        return imageList
    }

    /**
     * 分类List
     * */
    private val categoryList = arrayListOf(
        "洗发水",
        "护发润发",
        "香皂",
        "牙膏",
        "牙刷",
        "沐浴露",
        "护肤霜",
        "洁厕剂",
        "洗衣液",
        "洗衣粉",
        "洗发水",
        "护发润发",
        "香皂",
        "牙膏",
        "牙刷",
        "沐浴露",
        "护肤霜",
        "洁厕剂",
        "洗衣液",
        "洗衣粉"
    )

    /**
     * The twenty entries are the same ten names listed twice, and the stored list itself is
     * returned.
     */
    fun getCategoryList(): ArrayList<String> {
        return categoryList
    }

    fun makeImageList(size:Int):ArrayList<String>{
        var list=arrayListOf<String>()
        for (i in 0..size){
            // i%5 wraps the index over the five images, so an i of 7 picks the third one; a
            // negative size leaves the loop empty.
            list.add(imageList[i%5])
        }
        return list
    }

}
