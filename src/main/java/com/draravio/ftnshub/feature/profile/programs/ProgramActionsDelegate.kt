/*
 * Declares the per-program actions a list item can trigger: delete, share, on/off toggle and
 * opening details.
 */
package com.draravio.ftnshub.feature.profile.programs

interface ProgramActionsDelegate {
    fun deleteProgram(programId: String?)
    fun shareProgram(programId: String?)
    fun changeProgramState(programId: String?, isOn: Boolean)
    fun openProgramDetails(programInfo: Triple<String, String, String>, programType: String = "")
}
