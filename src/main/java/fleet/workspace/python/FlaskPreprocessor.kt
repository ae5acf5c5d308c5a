/*
 * Turns a Flask run task into a plain Python task that runs the flask module, passing the task's
 * target to Flask through the FLASK_APP environment variable. The preprocessor is a database
 * entity registered under the Flask task type.
 */
package fleet.workspace.python

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EntityType
import fleet.common.run.api.jsonIgnoreUnknownKeys
import fleet.protocol.run.RunTask
import fleet.python.protocol.FlaskTask
import fleet.python.protocol.PythonTask
import fleet.workspace.run.api.RunTaskPreprocessor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

private data class FlaskPreprocessor(val eid: Int) : RunTaskPreprocessor {
    companion object : EntityType<FlaskPreprocessor>(FlaskPreprocessor::class, ::FlaskPreprocessor, RunTaskPreprocessor)

    override suspend fun preprocess(runTask: RunTask): RunTask {
        /**
         * Unknown keys in the task JSON are ignored instead of failing the decode.
         */
        val flaskTask = jsonIgnoreUnknownKeys.value.decodeFromJsonElement<FlaskTask>(runTask.task)
        val pythonTask = flaskTask.toRunTask()

        val environment = runTask.environment.toMutableMap()

        /**
         * A null or blank target leaves the environment untouched, so a FLASK_APP value already
         * present is kept.
         */
        if (!flaskTask.target.isNullOrBlank()) {
            environment["FLASK_APP"] = requireNotNull(flaskTask.target)
        }

        return runTask.copy(
            type = PythonTask.TYPE,
            task = Json.encodeToJsonElement(PythonTask.serializer(), pythonTask),
            environment = environment
        )
    }

    private fun FlaskTask.toRunTask(): PythonTask {
        return PythonTask(listOf("-m", "flask", "run") + this.arguments)
    }
}

internal fun ChangeScope.newFlaskPreprocessor(): RunTaskPreprocessor = new(FlaskPreprocessor) { it[RunTaskPreprocessor.typeAttr] = FlaskTask.TYPE }
