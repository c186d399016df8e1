/*
 * Shared Intent extra key names so sender and receiver match.
 */
package com.zalvera.supplier.config

/**
 * Intent传递参数 key
 */
object IntentExtraKey {
    const val LIST = "IntentExtraLIST"
    const val INDEX = "IntentExtraIndex"
    const val DATA = "IntentExtraData"
    const val TYPE = "IntentExtraTYPE"
}
