package app.replay.touch

import android.os.Build
import android.view.MotionEvent
import app.event.EventBase
import app.event.MouseInteractionEvent
import app.event.PointerEvent
import app.event.PointerType
import app.event.TouchPhase

internal object MotionEventMapper {

    // added to the timestamp of a touch end event
    private const val LATER_TIME_OFFSET = 1000L

    // rrweb's incremental snapshot source for mouse interactions
    private const val MOUSE_INTERACTION_SOURCE = 2

    /**
     * Map the motion event to [MouseInteractionEvent]s carrying the
     * [TouchPhase] of the touch
     *
     * @param motionEvent the motion event
     * @param baseTimestamp the current timestamp
     * @param counter the touch counter
     *
     * @return the mapped [MouseInteractionEvent]s, or null for other actions
     */
    @Suppress("CyclomaticComplexMethod")
    fun mapTouchEvents(
        motionEvent: MotionEvent,
        baseTimestamp: Long,
        counter: Long,
    ): ArrayList<MouseInteractionEvent>? {
        // Only ACTION_DOWN and ACTION_UP produce events; moves, cancels and secondary-pointer
        // actions return null rather than an empty list.
        val touchPhase = when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> TouchPhase.TouchStart.value
            MotionEvent.ACTION_UP -> TouchPhase.TouchEnd.value
            else -> return null
        }
        val touchEvents = ArrayList<MouseInteractionEvent>()
        // One event per pointer still down in this event, all sharing the same counter as their
        // id.
        for (i in 0 until motionEvent.pointerCount) {
            motionEvent.getPointerId(i)
            // The element id is read once per pointer, so every pointer in this event gets
            // whatever EventBase reports as the last id at that moment.
            val lastId = EventBase.getLastId()
            // Per-pointer raw coordinates need API 29 (Q); older devices fall back to the first
            // pointer's raw position for every pointer.
            val x = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                motionEvent.getRawX(i).toInt()
            } else {
                motionEvent.rawX.toInt()
            }
            val y = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                motionEvent.getRawY(i).toInt()
            } else {
                motionEvent.rawY.toInt()
            }

            val pointerEvent = PointerEvent(
                lastId,
                touchPhase,
                x,
                y,
                MOUSE_INTERACTION_SOURCE,
                PointerType.TouchPointerType.value,
                null,
            )
            // final event timestamp must be later than the first timestamp
            val newTimestamp = when {
                // A touch end is stamped 1000 ms after the base, e.g. base 5000 gives 6000, so it
                // sorts after a start stamped at the same base.
                touchPhase == TouchPhase.TouchEnd.value -> baseTimestamp + LATER_TIME_OFFSET
                else -> baseTimestamp
            }
            touchEvents += MouseInteractionEvent(
                pointerEvent = pointerEvent,
                timestamp = newTimestamp,
                id = counter,
            )
        }
        return touchEvents
    }
}
