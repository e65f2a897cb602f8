// Stand-in for the Wear data layer's DataClient: one store for the whole process. A put keeps the
// item and hands a one-event buffer to every added listener on the main thread.
package com.google.android.gms.wearable

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList

class DataClient internal constructor() {

    interface OnDataChangedListener {
        fun onDataChanged(dataEvents: DataEventBuffer)
    }

    class GetFdForAssetResponse(val inputStream: InputStream)

    private val items = HashMap<String, DataItem>()
    private val listeners = CopyOnWriteArrayList<OnDataChangedListener>()

    fun addListener(listener: OnDataChangedListener): Task<Void> {
        listeners.addIfAbsent(listener)
        return Tasks.forResult(null)
    }

    fun removeListener(listener: OnDataChangedListener): Task<Boolean> =
        Tasks.forResult(listeners.remove(listener))

    fun putDataItem(request: PutDataRequest): Task<DataItem> {
        val item = DataItem(Uri.parse("wear://local" + request.path), request.dataMap)
        synchronized(items) { items[request.path] = item }
        val events = DataEventBuffer(listOf(DataEvent(DataEvent.TYPE_CHANGED, item)))
        Handler(Looper.getMainLooper()).post {
            listeners.forEach { it.onDataChanged(events) }
        }
        return Tasks.forResult(item)
    }

    fun getFdForAsset(asset: Asset): Task<GetFdForAssetResponse> =
        Tasks.forResult(GetFdForAssetResponse(ByteArrayInputStream(asset.data)))
}
