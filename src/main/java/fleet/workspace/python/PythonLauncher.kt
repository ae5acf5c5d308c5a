/*
 * Starts a python task's arguments under an interpreter as a child process and hands the run node
 * to an exit hook. The debug overload first waits for the session's info and its run node, then
 * delegates to the run-node overload.
 */
package fleet.workspace.python

import fleet.common.debug.DebugSessionEntity
import fleet.common.run.api.RunNodeEntity
import fleet.kernel.plugins.PluginScope
import fleet.kernel.waitForNotNull
import fleet.protocol.run.RunTask
import fleet.python.protocol.PythonTask
import kotlinx.serialization.json.Json

class PythonLauncher(private val pluginScope: PluginScope) {
    fun launch(runTask: RunTask, runNodeEntity: RunNodeEntity, interpreter: String = "python3"): Process {
        val pythonTask = Json.decodeFromJsonElement(PythonTask.serializer(), runTask.task)
        // No shell is used, so the arguments [-m, flask, run] start python3 -m flask run; task
        // variables override inherited ones, and output goes to this process's streams.
        val process = ProcessBuilder(listOf(interpreter) + pythonTask.arguments).inheritIO()
            .apply { environment().putAll(runTask.environment) }
            .start()
        process.onExit().thenRun(StopRunNodeOnExit(pluginScope, runNodeEntity))
        return process
    }

    suspend fun launch(runTask: RunTask, debugSessionEntity: DebugSessionEntity, interpreter: String = "python3"): Process {
        waitForNotNull(DebugSessionInfoQuery(debugSessionEntity))
        return launch(runTask, waitForNotNull(DebugSessionRunNodeQuery(debugSessionEntity)), interpreter)
    }
}
