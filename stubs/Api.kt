// Stand-in for Fleet's fleet.api: host ids, file addresses and a host's file system (this machine's).
package fleet.api

import java.io.File

data class HostId(val id: String)

data class FileAddress(val hostId: HostId, val path: String)

class FileSystem(val hostId: HostId)

fun FileSystem.exists(path: String): Boolean = File(path).exists()
