/*
 * Supplies a fixed set of drug pairs, each a pricier drug and a cheaper analog, as a list of model
 * objects built from JSON held in the code. getComparsionList hands off to jsonObjectToList, which
 * asks getComparsionJsonObject to parse the embedded string, then walks its "analogs" array and
 * maps each element's eight read fields onto one ComparsionModel. The object holds no fields, so
 * nothing is kept between calls: every call parses the string again and builds a new list. Parsing
 * uses org.json, so broken text or a missing key reaches the caller as a JSONException rather than
 * a partial list.
 */
package ru.weltedex.analogilekarstv.offline.cache

import org.json.JSONArray
import org.json.JSONObject
import ru.weltedex.analogilekarstv.offline.model.Comparsion as ComparsionModel

/**
 * Built-in catalog of drug comparisons (analogs) bundled inside the APK.
 */
object Comparsion {

    /**
     * Returns a new MutableList on each call, so a caller may add, remove or reorder entries
     * without affecting what later calls receive, at the cost of a full reparse each time.
     */
    fun getComparsionList(): MutableList<ComparsionModel> = jsonObjectToList()

    /**
     * Builds the list in the same order as the JSON array, so the first item is always the first
     * "analogs" element. With the embedded data this gives 28 items.
     */
    private fun jsonObjectToList(): MutableList<ComparsionModel> {

        // Starts empty and is filled only inside the loop, so an empty "analogs" array would yield
        // an empty list rather than an error.
        val list: MutableList<ComparsionModel> = mutableListOf()

        // Despite its name, this holds the array under the "analogs" key. getJSONArray throws if
        // that key is absent or its value is not an array.
        val jsonObject: JSONArray = getComparsionJsonObject().getJSONArray("analogs")

        // Each index is read with eight separate getJSONObject(x) lookups that all resolve to the
        // same element.
        for (x in 0 until jsonObject.length()) {
            // getString throws JSONException when the key is missing, so one incomplete element
            // aborts the whole list, and no later elements are added.
            val expensiveImgSrc = jsonObject.getJSONObject(x).getString("expensive_image")
            val expensiveName = jsonObject.getJSONObject(x).getString("expensive_name")
            // getInt reads the JSON number. For the first element this gives 185 here and 20 for
            // analog_cost below.
            val expensiveCost = jsonObject.getJSONObject(x).getInt("expensive_cost")
            // The ids are read as plain Int values. The first element yields expensive id 348553
            // and analog id 611134.
            val expensiveId = jsonObject.getJSONObject(x).getInt("expensive_id")

            // The analog fields use the same four key suffixes as the expensive ones, with the
            // "analog_" prefix instead of "expensive_".
            val analogImgSrc = jsonObject.getJSONObject(x).getString("analog_image")
            val analogName = jsonObject.getJSONObject(x).getString("analog_name")
            val analogCost = jsonObject.getJSONObject(x).getInt("analog_cost")
            // The "expensive_rating" and "analog_rating" keys are present in every element, but no
            // line here reads them, so ratings never reach the model.
            val analogId = jsonObject.getJSONObject(x).getInt("analog_id")

            // Arguments are passed by position, so this order (image, name, cost and id of the
            // expensive drug, then the same four for the analog) must match the ComparsionModel
            // constructor's parameter order. Swapping two same-typed arguments, such as cost and
            // id, would still compile but would store wrong values. Traced for the first element:
            // ("sZ38BUeSaHdbvpog.jpg", "Но-шпа", 185, 348553, "cTH12BeCPiXwuVMR.jpg",
            // "Дротаверин", 20, 611134).
            list.add(ComparsionModel(expensiveImgSrc, expensiveName, expensiveCost, expensiveId
            , analogImgSrc, analogName, analogCost, analogId))
        }

        // The list is returned only after every element has parsed. An exception in any step
        // leaves the caller with no list at all.
        return list
    }

    /**
     * Called once for each jsonObjectToList call, so every getComparsionList call creates a new
     * JSONObject from the same text.
     */
    private fun getComparsionJsonObject(): JSONObject {
        // A single escaped literal holds the whole catalog. Each element needs all eight keys read
        // above, with integer values for the cost and id keys. Adding an entry means adding one
        // more object to the array with the same key set. Costs and ids are whole numbers, so they
        // must stay within Int range for getInt.
        val jsonString = "{\"analogs\": [{\"expensive_image\": \"sZ38BUeSaHdbvpog.jpg\",\"expensive_name\": \"Но-шпа\",\"expensive_cost\": 185,\"expensive_rating\": 5,\"expensive_id\": 348553,\"analog_image\": \"cTH12BeCPiXwuVMR.jpg\",\"analog_name\": \"Дротаверин\",\"analog_cost\": 20,\"analog_rating\": 5,\"analog_id\": 611134}, {\"expensive_image\": \"GM4qevghtn5AfwDB.JPG\",\"expensive_name\": \"Омез\",\"expensive_cost\": 172,\"expensive_rating\": 4,\"expensive_id\": 272689,\"analog_image\": \"MXRNoO90E8k3AbIj.jpg\",\"analog_name\": \"Омепразол\",\"analog_cost\": 30,\"analog_rating\": 4,\"analog_id\": 737913}, {\"expensive_image\": \"u1cXo8O5RqejJydb.jpg\",\"expensive_name\": \"Нурофен\",\"expensive_cost\": 166,\"expensive_rating\": 5,\"expensive_id\": 541918,\"analog_image\": \"3jDHC8VPmgZyxa4I.JPG\",\"analog_name\": \"Ибупрофен\",\"analog_cost\": 19,\"analog_rating\": 5,\"analog_id\": 271861}, {\"expensive_image\": \"oV7RIzvrxKBw6ehl.gif\",\"expensive_name\": \"Вольтарен\",\"expensive_cost\": 274,\"expensive_rating\": 0,\"expensive_id\": 274309,\"analog_image\": \"Bq4DtSNeg9x6vfj3.jpg\",\"analog_name\": \"Диклофенак\",\"analog_cost\": 46,\"analog_rating\": 0,\"analog_id\": 291320}, {\"expensive_image\": \"XMQacgV1xRGPovit.jpg\",\"expensive_name\": \"Бепантен\",\"expensive_cost\": 576,\"expensive_rating\": 0,\"expensive_id\": 887978,\"analog_image\": \"U1q8eOaK9noJ6B4V.jpg\",\"analog_name\": \"Пантенол\",\"analog_cost\": 49,\"analog_rating\": 5,\"analog_id\": 795784}, {\"expensive_image\": \"aFZdwKuYEfIPkL4e.jpg\",\"expensive_name\": \"Аспирин Экспресс\",\"expensive_cost\": 224,\"expensive_rating\": 3,\"expensive_id\": 574366,\"analog_image\": \"CV6PF2f4rcW5UI3t.jpg\",\"analog_name\": \"Ацетилсалициловая кислота\",\"analog_cost\": 20,\"analog_rating\": 5,\"analog_id\": 578288}, {\"expensive_image\": \"dNV2BMn6Rjy9lwrm.jpg\",\"expensive_name\": \"Лазолван\",\"expensive_cost\": 168,\"expensive_rating\": 0,\"expensive_id\": 272734,\"analog_image\": \"KZ0R7rJsByUlaokG.jpg\",\"analog_name\": \"Амброксол\",\"analog_cost\": 27,\"analog_rating\": 5,\"analog_id\": 525525}, {\"expensive_image\": \"ZaFqUTcxo2htkSEm.jpg\",\"expensive_name\": \"Мезим\",\"expensive_cost\": 262,\"expensive_rating\": 1,\"expensive_id\": 796464,\"analog_image\": \"MjUNsd62DvBeo0um.jpg\",\"analog_name\": \"Панкреатин\",\"analog_cost\": 52,\"analog_rating\": 0,\"analog_id\": 888990}, {\"expensive_image\": \"GVBI6NEa3TeHfdmv.gif\",\"expensive_name\": \"Сумамед\",\"expensive_cost\": 465,\"expensive_rating\": 5,\"expensive_id\": 276964,\"analog_image\": \"FEnjxgsPydKiGpBk.jpg\",\"analog_name\": \"Азитромицин\",\"analog_cost\": 125,\"analog_rating\": 0,\"analog_id\": 826918}, {\"expensive_image\": \"gL3feMKoDr5mtlOH.jpg\",\"expensive_name\": \"Троксевазин\",\"expensive_cost\": 394,\"expensive_rating\": 0,\"expensive_id\": 278551,\"analog_image\": \"Mub17BrP5hNgneqA.JPG\",\"analog_name\": \"Троксерутин\",\"analog_cost\": 279,\"analog_rating\": 0,\"analog_id\": 490066}, {\"expensive_image\": \"Kyk6Av7VM1nFWHxo.jpg\",\"expensive_name\": \"Гептрал\",\"expensive_cost\": 1638,\"expensive_rating\": 0,\"expensive_id\": 276289,\"analog_image\": \"5Sd1r2nHwuszbLyc.jpg\",\"analog_name\": \"Гептор\",\"analog_cost\": 903,\"analog_rating\": 3,\"analog_id\": 276936}, {\"expensive_image\": \"9xq7yptS2b5PmguX.jpg\",\"expensive_name\": \"Дифлюкан\",\"expensive_cost\": 904,\"expensive_rating\": 0,\"expensive_id\": 273142,\"analog_image\": \"TwFJQoklndrIBK4z.jpg\",\"analog_name\": \"Флюконазол\",\"analog_cost\": 75,\"analog_rating\": 0,\"analog_id\": 772262}, {\"expensive_image\": \"Wgk70lo15ujhe38c.jpg\",\"expensive_name\": \"Зовиракс\",\"expensive_cost\": 186,\"expensive_rating\": 0,\"expensive_id\": 274064,\"analog_image\": \"ZNUs6KcV0b4mLyPI.jpg\",\"analog_name\": \"Ацикловир\",\"analog_cost\": 34,\"analog_rating\": 0,\"analog_id\": 577048}, {\"expensive_image\": \"WeVz2QYmMPBf8ldR.jpg\",\"expensive_name\": \"Иммунал\",\"expensive_cost\": 333,\"expensive_rating\": 0,\"expensive_id\": 277623,\"analog_image\": \"EOgcYewbCMZH9xpk.jpg\",\"analog_name\": \"Эхинацея\",\"analog_cost\": 187,\"analog_rating\": 3,\"analog_id\": 521062}, {\"expensive_image\": \"lmIU82ABVwRGgxe5.jpg\",\"expensive_name\": \"Ламизил\",\"expensive_cost\": 2148,\"expensive_rating\": 0,\"expensive_id\": 271521,\"analog_image\": \"ACS1Xg3q7aGb5jLr.jpg\",\"analog_name\": \"Тербинафин\",\"analog_cost\": 270,\"analog_rating\": 0,\"analog_id\": 335046}, {\"expensive_image\": \"R9g0KbzrVqFxiATo.JPG\",\"expensive_name\": \"Лиотон 1000\",\"expensive_cost\": 329,\"expensive_rating\": 0,\"expensive_id\": 274655,\"analog_image\": \"ujt7X34DYrmNwAfZ.jpg\",\"analog_name\": \"Гепарин-Акригель 1000\",\"analog_cost\": 241,\"analog_rating\": 0,\"analog_id\": 348707}, {\"expensive_image\": \"Z5TiBabrPVjeX4Rf.jpg\",\"expensive_name\": \"Финлепсин\",\"expensive_cost\": 236,\"expensive_rating\": 5,\"expensive_id\": 274968,\"analog_image\": \"bkPjTpa4isfIyem3.jpg\",\"analog_name\": \"Карбамазепин\",\"analog_cost\": 65,\"analog_rating\": 5,\"analog_id\": 779646}, {\"expensive_image\": \"iKFo6wsbDHE8rAng.gif\",\"expensive_name\": \"Капотен\",\"expensive_cost\": 199,\"expensive_rating\": 0,\"expensive_id\": 277733,\"analog_image\": \"DyzYEpmbuTM3qcVl.jpg\",\"analog_name\": \"Каптоприл\",\"analog_cost\": 20,\"analog_rating\": 0,\"analog_id\": 610984}, {\"expensive_image\": \"iebzmH0oqhtrZ7Wx.gif\",\"expensive_name\": \"Мовалис\",\"expensive_cost\": 625,\"expensive_rating\": 3,\"expensive_id\": 276898,\"analog_image\": \"9mRSV1xe7sYl2Uf8.JPG\",\"analog_name\": \"Мовасин\",\"analog_cost\": 80,\"analog_rating\": 5,\"analog_id\": 478098}, {\"expensive_image\": \"wcBL3YHfQZKARoaq.jpg\",\"expensive_name\": \"Кларитин\",\"expensive_cost\": 217,\"expensive_rating\": 0,\"expensive_id\": 273468,\"analog_image\": \"chyixDjaTYluL3mG.jpg\",\"analog_name\": \"Лоратадин\",\"analog_cost\": 34,\"analog_rating\": 0,\"analog_id\": 608784}, {\"expensive_image\": \"e4fSJmc3G2UBpqlI.jpg\",\"expensive_name\": \"Виагра\",\"expensive_cost\": 663,\"expensive_rating\": 0,\"expensive_id\": 273942,\"analog_image\": \"obv7s2KWlA5Lic0I.jpg\",\"analog_name\": \"Силденафил Вертекс\",\"analog_cost\": 189,\"analog_rating\": 0,\"analog_id\": 796440}, {\"expensive_image\": \"WIhErvjCK6LnlGND.jpg\",\"expensive_name\": \"Бетасерк\",\"expensive_cost\": 465,\"expensive_rating\": 0,\"expensive_id\": 277163,\"analog_image\": \"aQNUTYhbG4qR6Xg9.jpg\",\"analog_name\": \"Бетагистин\",\"analog_cost\": 77,\"analog_rating\": 0,\"analog_id\": 291375}, {\"expensive_image\": \"gkC6VIhKUlnjwTOY.gif\",\"expensive_name\": \"Быструмгель\",\"expensive_cost\": 201,\"expensive_rating\": 0,\"expensive_id\": 277667,\"analog_image\": \"xad6zlpuIrC7hgkD.JPG\",\"analog_name\": \"Кетопрофен\",\"analog_cost\": 67,\"analog_rating\": 0,\"analog_id\": 361535}, {\"expensive_image\": \"SZ1hQVCDE7w4zXMY.gif\",\"expensive_name\": \"Кавинтон\",\"expensive_cost\": 227,\"expensive_rating\": 0,\"expensive_id\": 273988,\"analog_image\": \"HK2uIkCS3DmsNhtL.jpg\",\"analog_name\": \"Винпоцетин\",\"analog_cost\": 67,\"analog_rating\": 0,\"analog_id\": 521536}, {\"expensive_image\": \"wzOkmX2p7e9CfGUA.gif\",\"expensive_name\": \"Клацид\",\"expensive_cost\": 629,\"expensive_rating\": 0,\"expensive_id\": 276763,\"analog_image\": \"piclHKLDCO89zQFV.jpg\",\"analog_name\": \"Кларитромицин\",\"analog_cost\": 183,\"analog_rating\": 0,\"analog_id\": 888111}, {\"expensive_image\": \"PsnWpIF0MYkiSzCe.jpg\",\"expensive_name\": \"Максидекс\",\"expensive_cost\": 272,\"expensive_rating\": 0,\"expensive_id\": 278126,\"analog_image\": \"3pCFOXiPJ1KQw0o6.jpg\",\"analog_name\": \"Дексаметазон\",\"analog_cost\": 59,\"analog_rating\": 0,\"analog_id\": 490770}, {\"expensive_image\": \"rVsOG5KFPWE9uJeD.jpg\",\"expensive_name\": \"Нормодипин\",\"expensive_cost\": 371,\"expensive_rating\": 0,\"expensive_id\": 277252,\"analog_image\": \"pdFOZXkw7ch0EK2x.JPG\",\"analog_name\": \"Алмодипин\",\"analog_cost\": 70,\"analog_rating\": 0,\"analog_id\": 632357}, {\"expensive_image\": \"WSr7qYV6fJEFRKMx.jpg\",\"expensive_name\": \"Отривин\",\"expensive_cost\": 187,\"expensive_rating\": 0,\"expensive_id\": 283995,\"analog_image\": \"LRH3wNjtYgfJWV2C.JPG\",\"analog_name\": \"Ксилен\",\"analog_cost\": 71,\"analog_rating\": 4,\"analog_id\": 505955}]}"

        // The JSONObject constructor parses the text right away and throws JSONException if it is
        // not valid JSON, so an editing mistake in the literal fails on the first call rather than
        // at build time.
        return JSONObject(jsonString)
    }
}
