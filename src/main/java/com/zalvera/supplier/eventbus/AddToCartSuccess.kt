package com.zalvera.supplier.eventbus

/**
 * 添加商品到购物车成功通知事件
 */
class AddToCartSuccess
