/*
 * Shows emoticon thumbnails in a RecyclerView, decoding each one from an image file in
 * app-internal storage and reporting taps to the EmoKeyClickListener. Callers fill the list with
 * addItem, and set the folder key with setCurrentEmoIdx and the scaling mode with setEmoType
 * before items are bound. Each bound item shows the last file in its arrImage list and keeps the
 * decoded bitmap in its bm field.
 */
package com.caldero.emoticon

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.caldero.R
import com.caldero.info.Emoticon_Info
import com.caldero.storage.FileUtil

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class EmoListAdpater(val mListener : EmoKeyClickListener):RecyclerView.Adapter<EmoListAdpater.EmoHolder>() {
    interface EmoKeyClickListener {
        fun clickEmoIndex(emoIdx : String, emoInfo : Emoticon_Info, fileNm : String)
    }
    private val itemEmoticons : ArrayList<Emoticon_Info> = ArrayList<Emoticon_Info>()
    /**
     * When true, images are decoded at half width and half height.
     */
    private var isDefault = true
    /**
     * Folder key for the current emoticon set; the value "000000" makes each item load from its
     * own emoIdx folder instead. It is also passed unchanged to the click listener.
     */
    private var emoIdxStr = ""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmoHolder {
        val view = LayoutInflater.from(parent.context).
        inflate(R.layout.tab_group_view_emoticons_item, parent, false)
        return EmoHolder(view)
    }

    override fun onBindViewHolder(holder: EmoHolder, position: Int) {

        val items = itemEmoticons.get(position)
        holder.binding(items)

    }

    override fun getItemCount(): Int {
        return itemEmoticons.size
    }

    /**
     * Does not notify the adapter, so the caller must trigger a refresh before new items appear.
     */
    fun addItem(items: Emoticon_Info) {
        itemEmoticons.add(items)
    }

    fun setEmoType(isDefault: Boolean){
        this.isDefault = isDefault
    }

    fun setCurrentEmoIdx(emoIdxStr:String){
        this.emoIdxStr = emoIdxStr
    }
    inner class EmoHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        val itemImg: ImageView = itemView.findViewById(R.id.item)
        fun binding(item: Emoticon_Info) {

            // arrImage must not be empty, since its last entry is read directly.
            val emoticonFileName = item.arrImage.get(item.arrImage.size-1)//마지막 인덱스 파일명을 가져온다.

            // Decoding happens on every bind; a missing or unreadable file yields null, which
            // clears both the ImageView and the item's bm.
            val emoticonBitmap: Bitmap? = getImage(emoticonFileName, itemView.context, item)

            itemImg.setImageBitmap(emoticonBitmap)
            item.bm = emoticonBitmap

            itemImg.setOnClickListener {
                //해당 이모티콘 정보를 가져가기 위해 리스너로 던짐
                mListener.clickEmoIndex(emoIdxStr,item, emoticonFileName)

            }

        }

        private fun getImage(path: String, context: Context, emoInfo : Emoticon_Info): Bitmap? {
            var bitmap:Bitmap? = null

            try {
            val internalFolder: File = if(emoIdxStr == "000000"){
                        FileUtil.getInternalFolder(emoInfo.emoIdx)
                    }else{
                        FileUtil.getInternalFolder(emoIdxStr)
                    }
            val file = File(internalFolder, path)

            val options: BitmapFactory.Options = BitmapFactory.Options()

            // The first pass with inJustDecodeBounds only reads the image size; inSampleSize 2
            // then makes the real decode half size, e.g. a 200x200 file becomes 100x100.
            if(isDefault){
                val inputStream:InputStream = FileInputStream(file)
                options.inJustDecodeBounds = true
                inputStream.use { BitmapFactory.decodeStream(it, null, options) }
                val resolution:Int = options.outWidth/2
                options.inSampleSize = 2
                options.inJustDecodeBounds = false
            }

            bitmap = FileInputStream(file).use { BitmapFactory.decodeStream(it, null, options) }
            } catch (e: java.lang.Exception){
                e.printStackTrace()
            }

            return bitmap
        }
    }

    fun clearData() {
        itemEmoticons.clear()
        // Full refresh, because every item has been removed.
        notifyDataSetChanged()
    }
}
