/*
 * Four progress states; the enum carries no values or transitions of its own.
 */
package com.draravio.ftnshub.data.models

enum class Status { RUNNING, SUCCESS, FAILED, COMPLETED }
