// Stand-in for Fleet's fleet.kernel.plugins: the scope the host gives a plug-in.
package fleet.kernel.plugins

import kotlinx.coroutines.CoroutineScope

class PluginScope(scope: CoroutineScope) : CoroutineScope by scope
