// Stand-in for the Fleet host: runs one run configuration (a JSON file) through the plug-in.
package fleet.host

import com.jetbrains.rhizomedb.entity
import fleet.common.run.api.RunNodeEntity
import fleet.common.run.api.RunNodeStatus
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.waitFor
import fleet.protocol.run.RunTask
import fleet.workspace.python.PythonPlugin
import fleet.workspace.run.api.RunTaskPreprocessor
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

fun main(args: Array<String>) = runBlocking {
  val plugin = PythonPlugin(PluginScope(this))
  plugin.load()
  val configuration = Json.parseToJsonElement(File(args[0]).readText())
  val type = configuration.jsonObject.getValue("type").jsonPrimitive.content
  val preprocessor = requireNotNull(RunTaskPreprocessor.typeAttr.entity(type)) { "Unknown type $type" }
  val runTask = preprocessor.preprocess(RunTask(type, configuration, emptyMap()))
  val runNode = change { new(RunNodeEntity) { it[RunNodeEntity.statusAttr] = RunNodeStatus.Running } }
  val process = plugin.launcher.launch(runTask, runNode, args.getOrElse(1) { "python3" })
  println("Exit code: ${process.waitFor()}")
  waitFor { runNode.status == RunNodeStatus.Stopped }
  println("Run node: ${runNode.status}")
}
