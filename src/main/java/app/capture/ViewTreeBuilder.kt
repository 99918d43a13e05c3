/*
 * Walks a view hierarchy with an explicit stack and builds a matching tree of element nodes. Views
 * that are not visible or not laid out are skipped, along with their whole subtrees. For each kept
 * view it registers a detach listener once, fetches or creates cached identity info and creates a
 * node. It then records padding and reuses or replaces a cached snapshot, timing that work on the
 * node. Each child is pushed with its parent's node so that, once popped, its own node is inserted
 * under that parent; blocked views get a node, but their children are never visited.
 */
package app.capture

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children
import app.drawable.LoggerWrapper
import app.drawable.ViewSnapshot
import app.event.ViewElementNode
import app.geometry.CornerRadii
import app.util.createNode
import app.util.hasTagContaining
import app.util2.NullableInts
import app.view.DetachCleanupListener
import app.view.ViewCaches
import app.view.ViewInfo
import com.amplitude.android.sessionreplay.filter.ViewFilter
import java.util.Stack

class ViewTreeBuilder(
    private val filter: ViewFilter?,
    private val logger: LoggerWrapper
) {
    // Reused location buffer passed to createNode
    private val location = IntArray(2)

    /**
     * Returns the root view's node, or null when the root itself is skipped; each loop pass pops
     * and handles exactly one view until the stack drains.
     */
    fun buildTree(root: View): ViewElementNode? {
        val stack = Stack<Pair<View, ViewElementNode?>>()
        // The root has no parent node, so its node is never inserted anywhere.
        stack.push(root to null)

        var rootNode: ViewElementNode? = null

        while (!stack.isEmpty()) {
            val entry = stack.pop()
            val item = entry.first
            val parentNode = entry.second

            // Start of the per-view timing that is later stored on the node as elapsedMs.
            val start = System.currentTimeMillis()

            var elementNode: ViewElementNode? = null
            // An invisible or not-laid-out view yields no node, and because of that its children
            // are never pushed.
            if (item.visibility != View.VISIBLE) {
                logger.debug(NotVisibleMessage(item))
            } else if (!item.isLaidOut) {
                logger.debug(NotLaidOutMessage(item))
            } else {


                run {

                    // Shared set of views that have been given a detach listener; membership stops
                    // a second listener being added on later passes.
                    val attachedViews = ViewCaches.attachedViews
                    if (!attachedViews.contains(item)) {
                        attachedViews.add(item)
                        // Adding first and then removing keeps a detached view out of the set, so
                        // a later pass can register the listener once the view is attached.
                        if (!item.isAttachedToWindow) {
                            attachedViews.remove(item)
                            // Don't attach a listener to a detached view
                        } else {
                            item.addOnAttachStateChangeListener(
                                DetachCleanupListener(
                                    item,
                                    item,
                                )
                            )
                        }
                    }



                    // The identity hash, not the view id, keys both the info cache and the
                    // snapshot cache.
                    val viewId = System.identityHashCode(item)
                    var viewInfo = ViewCaches.viewInfoCache.get(viewId)
                    if (viewInfo == null) {
                        val id = item.id
                        var resourceName: String?
                        try {
                            // Only positive ids are looked up; getResourceName throws for ids
                            // without a resource entry, and that case maps to null.
                            resourceName = if (id > 0 && item.resources != null) {
                                item.resources.getResourceName(id)
                            } else {
                                null
                            }
                        } catch (ignored: Throwable) {
                            resourceName = null
                        }

                        // Tagged views are reported under a fixed class name, and that name later
                        // stops descent into their children.
                        val clazzName = if (item.hasTagContaining("amp-block")) {
                            "AmpBlockedView"
                        } else {
                            item.javaClass.kotlin.simpleName ?: "unknown"
                        }
                        viewInfo = ViewInfo(
                            id = System.identityHashCode(item),
                            resourceName = resourceName,
                            className = clazzName,
                        )
                        // Info is built once per identity hash; later passes reuse the cached
                        // entry unchanged.
                        ViewCaches.viewInfoCache.put(viewId, viewInfo)
                    }


                    // The same location buffer is handed to createNode for every view in the walk.
                    elementNode =
                        item.createNode(
                            location,
                            viewInfo,
                            item
                        )

                    // Blocked views get neither padding nor a snapshot.
                    if (!item.hasTagContaining("amp-block")) {
                        val drawableEntry = elementNode.drawableEntry
                        if (item.paddingLeft != 0
                            || item.paddingTop != 0
                            || item.paddingRight != 0
                            || item.paddingBottom != 0
                        ) {
                            // Stored only when some side is nonzero, with zero sides turned into
                            // null; e.g. padding 8,0,8,0 stores left 8, top null, right 8 and
                            // bottom null.
                            elementNode.padding =
                                CornerRadii(
                                    left = NullableInts.nullIfZero(item.paddingLeft),
                                    top = NullableInts.nullIfZero(item.paddingTop),
                                    right = NullableInts.nullIfZero(item.paddingRight),
                                    bottom = NullableInts.nullIfZero(item.paddingBottom),
                                )
                        }

                        // Throws if createNode returned a node without a drawable entry.
                        drawableEntry!!.let {
                            // Content key: the view's identity, plus its drawable for image views
                            fun snapshotId(): Int =
                                if (item is ImageView) {
                                    // For image views the drawable's hash is folded in, so a
                                    // different drawable gives a different id and the cached
                                    // snapshot no longer matches.
                                    arrayOf<Any?>(
                                        System.identityHashCode(item),
                                        item.drawable
                                    ).contentHashCode()
                                } else {
                                    System.identityHashCode(item)
                                }

                            var snapshot: ViewSnapshot?
                            val viewSnapshotCache = ViewCaches.snapshotCache
                            // The cache is looked up by identity hash alone, while snapshotId also
                            // covers the drawable, so a drawable change is caught by the id
                            // comparison below.
                            snapshot =
                                viewSnapshotCache.get(System.identityHashCode(item))
                            // Three cases follow: no cached snapshot, a cached one matching size
                            // and id, or a stale one that must be rebuilt.
                            if (snapshot == null) {
                                snapshot =
                                    ViewSnapshot(
                                        item,
                                        snapshotId(),
                                        item.isDirty
                                    )
                                viewSnapshotCache.put(System.identityHashCode(item), snapshot)
                            } else if (snapshot.width == item.width
                                && snapshot.height == item.height
                                && snapshot.snapshotId == snapshotId()
                            ) {
                                // A dirty view gets a fresh snapshot, in the cache and in this node.
                                if (item.isDirty) {
                                    snapshot = ViewSnapshot(item,
                                            snapshotId(),
                                            item.isDirty)
                                    ViewCaches.snapshotCache.put(
                                        System.identityHashCode(item),
                                        snapshot
                                    )
                                } else {
                                    // The view is clean here, so a cached snapshot still marked
                                    // dirty is dropped from the cache, though this node still uses
                                    // it; otherwise the snapshot is reused as is.
                                    if (snapshot.dirty != item.isDirty) {
                                        viewSnapshotCache.remove(System.identityHashCode(item))
                                    } else {
                                        snapshot.dirty = item.isDirty
                                    }
                                }
                            } else {
                                // Size or content id differ, e.g. a view resized from 100 to 120
                                // wide, so a new snapshot replaces the cached one.
                                snapshot =
                                    ViewSnapshot(
                                        item,
                                        snapshotId(),
                                        item.isDirty
                                    )
                                viewSnapshotCache.put(System.identityHashCode(item), snapshot)
                            }

                            it.snapshot = snapshot
                        }
                    }
                }
            }

            // The elapsed time covers cache work, node creation and snapshot drawing for this view
            // only, not its descendants.
            elementNode?.drawableEntry?.elapsedMs = System.currentTimeMillis() - start

            // The first popped entry is always the root, so only the root's node can become
            // rootNode; if it is null, nothing is pushed and the loop ends.
            if (rootNode == null) {
                rootNode = elementNode
            }

            // This call is made even when elementNode is null for a skipped view.
            parentNode?.insertChild(elementNode, 0)


            // Blocked groups stop here, so none of their descendants are captured.
            if (item is ViewGroup && elementNode != null && elementNode.viewClassName != "AmpBlockedView") {
                // Children A, B, C are pushed in order and popped as C, B, A; each is inserted at
                // index 0, which leaves the parent with A, B, C in view order.
                for (child in item.children) {
                    stack.push(child to elementNode)
                }
            }
        }

        return rootNode
    }

}
