/*
 * Enum of the report checks, each with a title and an endpoint. ChecksAdapter.start stores a
 * loader and the shared result sheet on the entry before the request runs, so both lateinit fields
 * must be set before any parse call. Each entry is a single instance, so the latest start
 * overwrites these fields for every screen. requestUrl builds the GET address. Every parse
 * function goes through show: Gson maps the body to a model, and the model's own status decides
 * between an alert and the sheet filled with the model's rows.
 */
package com.application.vin01.vin01

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.application.vin01.vin01.adapters.ResultItemsAdapter
import com.application.vin01.vin01.models.GibddDtpModel
import com.application.vin01.vin01.models.GibddHistoryModel
import com.application.vin01.vin01.models.GibddWantedModel
import com.application.vin01.vin01.models.ResultItem
import com.application.vin01.vin01.models.SudModel
import com.application.vin01.vin01.models.ToModel
import com.application.vin01.vin01.models.ZalogModel
import com.application.vin01.vin01.utils.UIHelper
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * The checks listed on the report screen. ChecksAdapter sets loader and resultDialog when a check
 * starts; the response handlers call the parse functions, which fill the result sheet.
 */
enum class Checks(val title: String, val url: String) {
    GibddHistory("История регистрации в ГИБДД", "https://service.example/v2/gibddHistory.php"),
    GibddDtp("Проверка на участие в ДТП", "https://service.example/v2/gibddDtp.php"),
    GibddWanted("Проверка нахождения в розыске", "https://service.example/v2/gibddWanted.php"),
    To("Пройденные техосмотры", "https://service.example/v2/eaistoApp.php"),
    Zalog("Проверка в реестре залогов", "https://service.example/v2/zalog.php"),
    Sud("Судебные постановления", "https://service.example/v2/sud.php"),
    ReestrTaxi("Проверка в реестре такси", "https://taxi-registry.example/");

    /**
     * Reading either field before ChecksAdapter.start has set it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loader: AlertDialog
    lateinit var resultDialog: BottomSheetDialog

    /**
     * The request address; the captcha pair goes only to the GIBDD checks.
     */
    fun requestUrl(vin: String, token: String, captchaWord: String?, captchaToken: String?): String {
        // addQueryParameter percent-encodes the values, so a VIN or token with spaces or symbols
        // arrives intact; vin "X1" and token "t" add ?vin=X1&token=t to the endpoint path.
        val builder = url.toHttpUrl().newBuilder()
            .addQueryParameter("vin", vin)
            .addQueryParameter("token", token)
        // The test is on captchaToken only, and captchaWord is added as given. ChecksAdapter
        // passes both as null for every check except the three GIBDD ones.
        if (captchaToken != null) {
            builder.addQueryParameter("captchaWord", captchaWord)
                .addQueryParameter("captchaToken", captchaToken)
        }
        return builder.build().toString()
    }

    fun parseGibddHistory(body: String, context: Context) =
        show(body, context, GibddHistoryModel::class.java, { it.status == 200 }) { it.getFullTable() }

    fun parseGibddDtp(body: String, context: Context) =
        show(body, context, GibddDtpModel::class.java, { it.status == 200 }) { it.getFullTable() }

    fun parseGibddWanted(body: String, context: Context) =
        show(body, context, GibddWantedModel::class.java, { it.status == 200 }) { it.getFullTable() }

    /**
     * The inspection reply also maps code 404 to a fixed not-found text. For any other failing
     * code, failure returns null, so show falls back to the reply's own message.
     */
    fun parseTo(body: String, context: Context) =
        show(body, context, ToModel::class.java, { it.code == 200 }, { if (it.code == 404) "Не удалось найти ТО для данного номера" else null }) {
            it.getFullTable()
        }

    /**
     * Any entry other than Sud is read as a ZalogModel reply, which counts as good only when
     * statusCode is 200.
     */
    fun parseEasy(body: String, context: Context) {
        if (this == Sud) {
            show(body, context, SudModel::class.java, { it.Success }) { it.getFullTable() }
        } else {
            show(body, context, ZalogModel::class.java, { it.statusCode == 200 }) { it.getFullTable() }
        }
    }

    /**
     * A reply that does not parse, or whose own status says it failed, shows an alert instead of
     * the sheet.
     */
    private fun <T> show(
        body: String,
        context: Context,
        type: Class<T>,
        isOk: (T) -> Boolean,
        failure: (T) -> String? = { null },
        table: (T) -> ArrayList<ResultItem>
    ) {
        // A reply without its status field leaves it 0, or false for Success, so it fails isOk and
        // shows an alert rather than an empty sheet. A body that is not JSON, such as "<html>",
        // makes fromJson throw, and the parse-error alert is shown.
        val rows = try {
            val model = Gson().fromJson(body, type)
            if (!isOk(model)) {
                // The message is read from the raw JSON under "message" or "Message". If failure
                // gave no text and neither key exists, the generic request-error text is used.
                val reply = JsonParser.parseString(body).asJsonObject
                val message = failure(model) ?: (reply.get("message") ?: reply.get("Message"))?.asString
                UIHelper.alertInfo(context, message ?: "Ошибка выполнения запроса").show()
                return
            }
            table(model)
        } catch (e: Exception) {
            e.printStackTrace()
            UIHelper.alertInfo(context, "Ошибка разбора ответа сервера").show()
            return
        }
        // The sheet's content must contain recyclerViewResult; the !! sits outside the try, so a
        // sheet without that list throws here.
        resultDialog.findViewById<RecyclerView>(R.id.recyclerViewResult)!!.adapter =
            ResultItemsAdapter(context, rows)
        resultDialog.show()
    }
}
