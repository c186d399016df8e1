package com.zalvera.supplier.network.exception

import com.zalvera.supplier.network.RespStatus

/**
 * A reply the server marked as failed; the message is the server's.
 */
class ApiException(cause: Throwable, val status: RespStatus, val code: Int) : RuntimeException(cause.message, cause)
