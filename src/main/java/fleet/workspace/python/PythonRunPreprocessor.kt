/*
 * Rewrites a Python run task, which names either a script file or a module, into a generic Python
 * task holding the interpreter argument list. The task's environment and other fields are carried
 * over unchanged through copy.
 */
package fleet.workspace.python

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EntityType
import fleet.common.run.api.jsonIgnoreUnknownKeys
import fleet.protocol.run.RunTask
import fleet.python.protocol.PythonRunTask
import fleet.python.protocol.PythonTask
import fleet.workspace.run.api.RunTaskPreprocessor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

private data class PythonRunPreprocessor(val eid: Int) : RunTaskPreprocessor {
    companion object : EntityType<PythonRunPreprocessor>(PythonRunPreprocessor::class, ::PythonRunPreprocessor, RunTaskPreprocessor)

    override suspend fun preprocess(runTask: RunTask): RunTask {
        val pythonRunTask = jsonIgnoreUnknownKeys.value.decodeFromJsonElement<PythonRunTask>(runTask.task)
        val pythonTask = pythonRunTask.toRunTask()
        return runTask.copy(
            type = PythonTask.TYPE,
            task = Json.encodeToJsonElement(PythonTask.serializer(), pythonTask)
        )
    }

    private fun PythonRunTask.toRunTask(): PythonTask {
        return PythonTask(this.collectArguments())
    }

    private fun PythonRunTask.collectArguments(): List<String> {
        val arguments = mutableListOf<String?>()
        // A file takes precedence over a module; with neither set, the result is empty and the
        // task's own arguments are dropped too.
        if (this.file.isNullOrEmpty()) {
            if (this.module.isNullOrEmpty()) {
                return emptyList()
            } else {
                arguments.add("-m")
                arguments.add(this.module)
            }
        } else {
            // Example: file main.py with arguments [a, b] gives [main.py, a, b], while module pkg
            // gives [-m, pkg, a, b].
            arguments.add(this.file)
        }

        arguments.addAll(this.arguments)
        // Any null entries are removed before the list is returned.
        return arguments.filterNotNull()
    }


}

internal fun ChangeScope.newPythonRunPreprocessor(): RunTaskPreprocessor = new(PythonRunPreprocessor) { it[RunTaskPreprocessor.typeAttr] = PythonRunTask.TYPE }
