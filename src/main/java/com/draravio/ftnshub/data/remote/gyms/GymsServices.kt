/*
 * Turns gym and branch reservation requests into form-encoded POSTs. GymsServices implements
 * IGymsServices by building a field map from the caller's authorization key and a fixed security
 * key. It then forwards that map to the matching method of the nested GymsEndPoints interface,
 * whose Retrofit proxy is created lazily on first use and then reused. Each method returns the
 * proxy's Single as is.
 */
package com.draravio.ftnshub.data.remote.gyms

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.GymReservationsResponse
import com.draravio.ftnshub.data.models.GymsAvailableResponse
import com.draravio.ftnshub.data.models.GymsBranchSlotResponse
import com.draravio.ftnshub.data.remote.RemoteServiceFactory
import io.reactivex.Single
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

class GymsServices :IGymsServices {

    private val service: GymsEndPoints by lazy {
        RemoteServiceFactory.instance.create(GymsEndPoints::class.java)
    }

    override fun getAllGyms(authKey: String): Single<GymsAvailableResponse> {
        val body = mapOf("authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER"
        )
        return service.getAvailableGyms(body)
    }


    override fun getMyReservations(authKey: String):Single<GymReservationsResponse>{
        val body = mapOf("authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER"
        )
        return service.getMyReservations(body)
    }

    /**
     * branchId is converted with toString because the field map only holds String values, so
     * branch 12 is sent as branch_id=12. slotTime goes under session_time unchanged.
     */
    override fun checkBranchSlotAvailable(authKey: String, branchId: Int, slotTime: String): Single<GymsBranchSlotResponse> {
        val body = mapOf("authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER",
            "branch_id" to branchId.toString(),
            "session_time" to slotTime)
        return service.checkSlotAvailability(body)
    }

    /**
     * Sends the same fields as the availability check plus branch_password. Availability is not
     * checked here, so the caller decides whether to call checkBranchSlotAvailable first.
     */
    override fun reserveSlotAtBranch(authKey: String, branchId: Int, slotTime: String,branchPassword: String): Single<BaseServerResponse> {
        val body = mapOf("authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER",
            "branch_id" to branchId.toString(),
            "session_time" to slotTime,
            "branch_password" to branchPassword)
        return service.reserveSlotAtBranch(body)
    }

    /**
     * Cancels by branch alone, with no session time sent.
     */
    override fun cancelReservationAtBranch(authKey: String,branchId: Int): Single<BaseServerResponse> {
        val body = mapOf("authorization_key" to authKey,
            "security_key" to "SECURITY_KEY_PLACEHOLDER",
            "branch_id" to branchId.toString())
        return service.cancelReservationAtBranch(body)
    }


    /**
     * Retrofit declarations reached only through the lazy service field. Method names differ from
     * their paths, for example checkSlotAvailability posts to get_branch_availability.
     */
    interface GymsEndPoints{

        @FormUrlEncoded
        @POST("get_gyms")
        fun getAvailableGyms(@FieldMap requestBody: Map<String,String>):Single<GymsAvailableResponse>

        @FormUrlEncoded
        @POST("get_my_reservations")
        fun getMyReservations(@FieldMap requestBody: Map<String,String>):Single<GymReservationsResponse>

        @FormUrlEncoded
        @POST("get_branch_availability")
        fun checkSlotAvailability(@FieldMap requestBody: Map<String,String>):Single<GymsBranchSlotResponse>

        @FormUrlEncoded
        @POST("reserve_branch_slot")
        fun reserveSlotAtBranch(@FieldMap requestBody: Map<String,String>):Single<BaseServerResponse>

        @FormUrlEncoded
        @POST("cancel_reservation")
        fun cancelReservationAtBranch(@FieldMap requestBody: Map<String,String>):Single<BaseServerResponse>
    }
}
