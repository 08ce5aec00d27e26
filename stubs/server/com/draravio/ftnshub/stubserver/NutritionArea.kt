// Backend replacement, the nutrition-facts search: finds foods in the seed's food table and answers in the catalogue's raw "OK `+`json {...}" text.
package com.draravio.ftnshub.stubserver


class NutritionArea(private val b: Backend) {
    init {
        b.route("/nutrition/openCatalogFindFoods.do") { req ->
            val q = key(req.arg("beanInputString") ?: "")
            val found = if (q.isEmpty()) emptyList() else b.db.seed["foods"].maps().filter { key(it.s("name")).contains(q) }
            val entries = found.map { f ->
                val grams = f.s("grams").toDoubleOrNull() ?: 100.0
                val details = (f["per100g"] as? Map<*, *>).orEmpty().map { (name, per100) ->
                    val v = (per100 as? Number ?: 0).toDouble() * grams / 100
                    mapOf("nutrDesc" to "$name", "nutrValue" to "%.1f".format(java.util.Locale.US, v).removeSuffix(".0") + (if (name == "Calories") " kcal" else " g"))
                }
                mapOf("descForUi" to f.s("name"), "desc" to f.s("name"), "serving" to f.s("serving"), "openCatalogUrl" to "",
                    "dfSrv" to mapOf("gmWgt" to grams, "desc" to f.s("serving")), "details" to details.takeIf { req.arg("detailsExpected") == "true" }.orEmpty())
            }
            "OK `+`json " + Backend.toJson(mapOf("entries" to entries))
        }
    }

    private fun key(s: String) = s.lowercase().filter { it.isLetterOrDigit() }
}
