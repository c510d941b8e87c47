/*
 * Binds a list of ResultItem rows to RecyclerView items, where the item's type string picks one of
 * four looks: a main heading, a striped header/description row, a striped row that opens its link
 * when tapped, or a damage-map image. Every item uses the same result_item layout, and each
 * binding shows only the views its type needs and hides the rest. Because holders are reused,
 * onBindViewHolder first clears the background and click listener left by an earlier binding.
 * Damage-map images are downloaded into the app cache, and the finished download is shown only if
 * the holder still displays that item.
 */
package com.application.vin01.vin01.adapters

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.io.File

import androidx.recyclerview.widget.RecyclerView

import com.application.vin01.vin01.R
import com.application.vin01.vin01.models.ResultItem
import com.application.vin01.vin01.utils.Request

class ResultItemsAdapter(private val context: Context, private val data: ArrayList<ResultItem>): RecyclerView.Adapter<ResultItemsAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return this.data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The header and damageModel branches never set a background, so this reset stops them
        // from keeping a stripe from a row the holder showed before.
        holder.itemView.setBackgroundColor(Color.TRANSPARENT)
        // Replaces any listener left from a link row, so a reused holder does not open an old URI.
        holder.itemView.setOnClickListener {  }

        when (data[position].type) {
            "header" -> {   // HEADER
                holder.header.visibility = View.GONE
                holder.description.visibility = View.GONE
                holder.imageViewResult.visibility = View.GONE
                holder.mainHead.visibility = View.VISIBLE
                holder.mainHead.text = data[position].header
            }

            "row" -> {   // ROW
                holder.mainHead.visibility = View.GONE
                holder.imageViewResult.visibility = View.GONE

                holder.header.visibility = View.VISIBLE
                holder.description.visibility = View.VISIBLE
                holder.header.text = data[position].header
                holder.description.text = data[position].body
                //set striped rows
                if (position % 2 == 0) {
                    holder.itemView.setBackgroundColor(0xB9D2E9FF.toInt())
                } else {
                    holder.itemView.setBackgroundColor(Color.TRANSPARENT)
                }
            }

            "link" -> {   // LINK
                holder.mainHead.visibility = View.GONE
                holder.imageViewResult.visibility = View.GONE

                holder.header.visibility = View.VISIBLE
                holder.description.visibility = View.VISIBLE
                holder.header.text = data[position].header
                holder.description.text = data[position].body
                //set striped rows
                if (position % 2 == 0) {
                    holder.itemView.setBackgroundColor(0xB9D2E9FF.toInt())
                } else {
                    holder.itemView.setBackgroundColor(Color.TRANSPARENT)
                }

                // The lambda reads data[position] with the position captured at bind time.
                holder.itemView.setOnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // The URI comes from the row's link at click time; if no installed app handles
                    // it, startActivity throws.
                    intent.data = Uri.parse(data[position].link)
                    context.startActivity(intent)
                }
            }

            "damageModel" -> {
                holder.header.visibility = View.GONE
                holder.description.visibility = View.GONE
                holder.mainHead.visibility = View.GONE

                holder.imageViewResult.visibility = View.VISIBLE
                // A damageModel item needs a non-null body, which is used as the image id; a null
                // body throws here.
                val id = data[position].body!!
                // A recycled holder drops the image of the row it showed before, and the tag lets a
                // late download tell whether the holder still shows this row.
                holder.imageViewResult.setImageDrawable(null)
                holder.imageViewResult.tag = id

                // With an empty id there is nothing to fetch, and the image stays cleared.
                if (id.isEmpty()) return

                val cacheDir = context.applicationContext.cacheDir
                val imageFile = File(cacheDir, "$id.png")
                // Only a file whose resolved path stays inside the cache directory is used. For
                // example, an id holding "../" resolves outside it, so the item is left without an
                // image.
                if (!imageFile.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) return

                val request = Request()
                // Uri.encode escapes the id so that it stays a single query-parameter value.
                request.url = "https://carcheck.example/images/s.php?map=${Uri.encode(id)}"
                request.filePath = imageFile.path
                // show the downloaded damage map once the request completes
                request.sendRequest {
                    // post runs the decode and display on the view's UI thread. If the tag no
                    // longer matches, the holder was rebound to another id and the result is
                    // dropped. If decodeFile cannot read the file, it returns null and the image
                    // stays empty.
                    holder.imageViewResult.post {
                        if (holder.imageViewResult.tag == id)
                            holder.imageViewResult.setImageBitmap(BitmapFactory.decodeFile(request.filePath))
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The view is inflated against the parent for layout params but not attached, since
        // RecyclerView attaches it itself.
        val v = LayoutInflater.from(context).inflate(R.layout.result_item, parent, false)
        return ViewHolder(v)
    }

    /**
     * Looks up the four views once per inflated item, so binding only toggles visibility and
     * content.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val header: TextView = itemView.findViewById(R.id.textViewResultItemHeader)
        val description: TextView = itemView.findViewById(R.id.textViewResultItemDescription)
        val mainHead: TextView = itemView.findViewById(R.id.textViewResultItemMainHead)
        val imageViewResult: ImageView = itemView.findViewById(R.id.imageViewResult)
    }

}
