/*
 * Owns the launcher and, on load, creates the flask and python-run preprocessors in one change.
 */
package fleet.workspace.python

import fleet.kernel.change
import fleet.kernel.plugins.PluginScope

class PythonPlugin(pluginScope: PluginScope) {
    val launcher = PythonLauncher(pluginScope)

    suspend fun load() {
        change {
            newFlaskPreprocessor()
            newPythonRunPreprocessor()
        }
    }
}
