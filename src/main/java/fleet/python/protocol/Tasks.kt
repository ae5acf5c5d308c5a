/*
 * Serializable run-task configurations, each with its type name in TYPE; the tests show flask and
 * python-run configurations turned into a python task, whose arguments follow the interpreter.
 */
package fleet.python.protocol

import kotlinx.serialization.Serializable

@Serializable
data class FlaskTask(val target: String? = null, val arguments: List<String> = emptyList()) {
    companion object { const val TYPE = "flask" }
}

@Serializable
data class PythonRunTask(val file: String? = null, val module: String? = null, val arguments: List<String> = emptyList()) {
    companion object { const val TYPE = "python-run" }
}

@Serializable
data class PythonTask(val arguments: List<String>) {
    companion object { const val TYPE = "python" }
}
