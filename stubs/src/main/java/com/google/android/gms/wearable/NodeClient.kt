// Stand-in for the Wear data layer's NodeClient, as the served RemoteActivityHelper asks it:
// this process has no connected watch, so the node list is empty.
package com.google.android.gms.wearable

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

interface Node {
    val id: String
}

open class NodeClient internal constructor() {
    open fun getConnectedNodes(): Task<List<Node>> = Tasks.forResult(emptyList())

    open fun getCompanionPackageForNode(nodeId: String): Task<String> =
        Tasks.forException(IllegalStateException("No connected node $nodeId"))
}
