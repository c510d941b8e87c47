/*
 * Shows and edits a comment saved for the current Vin.value. onViewCreated loads the cars stored
 * for that VIN and builds a CheckCard that shows the stored comment or a placeholder. It then
 * turns the card's button into an edit button. The edit dialog reloads the list, pre-fills the
 * first car's comment, and on save updates the card and writes the text to the database. It writes
 * either as a new Car or through the first existing one.
 */
package com.application.vin01.vin01.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.application.vin01.vin01.R
import com.application.vin01.vin01.Vin
import com.application.vin01.vin01.models.Car
import com.application.vin01.vin01.modules.AppDatabase
import com.application.vin01.vin01.modules.CheckCard
import com.google.android.material.textfield.TextInputEditText

/**
 * A simple [Fragment] subclass.
 * Use the [CommentFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CommentFragment : Fragment() {
    /**
     * Holds the result of the latest getByVin call, and only element 0 is ever read. updateCarList
     * sets it before any read.
     */
    private lateinit var carList: List<Car>

    private fun editDialog() {
        // Reloads the list so the dialog pre-fills the current stored value, for example a comment
        // saved a moment earlier.
        updateCarList()

        // The parent is null because the dialog supplies the container through setView.
        val view = layoutInflater.inflate(R.layout.comment_edit_dialog, null)
        val text = view.findViewById<TextInputEditText>(R.id.editTextComment)

        if (carList.isNotEmpty()) {
            text.setText(carList[0].comment)
        }

        val alertDialog = AlertDialog.Builder(activity)
            .setTitle("Введите комментарий")
            .setPositiveButton("Сохранить") { _, _ ->
                val resultComment = text.text.toString()
                // The card is updated straight from the typed text, without rereading the
                // database.
                card.info.setText(resultComment)

                // With no stored car for this VIN, a new Car with only vin and comment is
                // inserted. Otherwise the first stored car is changed in memory and passed to the
                // same insert call.
                if (carList.isEmpty()) {
                    AppDatabase.getDatabase(requireContext()).baseDao.insert(
                        listOf(
                            Car(
                                vin = Vin.value,
                                comment = resultComment
                            )
                        )
                    )
                } else {
                    carList[0].vin = Vin.value
                    carList[0].comment = resultComment
                    AppDatabase.getDatabase(requireContext()).baseDao.insert(listOf(carList[0]))
                }
            }
            .setNegativeButton("Отмена", null)
            .setView(view)

        alertDialog.create().show()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_comment, container, false)
    }

    /**
     * This is assigned in onViewCreated, and the dialog's save handler writes to it. editDialog is
     * reached only from the card button, so the card already exists by then.
     */
    private lateinit var card: CheckCard

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateCarList()

        // Wraps the included includeComment layout in a CheckCard titled with the comment heading.
        card = CheckCard(requireContext(), view.findViewById(R.id.includeComment), "Комментарий")

        card.info.text = "Здесь вы можете оставить комментарий, который будет виден только Вам"

        // The placeholder stays only when no car is stored or the first car's comment is null.
        if (carList.isNotEmpty() && carList[0].comment != null) {
            card.info.setText(carList[0].comment)
        }

        // The comment comes from local storage, so the card stops its loading state and hides
        // refresh.
        card.stopLoading()
        card.refreshButton.visibility = View.GONE
        card.info.visibility = View.VISIBLE
        card.buttonMore.text = "Редактировать"
        card.buttonMore.visibility = View.VISIBLE
        card.buttonMore.setOnClickListener {
            editDialog()
        }
    }

    /**
     * The query uses Vin.value at call time, so the list follows whichever VIN is current.
     */
    private fun updateCarList() {
        carList = AppDatabase.getDatabase(requireContext()).baseDao.getByVin(Vin.value)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment CommentFragment.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CommentFragment().apply {
                // Stores the two strings under ARG_PARAM1 and ARG_PARAM2 in the fragment's
                // arguments bundle.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
