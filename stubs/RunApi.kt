// Stand-in for Fleet's fleet.common.run.api: run nodes and the lenient JSON of run tasks.
package fleet.common.run.api

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.kernel.change
import kotlinx.serialization.json.Json

enum class RunNodeStatus { Running, Stopped }

data class RunNodeEntity(val eid: Int) : Entity {
  val status by statusAttr

  companion object : EntityType<RunNodeEntity>(RunNodeEntity::class, ::RunNodeEntity) {
    val statusAttr = attr<RunNodeStatus>()
  }
}

suspend fun RunNodeEntity.setStatusToStopped() {
  change { this@setStatusToStopped[RunNodeEntity.statusAttr] = RunNodeStatus.Stopped }
}

val jsonIgnoreUnknownKeys = lazy { Json { ignoreUnknownKeys = true } }
