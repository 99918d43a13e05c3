package app.replay

import android.view.MotionEvent
import app.replay.touch.MotionEventMapper
import com.amplitude.android.sessionreplay.SessionReplay
import curtains.OnTouchEventListener

internal class SessionTouchListener(private val replay: SessionReplay) : OnTouchEventListener {

  override fun onTouchEvent(motionEvent: MotionEvent) {
    // Down and up become touch events; moves only trigger a snapshot; other actions are ignored.
    when (motionEvent.actionMasked) {
      MotionEvent.ACTION_DOWN,
      MotionEvent.ACTION_UP,
      -> {
        // Work runs on the snapshot executor after the callback returns, when the framework has
        // recycled the event, so it reads a copy.
        val copy = MotionEvent.obtain(motionEvent)
        replay.getSnapshotExecutor().submit {
          dispatchTouch(copy)
          copy.recycle()
        }
      }
      MotionEvent.ACTION_MOVE -> {
        replay.submitSnapshot()
      }
    }
  }

  private fun dispatchTouch(motionEvent: MotionEvent) {
    val touchEvents =
      MotionEventMapper.mapTouchEvents(
        motionEvent,
        replay.getTime(),
        replay.snapshotSequence.incrementAndGet(),
      )
    if (touchEvents.isNullOrEmpty()) return
    replay.storeEventsForSession(touchEvents, replay.sessionId)
  }
}
