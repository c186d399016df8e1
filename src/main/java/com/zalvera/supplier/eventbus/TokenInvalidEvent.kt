package com.zalvera.supplier.eventbus

/**
 * token失效事件
 */
class TokenInvalidEvent
