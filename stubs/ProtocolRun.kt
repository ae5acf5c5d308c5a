// Stand-in for Fleet's fleet.protocol.run: a run task.
package fleet.protocol.run

import kotlinx.serialization.json.JsonElement

data class RunTask(val type: String, val task: JsonElement, val environment: Map<String, String>)
