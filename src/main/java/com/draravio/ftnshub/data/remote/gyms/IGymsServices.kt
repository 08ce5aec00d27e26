/*
 * Contract for the gym reservation calls, implemented by GymsServices. Each method takes the
 * caller's authorization key and returns a Single of the server's response model.
 */
package com.draravio.ftnshub.data.remote.gyms

import com.draravio.ftnshub.data.models.BaseServerResponse
import com.draravio.ftnshub.data.models.GymReservationsResponse
import com.draravio.ftnshub.data.models.GymsAvailableResponse
import com.draravio.ftnshub.data.models.GymsBranchSlotResponse
import io.reactivex.Single

interface IGymsServices {

    fun getAllGyms(authKey: String):Single<GymsAvailableResponse>

    fun getMyReservations(authKey: String):Single<GymReservationsResponse>

    /**
     * slotTime is the session time string, passed to the server as given.
     */
    fun checkBranchSlotAvailable(authKey: String,branchId:Int,slotTime:String):Single<GymsBranchSlotResponse>

    fun reserveSlotAtBranch(authKey: String,branchId:Int,slotTime:String,branchPassword:String):Single<BaseServerResponse>

    fun cancelReservationAtBranch(authKey: String,branchId:Int):Single<BaseServerResponse>
}
