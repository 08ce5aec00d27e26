/*
 * Wraps a Status value in four shared instances, one each for running, success, failed and
 * completed.
 */
package com.draravio.ftnshub.data.models

/**
 * The private constructor means callers can only use these instances, and as a data class two
 * instances with the same status are equal.
 */
data class ResponseStatus private constructor(val status: Status) {
    companion object {
        @JvmStatic
        val loading = ResponseStatus(Status.RUNNING)
        @JvmStatic
        val success = ResponseStatus(Status.SUCCESS)
        @JvmStatic
        val error = ResponseStatus(Status.FAILED)
        @JvmStatic
        val Completed = ResponseStatus(Status.COMPLETED)
    }
}
