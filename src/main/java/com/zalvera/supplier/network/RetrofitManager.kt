package com.zalvera.supplier.network

import com.google.gson.GsonBuilder
import com.zalvera.supplier.BuildConfig
import com.zalvera.supplier.api.ApiService
import com.zalvera.supplier.config.CommonData
import okhttp3.OkHttpClient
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
            if (CommonData.token.isNotEmpty()) request.header("token", CommonData.token)
            chain.proceed(request.build())
        }
        .build()

    private val gson = GsonBuilder()
        .registerTypeAdapter(Float::class.java, FloatTypeAdapter())
        .registerTypeAdapter(Float::class.javaObjectType, FloatTypeAdapter())
        .create()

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
