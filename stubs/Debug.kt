// Stand-in for Fleet's fleet.common.debug: a debug session.
package fleet.common.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.common.run.api.RunNodeEntity

data class DebugSessionEntity(val eid: Int) : Entity {
  val parent by parentAttr

  companion object : EntityType<DebugSessionEntity>(DebugSessionEntity::class, ::DebugSessionEntity) {
    val parentAttr = attr<RunNodeEntity?>()
  }
}
