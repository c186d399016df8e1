package com.zalvera.supplier.network

import com.google.gson.GsonBuilder
import com.zalvera.supplier.BuildConfig
import com.zalvera.supplier.api.ApiService
import com.zalvera.supplier.config.CommonData
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.internal.connection.RealConnection
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitManager {

    /**
     * Every request carries the login token (if any) in the "token" header, which lets the
     * server answer 201 once it has expired.
     */
    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
            // No header is sent while the token is empty.
            if (CommonData.token.isNotEmpty()) request.header("token", CommonData.token)
            // The token is read per request, so a new login applies to the next call without
            // rebuilding the client.
            chain.proceed(request.build())
        }
        // OkHttp 3.14 hands a pooled connection that has never answered out again unchecked, so a
        // call cancelled while opening it (a disposed request) leaves a closed socket that the next
        // calls would retry forever: such a connection takes no more calls.
        .eventListener(object : EventListener() {
            override fun connectionAcquired(call: Call, connection: Connection) {
                if (connection.socket().isClosed) (connection as RealConnection).noNewExchanges()
            }
        })
        .build()

    /**
     * Registered for both float and Float because Gson looks up adapters by exact type.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(Float::class.java, FloatTypeAdapter())
        .registerTypeAdapter(Float::class.javaObjectType, FloatTypeAdapter())
        .create()

    /**
     * Built on first use, with one Retrofit instance shared by all callers.
     */
    val service: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BuildConfig.DOMAIN_NAME)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
