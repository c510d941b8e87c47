package com.application.vin01.vin01.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.application.vin01.vin01.R
import com.google.gson.JsonParser

/**
 * The GIBDD checks' captcha: its token and image from the service, and the dialog that asks for
 * the digits.
 */
class Captcha(private val context: Context) {

    /**
     * Calls back on the main thread with the token and image, or with nulls when none came.
     */
    fun getGibddCaptcha(callback: (token: String?, image: Bitmap?) -> Unit) {
        val request = Request()
        request.url = "https://service.example/v2/captcha.php"
        // Any failure gives nulls: no reply, missing keys or bad Base64. decodeByteArray can still
        // return a null image next to a non-null token.
        request.sendRequest {
            try {
                // responseBody is null when no reply came, and the !! then sends it to the catch.
                val reply = JsonParser.parseString(it.responseBody!!).asJsonObject
                val bytes = Base64.decode(reply.get("image").asString, Base64.DEFAULT)
                callback(reply.get("token").asString, BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
            } catch (e: Exception) {
                callback(null, null)
            }
        }
    }

    /**
     * Shows the image with a digits field; cancelling it ends the check without a word.
     */
    fun askDigits(image: Bitmap?, onDigits: (String) -> Unit) {
        // No root is given because the dialog attaches the view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.captcha_dialog, null)
        view.findViewById<ImageView>(R.id.imageViewCaptcha).setImageBitmap(image)
        val digits = view.findViewById<EditText>(R.id.editTextCaptcha)
        // context must be an activity's, because a dialog cannot be shown from the application
        // context.
        AlertDialog.Builder(context)
            .setTitle("Введите цифры с картинки")
            .setView(view)
            .setPositiveButton("Отправить") { _, _ -> onDigits(digits.text.toString().trim()) }
            .setNegativeButton("Отмена", null)
            .show()
    }
}
