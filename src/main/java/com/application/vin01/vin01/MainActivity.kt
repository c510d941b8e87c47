/*
 * Reads the VIN and the registration number from the form, trims both, and starts HomeActivity
 * with them as the "vin" and "gos" extras. An empty VIN only sets an error on its field and starts
 * nothing, while an empty registration number is passed on as is.
 */
package com.application.vin01.vin01

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The launcher: takes a VIN and an optional registration number and opens the report.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        buttonCheck.setOnClickListener {
            val vin = editTextVin.text.toString().trim()
            if (vin.isEmpty()) {
                editTextVin.error = "Введите VIN"
                return@setOnClickListener
            }
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("vin", vin)
            intent.putExtra("gos", editTextGos.text.toString().trim())
            startActivity(intent)
        }
    }
}
