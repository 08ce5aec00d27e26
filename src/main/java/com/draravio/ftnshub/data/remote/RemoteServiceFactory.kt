package com.draravio.ftnshub.data.remote

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

class RemoteServiceFactory private constructor(){

    companion object {

        @Volatile
        private var _instance: Retrofit? = null
        @Volatile
        private var _instagramInstance: Retrofit? = null
        @Volatile
        private var _stringInstance: Retrofit? = null

        fun getInstance(): Retrofit {
            return _instance ?: synchronized(this) {
                 makeRetrofitClient().also { _instance = it }
            }
        }

        fun getInstagramInstance(): Retrofit {
            return _instagramInstance ?: synchronized(this) {
                makeInstagramClient().also { _instagramInstance = it }
            }
        }

        fun getStringInstance(): Retrofit {
            return _stringInstance ?: synchronized(this) {
                makeStringClient().also { _stringInstance = it }
            }
        }

        private fun makeStringClient(): Retrofit {
            return Retrofit.Builder()
                .baseUrl("http://203.0.113.10/apis/")
                .client(makeOkHttpClient())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }

        private fun makeRetrofitClient(): Retrofit {
            return Retrofit.Builder()
                .baseUrl("http://203.0.113.10/apis/")
                .client(makeOkHttpClient())
                .addConverterFactory(MoshiConverterFactory.create().asLenient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }

        private fun makeInstagramClient(): Retrofit {
            return Retrofit.Builder()
                .baseUrl("https://api.instagram.com/")
                .client(makeOkHttpClient())
                .addConverterFactory(MoshiConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
        private fun makeOkHttpClient(): OkHttpClient {
            val httpClientBuilder = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
            return httpClientBuilder.build()
        }
    }
}
