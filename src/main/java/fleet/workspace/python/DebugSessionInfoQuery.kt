/*
 * Looks up the session info entity whose session attribute points at the given debug session, or
 * null when there is none.
 */
package fleet.workspace.python

import com.jetbrains.rhizomedb.entity
import fleet.common.debug.DebugSessionEntity
import fleet.workspace.debug.SessionInfoEntity

internal class DebugSessionInfoQuery(
    private val debugSessionEntity: DebugSessionEntity,
) : () -> SessionInfoEntity? {

    override fun invoke(): SessionInfoEntity? {
        return SessionInfoEntity.sessionEntityAttr.entity(debugSessionEntity)
    }
}
