/*
 * Binds ResultItemSimple rows into gibdd_base_item views. Each view holds a heading, a key/value
 * row and an image, and onBindViewHolder shows only the part that matches the item's type. For
 * "dm" rows the value is the map parameter: Request downloads the image into a cache file named
 * after it, and the file is decoded on the main thread when the download finishes.
 */
package com.application.vin01.vin01.adapters

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.io.File

import androidx.recyclerview.widget.RecyclerView

import com.application.vin01.vin01.R
import com.application.vin01.vin01.models.ResultItemSimple
import com.application.vin01.vin01.utils.Request

/**
 * Rows of a check card by type: "head" (bold title), "dm" (damage map image), "link" (opens link)
 * and anything else as a key/value row.
 */
class GibddBaseAdapter(private val context: Context, private val data: ArrayList<ResultItemSimple>) :
    RecyclerView.Adapter<GibddBaseAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        // Holders are recycled, so every view and the click listener are reset first.
        holder.head.visibility = View.GONE
        holder.row.visibility = View.GONE
        holder.image.visibility = View.GONE
        holder.image.setImageDrawable(null)
        holder.itemView.setOnClickListener { }

        when (item.type) {
            "head" -> {
                holder.head.visibility = View.VISIBLE
                holder.head.text = item.key
            }

            "dm" -> {
                holder.image.visibility = View.VISIBLE
                // The value is both the query parameter and the file name, so points "12" is saved
                // as 12.png in the cache directory. A null or empty value leaves the image visible
                // but blank.
                val points = item.value
                // A late download paints only the row that the holder still shows.
                holder.image.tag = points
                if (points.isNullOrEmpty()) return

                val cacheDir = context.applicationContext.cacheDir
                val imageFile = File(cacheDir, "$points.png")
                // The file must stay inside the cache directory, whatever the points hold.
                if (!imageFile.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) return

                // Uri.encode escapes the points for the query string. Request writes filePath only
                // on a successful reply and runs the callback on the main thread.
                val request = Request()
                request.url = "https://carcheck.example/images/s.php?map=${Uri.encode(points)}"
                request.filePath = imageFile.path
                request.sendRequest {
                    // If no file was written and none exists from before, decodeFile returns null
                    // and the image stays empty.
                    if (holder.image.tag == points) holder.image.setImageBitmap(BitmapFactory.decodeFile(request.filePath))
                }
            }

            "link" -> {
                bindRow(holder, item)
                holder.itemView.setOnClickListener {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.link)))
                }
            }

            else -> bindRow(holder, item)
        }
    }

    /**
     * Used for "link" and for every unknown type, so a new type string falls back to a plain
     * key/value row.
     */
    private fun bindRow(holder: ViewHolder, item: ResultItemSimple) {
        holder.row.visibility = View.VISIBLE
        holder.key.text = item.key
        holder.value.text = item.value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.gibdd_base_item, parent, false)
        return ViewHolder(v)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val head: TextView = itemView.findViewById(R.id.textViewBaseHead)
        val row: LinearLayout = itemView.findViewById(R.id.layoutBaseRow)
        val key: TextView = itemView.findViewById(R.id.textViewBaseKey)
        val value: TextView = itemView.findViewById(R.id.textViewBaseValue)
        val image: ImageView = itemView.findViewById(R.id.imageViewBase)
    }
}
