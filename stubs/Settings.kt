// Stand-in for Fleet's fleet.common.settings: settings keys and the host's values.
package fleet.common.settings

import com.jetbrains.rhizomedb.entity
import fleet.api.HostId
import fleet.common.topology.Host

class SettingsKey<T>(val key: String, val default: T)

fun <T> queryHostSettings(hostId: HostId, key: SettingsKey<T>): T =
  Host.hostIdAttr.entity(hostId)?.settings?.get(key.key) as T? ?: key.default
