/*
 * Status block of each API response: success flag, message and error code.
 */
package com.zalvera.supplier.network

data class RespStatus(var success:Int, var message:String, var errorCode:Int)
