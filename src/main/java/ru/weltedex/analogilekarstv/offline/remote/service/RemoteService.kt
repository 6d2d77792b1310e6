/*
 * Reads an offline drug database through a DaoSession and turns its rows into the Card, Drug,
 * Search and Form models. Name suggestions and the stored timestamp go through the generated DAOs,
 * while searches, product cards and brand or active-substance lists are built with raw SQL on
 * daoSession.database. search first resolves the query text to name ids with searchByQuery. It
 * then either groups the matching names by form or, for one chosen form, lists the matches and
 * their analogs. Both paths collect rows into a JSONObject that jsonToSearchModel converts into a
 * Search, and cursors are closed in finally blocks, mostly inside the helper that reads them.
 */
package ru.weltedex.analogilekarstv.offline.remote.service

import android.database.Cursor
import java.util.Collections
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ru.weltedex.analogilekarstv.offline.model.Card
import ru.weltedex.analogilekarstv.offline.model.Content
import ru.weltedex.analogilekarstv.offline.model.Drug
import ru.weltedex.analogilekarstv.offline.model.Form
import ru.weltedex.analogilekarstv.offline.model.Search
import ru.weltedex.analogilekarstv.offline.remote.dao.DaoSession
import ru.weltedex.analogilekarstv.offline.remote.dao.Name
import ru.weltedex.analogilekarstv.offline.remote.dao.NameDao
import ru.weltedex.analogilekarstv.offline.remote.dao.Timestamp
import ru.weltedex.analogilekarstv.offline.remote.dao.TimestampDao

/**
 * Keeps no state between calls: every method takes the DaoSession to read from, so the caller
 * decides which database is used.
 */
object RemoteService {

    // Получаем из базы данных список всех названий лекарств
    fun getSuggestions(daoSession: DaoSession): ArrayList<String> {
        // Rows with a null name are excluded and the rest come back sorted ascending by name, so
        // no further sort is needed.
        val nameList: List<Name> = daoSession.nameDao.queryBuilder().where(NameDao.Properties.Name.isNotNull).orderAsc(NameDao.Properties.Name).list()
        // Only the name strings are copied; if the table holds the same name twice, it appears
        // twice here too.
        val suggestions = ArrayList<String>()
        for (name in nameList) {
            suggestions.add(name.name)
        }
        return suggestions
    }

    // Поиск лекарств или аналогов в базе данных по полученному запросу
    fun search(daoSession: DaoSession, query: String, form_id: Int): Search {
        // Stays an empty Search, and is returned as is, when searchByQuery finds no name ids.
        var search = Search()
        // Each branch fills this object with the keys jsonToSearchModel looks for: byForms and
        // formNames when all forms are wanted, or form, drugs and analogs for one form.
        val jObj = JSONObject()
        // Both ends lose any char at or below a space, so "  аспирин \n" becomes "аспирин".
        val cleared_q = query.lowercase(Locale.getDefault()).trim { it <= ' ' }
        val drugs = searchByQuery(daoSession, cleared_q)
        val names_id: MutableList<Int> = ArrayList()
        if (drugs.isNotEmpty()) {
            //Метод дедубликат
            var i = 0
            val drugsSize = drugs.size
            // Keeps each id once, in the order first seen, e.g. [5, 3, 5] becomes [5, 3].
            while (i < drugsSize) {
                if (!names_id.contains(drugs[i])) {
                    names_id.add(drugs[i])
                }
                i++
            }
            val search_list_ids = names_id.toString()
            // List.toString gives "[5, 3]", and dropping the first and last characters leaves "5,
            // 3", which is pasted into the SQL IN (...) clauses below.
            val names_id_str = search_list_ids.substring(1, search_list_ids.length - 1)
            // A form_id of 0 means no form was chosen, so the results are grouped by every form
            // the names come in; any other value restricts the results to that form and adds
            // analogs.
            if (form_id == 0) {
                // Если не указана форма лекарств производим поиск по всем формам
                val query_forms = "SELECT name_id, name_name as name, MAX(cost) as max_cost, MIN(cost) as min_cost, form_id, act_comp_id FROM drugs LEFT JOIN name USING(name_id) WHERE name_id in ($names_id_str) GROUP BY name_id, name_name, form_id, act_comp_id"
                val forms_cursor = daoSession.database.rawQuery(query_forms, null)
                // forms[i] holds the form id of drugs_array[i], and the grouping below relies on
                // the two lists staying aligned by index.
                val forms: MutableList<Int> = ArrayList()
                val drugs_array = JSONArray()
                try {
                    if (forms_cursor.moveToFirst()) {
                        do {
                            val drug_obj = JSONObject()
                            val name_id =
                                forms_cursor.getInt(forms_cursor.getColumnIndex("name_id"))
                            val name =
                                forms_cursor.getString(forms_cursor.getColumnIndex("name"))
                            val maxCost =
                                forms_cursor.getInt(forms_cursor.getColumnIndex("max_cost"))
                            val minCost =
                                forms_cursor.getInt(forms_cursor.getColumnIndex("min_cost"))
                            val form_id_cursor =
                                forms_cursor.getInt(forms_cursor.getColumnIndex("form_id"))
                            val act_comp_id_cursor =
                                forms_cursor.getInt(forms_cursor.getColumnIndex("act_comp_id"))
                            drug_obj.put("name_id", name_id)
                            drug_obj.put("name", name)
                            drug_obj.put("max_cost", maxCost)
                            drug_obj.put("min_cost", minCost)
                            drug_obj.put("form_id", form_id_cursor)
                            drug_obj.put("act_comp_id", act_comp_id_cursor)
                            // Added in the same iteration as drugs_array.put on the next line, so
                            // both lists keep the same index for this row.
                            forms.add(forms_cursor.getInt(forms_cursor.getColumnIndex("form_id")))
                            drugs_array.put(drug_obj)
                        } while (forms_cursor.moveToNext())
                    }
                } catch (e: JSONException) {
                    // A JSON error ends the row loop, the rows already added are kept, and the
                    // finally still closes the cursor.
                    e.printStackTrace()
                } finally {
                    forms_cursor.close()
                }
                //Дедубликат форм
                val forms_array: MutableList<Int> = ArrayList()
                var j = 0
                val count = forms.size
                while (j < count) {
                    if (!forms_array.contains(forms[j])) {
                        forms_array.add(forms[j])
                    }
                    j++
                }
                // After the duplicates are removed, the form ids are put in ascending order, e.g.
                // forms [7, 2, 7] give [2, 7].
                Collections.sort(forms_array)
                val forms_drugs_jObj = JSONObject()
                val forms_array_size = forms_array.size
                // For each distinct form, every row is scanned and its drug object is copied when
                // the form ids match, so byForms maps "2" to all rows of form 2. The keys are
                // strings because JSONObject keys are strings.
                for (k in 0 until forms_array_size) {
                    val drugs_by_form_array = JSONArray()
                    val forms_array_for_size = forms.size
                    for (m in 0 until forms_array_for_size) {
                        if ((forms_array[k] == forms[m])) {
                            drugs_by_form_array.put(drugs_array[m])
                        }
                    }
                    try {
                        forms_drugs_jObj.put(forms_array[k].toString(), drugs_by_form_array)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                try {
                    jObj.put("byForms", forms_drugs_jObj)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val forms_array_for_name_list_str = forms_array.toString()
                // Strips the brackets in the same way as names_id_str, giving the IN list of form
                // ids whose display names are needed.
                val forms_array_for_name_list = forms_array_for_name_list_str.substring(
                    1,
                    forms_array_for_name_list_str.length - 1
                )
                val query_forms_name =
                    "SELECT * FROM forms WHERE form_id in ($forms_array_for_name_list)"
                val forms_names_cursor = daoSession.database.rawQuery(query_forms_name, null)
                val forms_names_jObj = JSONObject()
                try {
                    if (forms_names_cursor.moveToFirst()) {
                        do {
                            // Maps each form id, as a string, to its form_name. jsonToSearchModel
                            // iterates only these keys, so a form that has drugs but no row in
                            // forms is not shown.
                            forms_names_jObj.put(
                                forms_names_cursor.getInt(forms_names_cursor.getColumnIndex("form_id"))
                                    .toString(),
                                forms_names_cursor.getString(forms_names_cursor.getColumnIndex("form_name"))
                            )
                        } while (forms_names_cursor.moveToNext())
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } finally {
                    forms_names_cursor.close()
                }
                try {
                    jObj.put("formNames", forms_names_jObj)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // jsonToSearchModel takes its by-forms branch because byForms is present.
                search = jsonToSearchModel(jObj)
            } else {
                // Together with the next two lists, holds for row i the name id, active component
                // id and form id that are used to look up the analogs of that row.
                val names_id_array: MutableList<Int> = ArrayList()
                val names_act_id: MutableList<Int> = ArrayList()
                val names_form_id: MutableList<Int> = ArrayList()
                val json_array_analogs = JSONArray()
                // Uses the same aggregate as the all-forms query, restricted to the chosen form;
                // form_id is put into the SQL text directly.
                val query_drugs_pool = "SELECT name_id, name_name as name, MAX(cost) as max_cost, MIN(cost) as min_cost, form_id, act_comp_id FROM drugs LEFT JOIN name USING(name_id) WHERE name_id in ($names_id_str) AND form_id = $form_id GROUP BY name_id, name_name, form_id, act_comp_id"
                val drugs_cursor = daoSession.database.rawQuery(query_drugs_pool, null)
                try {
                    if (drugs_cursor.moveToFirst()) {
                        do {
                            val drug_obj_pool = JSONObject()
                            val name_id_cursor_pool =
                                drugs_cursor.getInt(drugs_cursor.getColumnIndex("name_id"))
                            val name_name_cursor_pool =
                                drugs_cursor.getString(drugs_cursor.getColumnIndex("name"))
                            val max_price_cursor_pool =
                                drugs_cursor.getInt(drugs_cursor.getColumnIndex("max_cost"))
                            val min_price_cursor_pool =
                                drugs_cursor.getInt(drugs_cursor.getColumnIndex("min_cost"))
                            val form_id_cursor_pool =
                                drugs_cursor.getInt(drugs_cursor.getColumnIndex("form_id"))
                            val act_comp_id_cursor_pool =
                                drugs_cursor.getInt(drugs_cursor.getColumnIndex("act_comp_id"))
                            drug_obj_pool.put("name_id", name_id_cursor_pool)
                            drug_obj_pool.put("name", name_name_cursor_pool)
                            drug_obj_pool.put("max_cost", max_price_cursor_pool)
                            drug_obj_pool.put("min_cost", min_price_cursor_pool)
                            drug_obj_pool.put("form_id", form_id_cursor_pool)
                            drug_obj_pool.put("act_comp_id", act_comp_id_cursor_pool)
                            names_act_id.add(drugs_cursor.getInt(drugs_cursor.getColumnIndex("act_comp_id")))
                            names_id_array.add(drugs_cursor.getInt(drugs_cursor.getColumnIndex("name_id")))
                            names_form_id.add(drugs_cursor.getInt(drugs_cursor.getColumnIndex("form_id")))
                            json_array_analogs.put(drug_obj_pool)
                        } while (drugs_cursor.moveToNext())
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } finally {
                    drugs_cursor.close()
                }
                try {
                    // The form is stored once for the whole result, and jsonToSearchModel copies
                    // it into every Drug and every analog.
                    jObj.put("form", form_id)
                    jObj.put("drugs", json_array_analogs)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // The analogs of all matched names are added to one array, so an analog can appear
                // once for each matched name that shares its active component and form.
                val json_array_drugs = JSONArray()
                var a = 0
                val name_id_size = names_id_array.size
                while (a < name_id_size) {
                    val ids_analogs = ArrayList<Int>()
                    // An analog is any other name in drugs with the same active component id and
                    // the same form, e.g. for the row (name 5, act 12, form 3) it finds the names
                    // with act 12 and form 3 other than 5.
                    val query_analogs = "SELECT name_id FROM drugs WHERE name_id <> " + names_id_array[a] + " AND act_comp_id = " + names_act_id[a] + " AND form_id = " + names_form_id[a]
                    val cursor_analogs = daoSession.database.rawQuery(query_analogs, null)
                    try {
                        if (cursor_analogs.moveToFirst()) {
                            do {
                                ids_analogs.add(cursor_analogs.getInt(cursor_analogs.getColumnIndex("name_id")))
                            } while (cursor_analogs.moveToNext())
                        }
                    } finally {
                        cursor_analogs.close()
                    }
                    // дедупликат Ids аналогов
                    val ids_analogs_uniq = ArrayList<Int>()
                    var b = 0
                    val ids_analogs_size = ids_analogs.size
                    while (b < ids_analogs_size) {
                        if (!ids_analogs_uniq.contains(ids_analogs[b])) {
                            ids_analogs_uniq.add(ids_analogs[b])
                        }
                        b++
                    }
                    // With no analog ids the selection query is skipped, and this row adds nothing
                    // to the analogs.
                    if (ids_analogs_uniq.isNotEmpty()) {
                        val names_id_analogs_selection_st = ids_analogs_uniq.toString()
                        val names_id_analog_selection = names_id_analogs_selection_st.substring(
                            1,
                            names_id_analogs_selection_st.length - 1
                        )
                        // Excludes every name the user matched, not only the current one, so a
                        // matched drug is never listed as an analog. The results are sorted by
                        // lowest price ascending, and a min_cost of 0 is mapped to 2147483647 so
                        // those rows come last.
                        val query_drugs_analogs_selection = "SELECT * FROM(SELECT DISTINCT name_name as name, name_id, MAX(cost) as max_cost, MIN(cost) as min_cost FROM drugs LEFT JOIN name USING(name_id) LEFT JOIN act_comp on(drugs.act_comp_id = act_comp.act_comp_id + 10000) WHERE name_id not in ($names_id_str) AND name_id in ($names_id_analog_selection) AND form_id = $form_id GROUP BY name_name, name_id) as cost ORDER BY CASE WHEN cost.min_cost = 0 then 2147483647 else cost.min_cost end, cost.min_cost ASC"
                        val cursor_analogs_selection =
                            daoSession.database.rawQuery(query_drugs_analogs_selection, null)
                        try {
                            if (cursor_analogs_selection.moveToFirst()) {
                                do {
                                    val drug_obj_s = JSONObject()
                                    val id_cursor_s =
                                        cursor_analogs_selection.getInt(
                                            cursor_analogs_selection.getColumnIndex("name_id")
                                        )
                                    val name_cursor_s =
                                        cursor_analogs_selection.getString(
                                            cursor_analogs_selection.getColumnIndex("name")
                                        )
                                    val max_cost_cursor_s =
                                        cursor_analogs_selection.getInt(
                                            cursor_analogs_selection.getColumnIndex("max_cost")
                                        )
                                    val min_cost_cursor_s =
                                        cursor_analogs_selection.getInt(
                                            cursor_analogs_selection.getColumnIndex("min_cost")
                                        )
                                    drug_obj_s.put("name_id", id_cursor_s)
                                    drug_obj_s.put("name", name_cursor_s)
                                    drug_obj_s.put("max_cost", max_cost_cursor_s)
                                    drug_obj_s.put("min_cost", min_cost_cursor_s)
                                    json_array_drugs.put(drug_obj_s)
                                } while (cursor_analogs_selection.moveToNext())
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } finally {
                            cursor_analogs_selection.close()
                        }
                    }
                    a++
                }
                try {
                    // The analogs key is written even when the array is empty, because
                    // jsonToSearchModel reads it without checking in the drugs branch.
                    jObj.put("analogs", json_array_drugs)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                search = jsonToSearchModel(jObj)
            }
        }
        // Returns an empty Search when nothing matched; otherwise it returns what
        // jsonToSearchModel built.
        return search
    }

    /**
     *  Метод ищет товар для перехода из запроса
     */
    fun getProductAfterSearch(daoSession: DaoSession, nameId: Int, formId: Int): Card {
        val productIds: MutableList<Int> = ArrayList()
        val productNames: MutableList<String> = ArrayList()
        val costs: MutableList<Int> = ArrayList()
        val query =
            "SELECT product_id, product, cost  FROM drugs WHERE name_id =$nameId AND form_id =$formId ORDER BY cost ASC"
        val cursor1 = daoSession.database.rawQuery(query, null)
        try {
            if (cursor1.moveToFirst()) {
                do {
                    productIds.add(cursor1.getInt(cursor1.getColumnIndex("product_id")))
                    productNames.add(cursor1.getString(cursor1.getColumnIndex("product")))
                    costs.add(cursor1.getInt(cursor1.getColumnIndex("cost")))
                } while (cursor1.moveToNext())
            }
        } finally {
            cursor1.close()
        }
        if (productIds.isNotEmpty()) {
            // The card opened is that of the cheapest product, taken from the first row of the
            // cost-sorted query.
            val productId = productIds[0]
            val rawQuery =
                "SELECT product_id, name_name as name, name_id, form_id, product, content, cost, act_comp_name as active_name, drugs.act_comp_id as active_id, brand_name, brand_id FROM drugs LEFT JOIN name USING(name_id) LEFT JOIN brands USING(brand_id) LEFT JOIN act_comp on(drugs.act_comp_id = act_comp.act_comp_id + 10000) WHERE product_id = $productId"
            val cursor = daoSession.database.rawQuery(rawQuery, null)
            // getCardByCursor reads the single row for this product_id, closing the cursor once it
            // has a first row.
            return getCardByCursor(cursor)
        }
        // When this name has no product in this form, the result is Card.fakeCardModel, the same
        // fallback that getCardByCursor returns.
        return Card.fakeCardModel
    }

    // Поиск по бренду
    fun getByBrand(daoSession: DaoSession, brandId: Int): List<Drug> {
        // Gives one row per name and form made by this brand, with the price range of its rows.
        // Rows with min_cost 0 sort last, e.g. minimums 0, 90 and 40 come out as 40, 90, 0.
        val query =
            "SELECT * FROM (SELECT DISTINCT name_name as name, name_id, MAX(cost) as max_cost, MIN(cost) as min_cost, form_id FROM drugs LEFT JOIN name USING(name_id)  WHERE brand_id = $brandId  GROUP BY name_name, name_id, form_id) as cost  ORDER BY CASE WHEN cost.min_cost = 0 then 2147483647 else cost.min_cost end, cost.min_cost ASC"
        val cursor = daoSession.database.rawQuery(query, null)
        return getDrugArrayByCursor(cursor)
    }

    // Поиск по активному веществу
    fun getByActive(daoSession: DaoSession, activeId: Int): List<Drug> {
        // Has the same columns and ordering as getByBrand, filtered on the active component id
        // instead of the brand.
        val query =
            "SELECT * FROM (SELECT DISTINCT name_name as name, name_id, MAX(cost) as max_cost, MIN(cost) as min_cost, form_id FROM drugs LEFT JOIN name USING(name_id) LEFT JOIN act_comp USING(act_comp_id) WHERE act_comp_id = $activeId  GROUP BY name_name, name_id, form_id) as cost  ORDER BY CASE WHEN cost.min_cost = 0 then 2147483647 else cost.min_cost end, cost.min_cost ASC"
        val cursor = daoSession.database.rawQuery(query, null)
        return getDrugArrayByCursor(cursor)
    }

    fun setTimestamp(daoSession: DaoSession, timestamp: Long) {
        // The new timestamp replaces any stored before, so getTimestamp finds one row.
        val timestampInsert = Timestamp(timestamp)
        daoSession.timestampDao.deleteAll()
        daoSession.timestampDao.insert(timestampInsert)
    }

    fun getTimestamp(daoSession: DaoSession): Long {
        // unique() expects a single matching row, which setTimestamp keeps by clearing the table
        // before each insert.
        val timestamp =
            daoSession.timestampDao.queryBuilder().where(TimestampDao.Properties.Timestamp.isNotNull)
                .unique()
        return timestamp.timestamp
    }

    /**
     * Метод для парсинга JSON c результатом поиска в Объект требуемого формата
     * @param jObj Объект json для парсинга
     * @return Search
     */
    private fun jsonToSearchModel(jObj: JSONObject): Search {
        // Returned when jObj has neither byForms nor drugs, or when a JSON error occurs, so the
        // caller gets an empty Search instead of an exception.
        val searchInstance = Search()
        if (jObj.has("byForms")) {
            try {
                // getJSONObject throws when formNames is missing, and that case lands in the catch
                // below.
                if (jObj.getJSONObject("formNames") != null) {
                    var form: Form
                    val searchByForms: MutableList<Form> = ArrayList()
                    val formNamesJObj = jObj.getJSONObject("formNames")
                    val iKey = formNamesJObj.keys()
                    // Builds a flat list with a TYPE_FORM header for each form, followed by one
                    // TYPE_DRUG entry for each drug of that form, e.g. form 2 with two drugs gives
                    // header, drug, drug.
                    while (iKey.hasNext()) {
                        val key = iKey.next()
                        val formName = formNamesJObj.getString(key)
                        // key.toInt succeeds because the keys were written from integer form ids
                        // in search.
                        form = Form(Form.TYPE_FORM, "", key.toInt(), formName)
                        searchByForms.add(form)
                        val drugsJsonArray =
                            jObj.getJSONObject("byForms").getJSONArray(key)
                        val drugsJsonSize = drugsJsonArray.length()
                        for (i in 0 until drugsJsonSize) {
                            val drug = drugsJsonArray.getJSONObject(i)
                            form = Form(
                                Form.TYPE_DRUG,
                                drug.getString("name"),
                                drug.getInt("form_id"),
                                formName
                            )
                            searchByForms.add(form)
                        }
                    }
                    // Only the form list is set in this mode; drugs and analogs stay null.
                    return Search(null, null, searchByForms)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else if (jObj.has("drugs")) {
            try {
                val searchDrugs: MutableList<Drug> = ArrayList()
                val searchAnalogs: MutableList<Drug> = ArrayList()
                // Every Drug and every analog gets this one form id, since the analog rows carry
                // no form_id of their own.
                val formId = jObj.getInt("form")
                if (jObj.getJSONArray("drugs").length() > 0) {
                    val drugsJsonArray = jObj.getJSONArray("drugs")
                    val drugJsonArraySize = drugsJsonArray.length()

                    for (i in 0 until drugJsonArraySize) {
                        val drug = drugsJsonArray.getJSONObject(i)
                        searchDrugs.add(
                            Drug(
                                drug.getString("name"),
                                drug.getInt("name_id"),
                                drug.getInt("max_cost"),
                                drug.getInt("min_cost"),
                                formId
                            )
                        )
                    }
                }
                if (jObj.getJSONArray("analogs").length() > 0) {
                    val analogsJsonArray = jObj.getJSONArray("analogs")
                    val analogsJsonArraySize = analogsJsonArray.length()
                    for (i in 0 until analogsJsonArraySize) {
                        val analog = analogsJsonArray.getJSONObject(i)
                        searchAnalogs.add(
                            Drug(
                                analog.getString("name"),
                                analog.getInt("name_id"),
                                analog.getInt("max_cost"),
                                analog.getInt("min_cost"),
                                formId
                            )
                        )
                    }
                }

                // Only drugs and analogs are set in this mode; the form list stays null.
                return Search(searchDrugs, searchAnalogs, null)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return searchInstance
    }

    /**
     * Метод для поиска Id лекарств в БД
     * @param query строка для поиска
     * @return Массив Id лекарств
     */
    private fun searchByQuery(daoSession: DaoSession, query: String): List<Int> {
        val drugs: MutableList<Int> = ArrayList()
        // The query string is bound as a LIKE pattern with no added wildcards, so it must match
        // the whole name, ignoring case only for ASCII letters as SQLite LIKE does by default; any
        // % or _ the user typed still act as wildcards.
        val queryExact = "SELECT DISTINCT name_id FROM drugs LEFT JOIN name USING(name_id) WHERE name_name LIKE ? "
        var cursor = daoSession.database.rawQuery(
            queryExact,
            arrayOf(query)
        )
        // Substring matching is used only when no whole name matches, e.g. "аспирин" finds just
        // that name if it exists, and otherwise every name that contains it.
        if(cursor.count == 0) {
            cursor.close()
            val queryComplex = "SELECT DISTINCT name_id FROM drugs LEFT JOIN name USING(name_id) WHERE name_name LIKE ?"
            cursor = daoSession.database.rawQuery(
                queryComplex,
                arrayOf("%$query%")
            )
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    drugs.add(cursor.getInt(cursor.getColumnIndex("name_id")))
                } while (cursor.moveToNext())
            }
        } finally {
            cursor.close()
        }
        return drugs
    }

    /**
     * Метод преобразует Cursor с карточкой товара в Объект требуемого формата
     * @return Card
     */
    private fun getCardByCursor(cursor: Cursor): Card {
        // Stays fakeCardModel when the cursor has no row or when any column read or content parse
        // fails.
        var card = Card.fakeCardModel
        if (cursor.moveToFirst()) {
            try {
                val productId = cursor.getInt(cursor.getColumnIndex("product_id"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                val nameId = cursor.getInt(cursor.getColumnIndex("name_id"))
                val contentString = cursor.getString(cursor.getColumnIndex("content"))
                // parseContent can throw JSONException, which is caught below like any other read
                // error and leaves the fake card.
                val content = parseContent(contentString)
                val cost = cursor.getInt(cursor.getColumnIndex("cost"))
                val brandId = cursor.getInt(cursor.getColumnIndex("brand_id"))
                val brandName = cursor.getString(cursor.getColumnIndex("brand_name"))
                val activeCompId = cursor.getInt(cursor.getColumnIndex("active_id"))
                val activeCompName = cursor.getString(cursor.getColumnIndex("active_name"))
                card = Card(
                    productId,
                    name,
                    nameId,
                    cursor.getString(cursor.getColumnIndex("product")),
                    content,
                    cost,
                    activeCompName,
                    activeCompId,
                    brandName,
                    brandId,
                    contentString
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                cursor.close()
            }
        }
        return card
    }

    /**
     * Метод парсинга строки с информации о товаре
     * @param contentString строка с информацией о товаре
     * @return Массив объектов требуемог формата
     */
    @Throws(JSONException::class)
    private fun parseContent(contentString: String): List<Content> {
        // A content value that is the text "null" gives an empty list instead of a JSON parse
        // error.
        if (contentString == "null") return emptyList()
        val content: MutableList<Content> = ArrayList()
        val jObj = JSONObject(contentString)
        val iKey = jObj.keys()
        // Each key-value pair of the JSON object becomes one Content, and getString turns values
        // that are not strings into their text form.
        while (iKey.hasNext()) {
            val key = iKey.next()
            val value = jObj.getString(key)
            content.add(Content(key, value))
        }
        return content
    }

    /**
     * метод преобразует Cursor c лекарствами и аналогами в массив с объектами требуемого формата
     */
    private fun getDrugArrayByCursor(cursor: Cursor): List<Drug> {
        val drugs: MutableList<Drug> = ArrayList()
        try {

            // Expects the columns name, name_id, max_cost, min_cost and form_id, which the
            // getByBrand and getByActive queries provide.
            if (cursor.moveToFirst()) {
                do {
                    val drugName = cursor.getString(cursor.getColumnIndex("name"));
                    val nameId = cursor.getInt(cursor.getColumnIndex("name_id"));
                    val maxCost = cursor.getInt(cursor.getColumnIndex("max_cost"));
                    val minCost = cursor.getInt(cursor.getColumnIndex("min_cost"));
                    val formId = cursor.getInt(cursor.getColumnIndex("form_id"));
                    val drug = Drug(drugName, nameId, maxCost, minCost, formId);

                    drugs.add(drug);
                } while (cursor.moveToNext())
            }
        } catch(e: Exception) {
            // On any read error the drugs read so far are returned, and the finally still closes
            // the cursor.
            return drugs;
        } finally {
            cursor.close()
        }
        return drugs
    }
}
