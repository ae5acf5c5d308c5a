// Stand-in for Fleet's fleet.workspace.run.api: run-task preprocessors, bound to the task type they handle.
package fleet.workspace.run.api

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Mixin
import fleet.protocol.run.RunTask

interface RunTaskPreprocessor : Entity {
  suspend fun preprocess(runTask: RunTask): RunTask

  companion object : Mixin<RunTaskPreprocessor>() {
    val typeAttr = attr<String>()
  }
}
