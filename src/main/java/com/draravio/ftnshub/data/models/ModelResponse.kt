package com.draravio.ftnshub.data.models

/**
 * Either data or errorData may stay null; nothing here ties them to responseStatus.
 */
data class ModelResponse<T : Any?>(
    val responseStatus: ResponseStatus,
    // todo: do not change to val
    var data: T? = null,
    val errorData: Throwable? = null
)
