/*
 * Returns the run node that is the parent of the given debug session, or null when it has no
 * parent.
 */
package fleet.workspace.python

import fleet.common.debug.DebugSessionEntity
import fleet.common.run.api.RunNodeEntity

internal class DebugSessionRunNodeQuery(
    private val debugSessionEntity: DebugSessionEntity,
) : () -> RunNodeEntity? {

    override fun invoke(): RunNodeEntity? {
        return debugSessionEntity.parent
    }
}
