/*
 * Declares the app's HTTP endpoints as a Retrofit service. Each method maps to one relative path,
 * and Retrofit's generated proxy turns a call into a request whose result comes back as an RxJava
 * Observable of BaseResponse wrapping the typed payload. Nothing is sent until that Observable is
 * subscribed. Requests use four encodings: GET query strings, POST bodies built from a Map by the
 * configured converter, form-encoded fields, and one multipart image upload. Several methods take
 * their user, area or page size by default from CommonData and REQUEST_PAGE_SIZE.
 */
package com.zalvera.supplier.api

import com.zalvera.supplier.bean.AboutUsBean
import com.zalvera.supplier.bean.Banner
import com.zalvera.supplier.bean.Brand
import com.zalvera.supplier.bean.CartGoods
import com.zalvera.supplier.bean.DeliveryInfo
import com.zalvera.supplier.bean.GoodsClassify
import com.zalvera.supplier.bean.GoodsName
import com.zalvera.supplier.bean.GoodsType
import com.zalvera.supplier.bean.LoginResult
import com.zalvera.supplier.bean.Order
import com.zalvera.supplier.bean.PageData
import com.zalvera.supplier.bean.Product
import com.zalvera.supplier.bean.RecommendBrand
import com.zalvera.supplier.bean.ScanCodeResult
import com.zalvera.supplier.bean.StoreBean
import com.zalvera.supplier.bean.UploadImageResult
import com.zalvera.supplier.bean.UserBean
import com.zalvera.supplier.bean.Warehouse
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.config.REQUEST_PAGE_SIZE
import com.zalvera.supplier.network.BaseResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Kotlin fills in the default arguments at the call site on each call, so CommonData.customerId or
 * areaId is read at that moment and whatever it holds is sent; Java callers must pass every
 * argument. A null firstClassify or secondClassify in brandList leaves that query parameter out.
 * warehouseInfo and orderDetail are POSTs that carry their only data in the query string.
 * deleteCartGoods expects several ids joined by commas in one string. The paged lists take a page
 * number, and their pageSize defaults to REQUEST_PAGE_SIZE.
 */
interface ApiService {


    /** 获得验证码
     * @param
     * phone:手机号
     * */
    @GET("commonApi/sendMessage")
    fun getSmsCode(@Query(value = "phone") mobile: String): Observable<BaseResponse<String>>

    /** 获得协议
     * @param
     * type:协议类型
     * */
    @GET("commonApi/getAgreeMent")
    fun getUserAgreement(@Query(value = "type") type: String): Observable<BaseResponse<String>>


    /**获得所有一级分类
     * */
    @GET("commonApi/getFisrtClassifyList")
    fun productFirstClassify(): Observable<BaseResponse<ArrayList<GoodsClassify>>>


    /** 获得二级分类
     * @param
     * firstClassifyId:一级分类ID
     * */
    @GET("commonApi/getSecondClassifyList")
    fun productSecondaryClassify(@Query(value = "firstClassifyId") firstClassifyId: String): Observable<BaseResponse<ArrayList<GoodsClassify>>>

    /** 获得三级分类
     * @param
     * goodsId:二级级分类id
     * */
    @GET("commonApi/listGoodsType")
    fun goodsTypeList(@Query(value = "goodsId") goodsId: String): Observable<BaseResponse<ArrayList<GoodsType>>>

    /** 获得品牌列表
     * @param
     * firstClassify:一级分类
     * secondClassify二级分类
     * */
    @GET("commonApi/listBrandByClassify")
    fun brandList(@Query(value = "firstClassify") firstClassify: String?, @Query(value = "secondClassify") secondClassify: String?): Observable<BaseResponse<ArrayList<Brand>>>

    /** 获得热搜关键字
     * @param
     * searchName传空就是热搜,不为空 就是搜索框中带的
     * */
    @GET("commonApi/relevantName")
    fun keywordList(@Query(value = "searchName") keyword: String): Observable<BaseResponse<ArrayList<GoodsName>>>

    /** 商品列表筛选查询
     * @param
     * firstClassify:一级分类 String
     * secondClassify:二级分类    String
     * brandId:品牌        String
     * goodsName:员工搜索的名字 搜索带的字符串   String
     * isPromotion：促销商品      String
     * price：金额排序      String
     * limitQuantity：起订量排序      String
     * stockQuantity：库存量排序      String
     * page：页码     String
     * pageSize：页数量     String
     * customerId：客户id    String*/
    @POST("commonApi/listGoodsByConditions")
    fun searchProduct(@Body params: Map<String, String>): Observable<BaseResponse<PageData<Product>>>


    /** 获得用户信息
     * @param
     * customerId:id
     * */
    @GET("commonApi/getCustomerInfo")
    fun userInfo(@Query(value = "customerId") customerId: String): Observable<BaseResponse<UserBean>>


    /** 获取门店信息
     * @param
     * customerId:客户Id
     * */
    @GET("commonApi/customerDetail")
    fun storeInfo(@Query(value = "customerId") customerId: String): Observable<BaseResponse<StoreBean>>


    /** 我的配送信息
     * @param
     * areaId:用户所属区域Id
     * */
    @GET("commonApi/getDeliveryDetail")
    fun deliveryInfo(@Query(value = "areaId") areaId: String = CommonData.areaId): Observable<BaseResponse<DeliveryInfo>>


    /** 查询商品详情
     * @param
     * goodsId:商品id
     * userId:用户id
     * */
    @GET("commonApi/getGoodsDetail")
    fun productDetail(@Query(value = "goodsId") goodsId: String, @Query(value = "userId") userId: String): Observable<BaseResponse<Product>>


    /** 用token验证登录
     * @param
     * token:凭证
     * */
    @GET("commonApi/validateToken")
    fun validateToken(@Query(value = "token") token: String, @Query(value = "device") device: String): Observable<BaseResponse<String>>


    /** 修改头像
     * @param
     * customerId:用户id
     * customerImage:头像url
     *
     * */
    @POST("commonApi/updateCustomerImage")
    fun updateAvatar(@Body params: Map<String, String>): Observable<BaseResponse<String>>


    /** 平台信息
     *
     * */
    @GET("commonApi/getInformation")
    fun platformInfo(): Observable<BaseResponse<AboutUsBean>>


    /** 登录
     *
     * */
    @POST("commonApi/login")
    fun login(@Body params: Map<String, String>): Observable<BaseResponse<LoginResult>>


    /** 提交意见反馈
     *
     * */
    @FormUrlEncoded
    @POST("app/feedback/saveFeedback")
    fun commitFeedback(@Field("userId") userId: String, @Field("feedbackContent") content: String, @Field("feedbackPhone") phone: String): Observable<BaseResponse<String>>


    /** 购物车列表
     *@param
     * userId
     */
    @FormUrlEncoded
    @POST("app/order/getOrderCarList")
    fun cartGoodsList(@Field("userId") userId: String): Observable<BaseResponse<ArrayList<CartGoods>>>


    /** 购物车商品详情
     *@param
     * carId
     */
    @FormUrlEncoded
    @POST("app/order/getOrderCarInfo")
    fun cartGoodsDetail(@Field("carId") carId: String): Observable<BaseResponse<CartGoods>>

    /** 购物车删除商品
     *  @param
     * orderCarGoodsIds 多个商品id 以逗号分隔
     */
    @FormUrlEncoded
    @POST("app/order/deleteOrderCarGoods")
    fun deleteCartGoods(@Field("orderCarGoodsIds") goodsIds: String): Observable<BaseResponse<String>>

    /** 购物车更新商品
     *  @param
     * orderCarGoods 数组   orderId 购物车ID，必填    goodsNum 商品购买数量，必填      goodsId 商品ID          userId 用户id，必填
     */

    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("app/order/updateOrderCar")
    fun updateCartGoods(@FieldMap params: HashMap<String, String>): Observable<BaseResponse<String>>

    /** 购物车添加商品
     *  @param
     * orderCarGoods 数组   orderId 购物车ID，必填    goodsNum 商品购买数量，必填      goodsId 商品ID          userId 用户id，必填
     */


    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("app/order/addOrderCar")
    fun addToCart(@FieldMap params: HashMap<String, String>): Observable<BaseResponse<String>>


    /** 主页热销商品列表
     *
     */
    @FormUrlEncoded
    @POST("app/operate/selectOperateGoodsList")
    fun homeRecommendGoods(@Field("page") pageId: Int, @Field("pageSize") pageSize: Int = REQUEST_PAGE_SIZE, @Field("userId") userId: String = CommonData.customerId): Observable<BaseResponse<ArrayList<Product>>>


    /** 首页轮播图商品
     *  @param
     * rollPictureId :运营管理中配置的Id，必填
     * page  页码
     * pageSize 每页多少条，默认20条，可不填
     */
    @FormUrlEncoded
    @POST("app/operate/getBannerGoodsList")
    fun getBannerGoodsList(@Field("rollPictureId") rollPictureId: String, @Field("page") pageId: Int, @Field("pageSize") pageSize: Int = REQUEST_PAGE_SIZE, @Field("userId") userId: String = CommonData.customerId): Observable<BaseResponse<java.util.ArrayList<Product>>>


    /** 首页轮播图列表
     *  @param
     * type1 :首页轮播图的type 必填
     * type2 :首页配送区域的type 必填
     */
    @FormUrlEncoded
    @POST("app/operate/operateBannerList")
    fun homeBannerList(@Field("type") type: Int): Observable<BaseResponse<ArrayList<Banner>>>


    /**
     * 查询配送信息
     * areaId:区域id
     * */
    @POST("app/order/getDeliveryInfo")
    fun warehouseInfo(@Query(value = "areaId") areaId: String): Observable<BaseResponse<Warehouse>>


    /**
     * 提交订单
     * */
    @FormUrlEncoded
    @POST("app/order/addOrderInfo")
    fun commitOrder(@Field("postWay") postWay: Int,
                    @Field("money") money: Double,
                    @Field("deliveryTimeId") deliveryTimeId: String,
                    @Field("postTime") postTime: String,
                    @Field("remark") remark: String,
                    @Field("address") address: String,
                    @Field("consigneeName") consigneeName: String,
                    @Field("consigneeMobile") consigneeMobile: String,
                    @Field("userId") userId: String = CommonData.customerId): Observable<BaseResponse<String>>


    /** 取消订单
     *  @param
     * orderId :订单id，必填
     * userId  用户id ,必填
     */
    @FormUrlEncoded
    @POST("app/order/cancelOrder")
    fun cancelOrder(@Field("orderId") orderId: String, @Field("userId") userId: String = CommonData.customerId): Observable<BaseResponse<String>>


    /**
     * 查询订单列表
     * orderStatus：订单状态
     * page：当前页数
     * pageSize 每页多少条  默认20条，可不填
     * */
    @FormUrlEncoded
    @POST("app/order/getOrderInfoList")
    fun orderList(@Field("orderStatus") orderStatus: Int, @Field("page") pageId: Int, @Field("pageSize") pageSize: Int = REQUEST_PAGE_SIZE, @Field("userId") userId: String = CommonData.customerId): Observable<BaseResponse<java.util.ArrayList<Order>>>


    /**
     * 查询订单详情
     * orderId：订单id
     * */
    @POST("app/order/getOrderInfo")
    fun orderDetail(@Query(value = "orderId") orderId: String): Observable<BaseResponse<Order>>

    /**
     * 首页推荐品牌
     *
     * */
    @POST("app/operate/selectOperateBrandList")
    fun homeRecommendBrand(): Observable<BaseResponse<ArrayList<RecommendBrand>>>

    /**
     *  通过条形码查询商品
     *
     * */
    @GET("commonApi/searchGoodsByCode")
    fun searchGoodsByBarCode(@Query(value = "code") code:String):Observable<BaseResponse<ScanCodeResult>>



    // 上传图片
    @Multipart
    @POST("commonPhoto/upload")
    fun uploadImage(@Part image: MultipartBody.Part): Observable<BaseResponse<UploadImageResult>>


}
