package com.draravio.ftnshub.data.models

/**
 * The constructor is private, so the four shared instances below are the only values. Equality
 * compares status.
 */
data class ResponseStatus private constructor(val status: Status) {
    companion object {
        @JvmStatic
        val Loading = ResponseStatus(Status.RUNNING)
        @JvmStatic
        val Success = ResponseStatus(Status.SUCCESS)
        @JvmStatic
        val Error = ResponseStatus(Status.FAILED)
        @JvmStatic
        val Completed = ResponseStatus(Status.COMPLETED)
    }
}
