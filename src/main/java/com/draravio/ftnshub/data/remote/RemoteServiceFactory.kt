/*
 * Builds and caches three Retrofit clients: a Moshi JSON client and a plain-string client for the
 * app API, and a Moshi client for Instagram. Each getter returns the cached instance or builds one
 * while holding the companion's lock. All three share one Moshi, but each gets its own
 * OkHttpClient with 15-second timeouts and an AuthenticationInterceptor, so a 403 from any of them
 * can trigger logout. Base URLs come from system properties with fallback defaults.
 */
package com.draravio.ftnshub.data.remote

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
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

        /**
         * The Kotlin reflection adapter lets Moshi fill Kotlin data classes and honour default
         * values such as WorkoutDetails.votes.
         */
        private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

        val instance: Retrofit get() {
            return _instance ?: synchronized(this) {
                 makeRetrofitClient().also { _instance = it }
            }
        }

        val instagramInstance: Retrofit get() {
            return _instagramInstance ?: synchronized(this) {
                makeInstagramClient().also { _instagramInstance = it }
            }
        }

        val stringInstance: Retrofit get() {
            return _stringInstance ?: synchronized(this) {
                makeStringClient().also { _stringInstance = it }
            }
        }

        /**
         * The scalars converter hands bodies back as raw strings or primitives instead of parsing
         * JSON.
         */
        private fun makeStringClient(): Retrofit {
            return Retrofit.Builder()
                .baseUrl(System.getProperty("ftnshub.api.url", "https://203.0.113.10/apis/"))
                .client(makeOkHttpClient())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }

        /**
         * Lenient Moshi accepts loosely formed JSON such as unquoted names.
         */
        private fun makeRetrofitClient(): Retrofit {
            return Retrofit.Builder()
                .baseUrl(System.getProperty("ftnshub.api.url", "https://203.0.113.10/apis/"))
                .client(makeOkHttpClient())
                .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }

        /**
         * Unlike the API client, this one parses JSON strictly.
         */
        private fun makeInstagramClient(): Retrofit {
            return Retrofit.Builder()
                .baseUrl(System.getProperty("ftnshub.instagram.url", "https://api.instagram.com/"))
                .client(makeOkHttpClient())
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
        /**
         * A fresh client per Retrofit instance, so the three do not share connection pools.
         */
        private fun makeOkHttpClient(): OkHttpClient {
            return OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(AuthenticationInterceptor())
                .build()
        }
    }
}
