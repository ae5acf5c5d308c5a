/*
 * A callback that, when invoked, marks the given run node as stopped from a new coroutine in the
 * plugin scope, so the caller returns without waiting for it.
 */
package fleet.workspace.python

import fleet.common.run.api.RunNodeEntity
import fleet.common.run.api.setStatusToStopped
import fleet.kernel.plugins.PluginScope
import fleet.kernel.withEntities
import kotlinx.coroutines.launch

internal class StopRunNodeOnExit(
    private val pluginScope: PluginScope,
    private val runNodeEntity: RunNodeEntity,
) : () -> Unit {

    override fun invoke() {
        pluginScope.launch {
            withEntities(runNodeEntity) {
                runNodeEntity.setStatusToStopped()
            }
        }
    }
}
