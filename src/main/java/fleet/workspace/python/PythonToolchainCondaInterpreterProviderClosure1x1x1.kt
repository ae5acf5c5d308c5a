/*
 * Reads the conda settings for the given host and returns the conda path stored there as a string.
 */
package fleet.workspace.python

import fleet.common.settings.queryHostSettings
import fleet.common.topology.Host
import fleet.python.common.condaSettingsKey

internal class PythonToolchainCondaInterpreterProviderClosure1x1x1(
    private val host: Host,
) : () -> String {

    override fun invoke(): String {
        val condaHostPath = queryHostSettings(host.hostId, condaSettingsKey)
        return condaHostPath.path
    }
}
