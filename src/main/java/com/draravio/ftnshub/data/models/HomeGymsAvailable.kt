/*
 * Home view entry carrying an optional list of gyms with their branches.
 */
package com.draravio.ftnshub.data.models

class HomeGymsAvailable(
    val gymsInfoList: List<GymWithBranchesModel>? = null

) : HomeViews()
