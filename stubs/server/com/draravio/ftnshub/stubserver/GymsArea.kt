// Backend replacement, gyms: gyms with branches and opening hours, session slots and reservations.
package com.draravio.ftnshub.stubserver

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Branch(val id: Int, val gymId: Int, val name: String, val capacity: Int, val startHour: String, val endHour: String, val sessionMins: Int, val password: String)
class Gym(val id: Int, val name: String, val description: String, val mediaUrl: String) { val created = now(); val branches = mutableListOf<Branch>() }
class Reservation(val id: Int, val userId: Int, val branch: Branch, val sessionTime: String, val date: String) { val created = now() }

class GymsArea(private val b: Backend) {
    val gyms = mutableListOf<Gym>()
    val reservations = mutableListOf<Reservation>()

    init {
        b.db.seed["gyms"].maps().forEach { g ->
            val gym = addGym(g.s("name"), g.s("description"), g.s("media_url"))
            g["branches"].maps().forEach { addBranch(gym, it.s("name"), it.s("capacity").toInt(), it.s("start_hour"), it.s("end_hour"), it.s("session_time_mins").toInt(), it.s("password")) }
        }
        b.route("get_gyms") { req -> b.user(req); ok(if (gyms.isEmpty()) "No gyms found" else "Gyms found", gyms.map(::gymJson)) }
        b.route("get_my_reservations") { req ->
            val u = b.user(req)
            ok("Reservations", reservations.filter { it.userId == u.id }.map { r ->
                val row = mapOf("id" to r.id, "creation_time" to "${r.created}", "user_id" to r.userId, "branch_id" to r.branch.id, "session_time" to r.sessionTime, "date" to r.date)
                mapOf("Branch" to branchJson(r.branch), "BranchReservation" to row, "branch" to branchJson(r.branch), "branchReservation" to row)
            })
        }
        b.route("get_branch_availability") { req ->
            b.user(req)
            val br = branch(req); val time = slot(br, req.need("session_time"))
            mapOf("code" to 200, "message" to "Availability", "reservations_count" to taken(br, time))
        }
        b.route("reserve_branch_slot") { req ->
            val u = b.user(req)
            val br = branch(req)
            if (req.arg("branch_password") != br.password) throw ApiError(400, "Incorrect Branch Password")
            val time = slot(br, req.need("session_time"))
            if (reservations.any { it.userId == u.id && it.branch.gymId == br.gymId && it.date >= today() }) throw ApiError(409, "You already have a reservation at this gym")
            if (taken(br, time) >= br.capacity) throw ApiError(409, "This slot has no empty slots, please choose another slot.")
            reservations += Reservation(b.db.nextId(), u.id, br, time, today())
            ok("Reserved successfully")
        }
        b.route("cancel_reservation") { req ->
            val u = b.user(req); val br = branch(req)
            if (!reservations.removeIf { it.userId == u.id && it.branch == br && it.date >= today() }) throw ApiError(404, "No reservation found")
            ok("Reservation cancelled")
        }
    }

    fun addGym(name: String, description: String, mediaUrl: String) = Gym(b.db.nextId(), name, description, mediaUrl).also { gyms += it }
    fun addBranch(gym: Gym, name: String, capacity: Int, startHour: String, endHour: String, sessionMins: Int, password: String) =
        Branch(b.db.nextId(), gym.id, name, capacity, startHour, endHour, sessionMins, password).also { gym.branches += it }

    private fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    private fun minutes(t: String) = t.trim().split(":").let { it[0].toInt() * 60 + it[1].toInt() }
    private fun branch(req: Request) = gyms.flatMap { it.branches }.firstOrNull { "${it.id}" == req.arg("branch_id") } ?: throw ApiError(404, "Branch not found")
    private fun taken(br: Branch, time: String) = reservations.count { it.branch == br && it.sessionTime == time && it.date == today() }

    /** The slot's start as HH:mm, if it is one the branch's hours and session length give. */
    private fun slot(br: Branch, time: String): String {
        val m = runCatching { minutes(time) }.getOrElse { throw ApiError(400, "Incorrect Time Slot") }
        val start = minutes(br.startHour)
        if (br.sessionMins <= 0 || m < start || (m - start) % br.sessionMins != 0 || m + br.sessionMins > minutes(br.endHour)) throw ApiError(400, "Incorrect Time Slot")
        return "%02d:%02d".format(m / 60, m % 60)
    }

    private fun branchJson(br: Branch) = mapOf("id" to br.id, "gym_id" to br.gymId, "name" to br.name, "capacity" to br.capacity, "start_hour" to br.startHour,
        "end_hour" to br.endHour, "session_time_mins" to br.sessionMins, "password" to br.password)
    private fun gymJson(g: Gym) = mapOf("Gym" to mapOf("id" to g.id, "name" to g.name, "description" to g.description, "media_url" to b.db.link(g.mediaUrl),
        "active" to true, "creation_time" to "${g.created}"), "branches" to g.branches.map(::branchJson))
}
