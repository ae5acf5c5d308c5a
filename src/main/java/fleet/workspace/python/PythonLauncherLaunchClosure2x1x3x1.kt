package fleet.workspace.python

import fleet.common.debug.DebugSessionEntity
import fleet.common.run.api.RunNodeEntity

internal class PythonLauncherLaunchClosure2x1x3x1(
    private val debugSessionEntity: DebugSessionEntity,
) : () -> RunNodeEntity? {

    override fun invoke(): RunNodeEntity? {
        return debugSessionEntity.parent
    }
}
