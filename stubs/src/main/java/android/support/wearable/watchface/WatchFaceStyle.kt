// Plain stand-in for the Wear OS watch-face style: it only records what the face asks for.
package android.support.wearable.watchface

import android.app.Service

class WatchFaceStyle private constructor(val acceptsTapEvents: Boolean) {

    class Builder(service: Service) {
        private var acceptsTapEvents = false

        fun setAcceptsTapEvents(acceptsTapEvents: Boolean): Builder {
            this.acceptsTapEvents = acceptsTapEvents
            return this
        }

        fun build(): WatchFaceStyle = WatchFaceStyle(acceptsTapEvents)
    }
}
