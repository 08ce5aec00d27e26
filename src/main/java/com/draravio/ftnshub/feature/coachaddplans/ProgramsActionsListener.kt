/*
 * Declares the callbacks a screen implements so that nested week and day lists can report editing,
 * expand or collapse changes, video playback and clicks.
 */
package com.draravio.ftnshub.feature.coachaddplans

import com.draravio.ftnshub.data.models.AddProgramTask

interface ProgramsActionsListener {
    fun editProgram(weekPosition: Int, positionInList: Int, childIndex: Int, addProgramTask: AddProgramTask)
    fun onExpanded(weekPosition: Int, dayName: String)
    fun playVideo(videoId: String)
    fun onClick(weekPosition: Int, position: Int)
}
