/*
 * Reads the file path stored under the given settings key for one host, wrapped as a callable that
 * takes no arguments.
 */
package fleet.workspace.python.toolchain

import fleet.api.HostId
import fleet.common.settings.SettingsKey
import fleet.common.settings.queryHostSettings
import fleet.schema.protocol.AbsoluteExistingFilePath

internal class ToolPathSettingQuery(private val hostId: HostId, private val settingsKey: SettingsKey<AbsoluteExistingFilePath>) : () -> AbsoluteExistingFilePath {
  override operator fun invoke(): AbsoluteExistingFilePath = queryHostSettings(hostId, settingsKey)
}
