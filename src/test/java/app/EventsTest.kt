/*
 * Tests both event serializers on one meta event, and the mapping of MotionEvents to touch events.
 * The expected JSON fixes the field order as type, timestamp, data, seqId.
 */
package app

import android.view.MotionEvent
import app.event.EventBase
import app.event.MetaEvent
import app.replay.EventSerializer
import app.replay.EventToJsonReference
import app.replay.touch.MotionEventMapper
import com.amplitude.android.sessionreplay.SessionReplay
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.util.zip.Inflater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    private val event = MetaEvent(3, 4, 5, 6)
    private val json = """{"type":4,"timestamp":5,"data":{"width":3,"height":4},"seqId":6}"""

    @Test
    fun packDeflatesTheEventsJsonWithItsVersion() {
        // The packed value is a JSON string; ISO_8859_1 turns each character back into one byte
        // before inflating.
        val packed = JsonParser.parseString(EventSerializer().pack(event)).asString.toByteArray(Charsets.ISO_8859_1)
        val inflater = Inflater().apply { setInput(packed) }
        // 1000 bytes is plenty for one small event.
        val bytes = ByteArray(1000)
        val inflated = String(bytes, 0, inflater.inflate(bytes))
        // Packing adds "v": "v1" to the event's plain JSON.
        val expected = JsonParser.parseString(json).asJsonObject.apply { addProperty("v", "v1") }
        assertEquals(expected, JsonParser.parseString(inflated))
    }

    @Test
    fun plainJsonOtherwise() {
        // Session id 0 is invalid, so this replay only logs a warning and never starts recording.
        val replay = SessionReplay("key", RuntimeEnvironment.getApplication(), "device", 0, "http://127.0.0.1:1/")
        assertEquals(json, EventToJsonReference(replay)(event))
    }

    @Test
    fun mapsTouchDownAndUpWithRawPositions() {
        // setLocation moves the view-relative position to (1, 2), but the mapped x and y stay at
        // the raw 10 and 20.
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0).apply { setLocation(1f, 2f) }
        val up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 20f, 0)
        // The mapped data id must equal this value, which is read before the mapping.
        val id = EventBase.getLastId()
        assertEquals(
            """[{"type":3,"timestamp":5000,"data":{"id":$id,"type":7,"x":10,"y":20,"source":2,"pointerType":2},"seqId":3}]""",
            Gson().toJson(MotionEventMapper.mapTouchEvents(down, 5000, 3)),
        )
        val end = Gson().toJsonTree(MotionEventMapper.mapTouchEvents(up, 5000, 4)!!.single()).asJsonObject
        // A touch end is stamped 1000 ms after the time passed in, so 5000 becomes 6000.
        assertEquals(6000, end["timestamp"].asLong)
        assertEquals(9, end["data"].asJsonObject["type"].asInt)
        // A cancel maps to null.
        assertNull(MotionEventMapper.mapTouchEvents(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1f, 1f, 0), 0, 1))
    }
}
