// Stand-in for Fleet's fleet.common.topology: the host entity.
package fleet.common.topology

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.api.FileAddress
import fleet.api.FileSystem
import fleet.api.HostId
import java.io.File

data class Host(val eid: Int) : Entity {
  val hostId by hostIdAttr
  val fs by fsAttr
  val settings by settingsAttr

  companion object : EntityType<Host>(Host::class, ::Host) {
    val hostIdAttr = attr<HostId>()
    val fsAttr = attr<FileSystem>()
    val settingsAttr = attr<Map<String, Any>>()
  }
}

fun FileSystem.parseToFileAddress(path: String): Result<FileAddress> = runCatching {
  require(File(path).isAbsolute) { "Not an absolute path: $path" }
  FileAddress(hostId, path)
}
