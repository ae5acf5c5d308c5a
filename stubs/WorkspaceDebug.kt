// Stand-in for Fleet's fleet.workspace.debug: what the workspace knows of a debug session.
package fleet.workspace.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.common.debug.DebugSessionEntity

data class SessionInfoEntity(val eid: Int) : Entity {
  companion object : EntityType<SessionInfoEntity>(SessionInfoEntity::class, ::SessionInfoEntity) {
    val sessionEntityAttr = attr<DebugSessionEntity>()
  }
}
