/*
 * Host settings key under which the path to the conda executable is stored.
 */
package fleet.python.common

import fleet.common.settings.SettingsKey
import fleet.schema.protocol.AbsoluteExistingFilePath

val condaSettingsKey = SettingsKey("python.conda.path", AbsoluteExistingFilePath(""))
