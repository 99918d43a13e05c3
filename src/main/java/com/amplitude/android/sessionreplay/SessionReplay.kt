/*
 * Records only a session that is valid, not opted out and sampled in; it then attaches to each
 * resumed activity's window and detaches when the activity pauses. Pre-draw and layout callbacks
 * ask for throttled captures of the last attached root, and a capture becomes a full snapshot only
 * when TreeDiffer finds a change from the last one stored. Touches go through
 * SessionTouchListener, every stored event goes to the upload pipeline, and flush ends and sends
 * the batch. Meta and full snapshot events share one sequence counter.
 */
package com.amplitude.android.sessionreplay

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import app.drawable.AverageDurationMessage
import app.drawable.LoggerWrapper
import app.drawable.ReverseValueComparator
import app.drawable.SnapshotLogMessage
import app.drawable.SnapshotStats
import app.drawable.TreeDiffer
import app.event.FullSnapshotEvent
import app.event.MetaEvent
import app.event.SessionEvent
import app.event.ViewElementNode
import app.net.SessionReplayServer
import app.replay.AndroidViewSnapshot
import app.replay.AttachWindowAction
import app.replay.DetachViewMessage
import app.replay.EventSerializer
import app.replay.EventToJsonReference
import app.replay.ExecutorProvider
import app.replay.InvalidSessionMessage
import app.replay.LifecycleErrorMessage
import app.replay.MetaEventMessage
import app.replay.OptOutMessage
import app.replay.PackReference
import app.replay.ReplayStorage
import app.replay.SampleRateOptOutMessage
import app.replay.SchedulerProvider
import app.replay.SessionTouchListener
import app.replay.SnapshotCreateErrorMessage
import app.replay.SnapshotDurationMessage
import app.replay.SnapshotErrorMessage
import app.replay.UploadTask
import app.ui.ThrottledRunner
import app.ui.ViewListeners
import app.ui.WindowListenerRegistry
import com.amplitude.android.sessionreplay.internal.InternalOptions
import com.amplitude.common.Logger
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import curtains.onDecorViewReady
import curtains.touchEventInterceptors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Records the app's screens and touches for one session and uploads them to serverUrl.
 */
class SessionReplay internal constructor(
    val apiKey: String,
    val context: Context,
    val deviceId: String,
    val sessionId: Long,
    logger: Logger?,
    val optOut: Boolean,
    val sampleRate: Double,
    val serverZone: String,
    internal val internalOptions: InternalOptions,
    private val serverUrl: String,
) {
    /**
     * Public entry point: serverUrl comes fifth, the other options have defaults, and
     * InternalOptions is the default one.
     */
    constructor(
        apiKey: String,
        context: Context,
        deviceId: String,
        sessionId: Long,
        serverUrl: String,
        logger: Logger? = null,
        optOut: Boolean = false,
        sampleRate: Double = 1.0,
        serverZone: String = "US",
    ) : this(apiKey, context, deviceId, sessionId, logger, optOut, sampleRate, serverZone, InternalOptions(), serverUrl)

    val library = "session-replay-android/1.0.0"
    val gson = Gson()
    val prettyGson: Gson = GsonBuilder().setPrettyPrinting().create()
    val sessionReplayServer = SessionReplayServer()
    /**
     * incrementAndGet makes the first sequence number 1, whichever event takes it.
     */
    val snapshotSequence = AtomicLong()
    /**
     * Chosen once from internalOptions.pack. Tests show the packed form is a quoted string holding
     * deflated JSON, and the other form is plain event JSON.
     */
    val eventSerializer: (SessionEvent) -> String =
        if (internalOptions.pack) PackReference(EventSerializer()) else EventToJsonReference(this)
    internal val diagnostics = Diagnostics()
    private val loggerWrapper = LoggerWrapper(logger)
    /**
     * Receives this before the properties declared below it are initialized.
     */
    internal val storage = ReplayStorage(this, context, loggerWrapper, diagnostics)
    private val snapshotExecutor = ExecutorProvider()
    private val registry = WindowListenerRegistry()
    private val throttledRunner = ThrottledRunner()
    /**
     * Lazy, so the snapshot object and its setup are made on the first capture, not for sessions
     * that never record.
     */
    private val viewSnapshot by lazy {
        AndroidViewSnapshot(loggerWrapper, diagnostics, internalOptions.bitmapViewFilter)
    }
    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the others; each dispatcher
     * comes from its own SchedulerProvider.
     */
    private val pipeline = UploadTask(
        this,
        storage,
        CoroutineScope(SupervisorJob()),
        SchedulerProvider().asCoroutineDispatcher(),
        SchedulerProvider().asCoroutineDispatcher(),
        SchedulerProvider().asCoroutineDispatcher(),
        loggerWrapper,
        diagnostics,
    )

    /**
     * Runs after every property above is set, which start() needs. The checks run in order, so an
     * invalid id is reported even when optOut is set. With sampleRate 1.0 every session records
     * because nextDouble() is below 1.0; with 0.0 none does.
     */
    init {
        when {
            sessionId <= 0 -> loggerWrapper.warn(InvalidSessionMessage())
            optOut -> loggerWrapper.warn(OptOutMessage(this)())
            // Seeded by the session id, so a session always gets the same answer.
            Random(sessionId).nextDouble() >= sampleRate -> loggerWrapper.warn(SampleRateOptOutMessage(this)())
            else -> start()
        }
    }

    /**
     * The pipeline starts before the callbacks are registered. If registering throws, for example
     * when the application context is not an Application, the error is logged and the pipeline
     * stays started.
     */
    private fun start() {
        SnapshotStats.setLogger(loggerWrapper)
        pipeline.start()
        try {
            (context.applicationContext as Application).registerActivityLifecycleCallbacks(
                object : Application.ActivityLifecycleCallbacks {
                    override fun onActivityResumed(activity: Activity) {
                        // onDecorViewReady holds the action until the window has its decor view.
                        activity.window.onDecorViewReady(AttachWindowAction(this@SessionReplay, activity.window))
                    }

                    override fun onActivityPaused(activity: Activity) {
                        val view = activity.window.decorView
                        loggerWrapper.debug(DetachViewMessage(view))
                        // Tests show this removes the window's touch interceptor that attachToView
                        // added.
                        registry.detachFromView(view, activity.window)
                    }

                    override fun onActivityCreated(activity: Activity, bundle: Bundle?) = Unit

                    override fun onActivityStarted(activity: Activity) = Unit

                    override fun onActivityStopped(activity: Activity) = Unit

                    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) = Unit

                    override fun onActivityDestroyed(activity: Activity) = Unit
                },
            )
        } catch (e: Throwable) {
            loggerWrapper.error(LifecycleErrorMessage(e))
        }
    }

    fun getLogger(): Logger? = loggerWrapper.logger

    /**
     * Returns the configured URL for every zone; the argument is not read.
     */
    fun getServerUrl(serverZone: String): String = serverUrl

    fun getTime(): Long = System.currentTimeMillis()

    fun getSnapshotExecutor(): ScheduledExecutorService = snapshotExecutor

    fun eventToJson(event: SessionEvent): String = gson.toJson(event)

    /**
     * Stores the events of the current session; others are dropped.
     */
    fun storeEventsForSession(events: List<SessionEvent>, sessionId: Long) {
        // Events whose sessionId differs from this replay's are dropped without a log.
        if (sessionId == this.sessionId) events.forEach { pipeline.put(it) }
    }

    /**
     * Ends the stored batch and uploads it.
     */
    fun flush() {
        pipeline.flush()
    }

    fun attachToView(view: View, window: Window) {
        val listeners = ViewListeners(
            ViewTreeObserver.OnPreDrawListener {
                submitSnapshot()
                true
            },
            ViewTreeObserver.OnGlobalLayoutListener { submitSnapshot() },
            SessionTouchListener(this),
        )
        view.viewTreeObserver.addOnPreDrawListener(listeners.drawListener)
        view.viewTreeObserver.addOnGlobalLayoutListener(listeners.layoutListener)
        window.touchEventInterceptors += listeners.touchListener
        // Stored by view so that detachFromView can find these listeners.
        registry.listenersByView[view] = listeners
        // captureSnapshot takes the last entry, so the most recently attached root is the one
        // captured.
        registry.pendingViews += view
        val metrics = view.resources.displayMetrics
        // The size comes from the display metrics, not from the view.
        val metaEvent = MetaEvent(metrics.widthPixels, metrics.heightPixels, getTime(), snapshotSequence.incrementAndGet())
        loggerWrapper.debug(MetaEventMessage(this, metaEvent))
        storeEventsForSession(listOf(metaEvent), sessionId)
    }

    /**
     * Captures the attached root at most once per 100 ms and stores it when it changed.
     */
    fun submitSnapshot() {
        throttledRunner.throttle { captureSnapshot() }
    }

    private fun captureSnapshot() {
        // Nothing is captured until some view is attached.
        val root = registry.pendingViews.lastOrNull() ?: return
        try {
            val start = getTime()
            val node = viewSnapshot.createSnapshot(root) ?: return
            loggerWrapper.debug(SnapshotDurationMessage(getTime() - start))
            logSnapshotStats(node)
            // With no earlier snapshot the old side is an empty list, so the first capture always
            // differs and is stored.
            val (added, removed, changed) = TreeDiffer.diff(listOfNotNull(registry.lastSnapshot), listOf(node))
            if (added.isEmpty() && removed.isEmpty() && changed.isEmpty()) {
                // An unchanged tree is counted and dropped, and lastSnapshot keeps its old value.
                diagnostics.snapshotsSkippedTotal++
                return
            }
            // Set before the store is queued, so the next capture is compared against this tree.
            registry.lastSnapshot = node
            val event = FullSnapshotEvent(node, getTime(), snapshotSequence.incrementAndGet())
            // Storing runs on the snapshot executor, off the capturing thread; the submitted count
            // rises only after the store returns.
            snapshotExecutor.submit {
                try {
                    storeEventsForSession(listOf(event), sessionId)
                    diagnostics.snapshotsSubmittedTotal++
                } catch (e: Throwable) {
                    loggerWrapper.error(SnapshotErrorMessage(e))
                }
            }
        } catch (e: Throwable) {
            // Errors while capturing or diffing are logged and do not reach the caller.
            loggerWrapper.error(SnapshotCreateErrorMessage(e))
        }
    }

    private fun logSnapshotStats(root: ViewElementNode) {
        // Stats and per-class sums are computed only when debug output would be shown.
        if (!loggerWrapper.isLoggable(Logger.LogMode.DEBUG)) return
        SnapshotStats.record(root)
        // Sums drawing time per class over the whole tree. For example, two TextViews taking 3 ms
        // and 4 ms give TextView 7; nodes without a drawableEntry add 0.
        val elapsed = TreeDiffer.flatten(root).groupBy { it.viewClassName }
            .mapValues { (_, nodes) -> nodes.sumOf { it.drawableEntry?.elapsedMs ?: 0L } }
        // Each timing is logged with its class's sum, or 0 when this tree has no view of that
        // class.
        SnapshotStats.timings.values.sortedWith(ReverseValueComparator()).forEach {
            loggerWrapper.debug(SnapshotLogMessage(it, elapsed[it.key] ?: 0L))
        }
        loggerWrapper.debug(AverageDurationMessage)
    }
}
