package app.net

/**
 * Stops the pipeline when the JVM shuts down: both loops end with their channels.
 */
class ShutdownHook(private val pipeline: UploadPipeline) : Thread() {
    /**
     * Marks the pipeline closed before closing both channels.
     */
    override fun run() {
        pipeline.closed = true
        pipeline.eventChannel.close()
        pipeline.uploadChannel.close()
    }
}
