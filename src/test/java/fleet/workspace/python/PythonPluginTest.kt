/*
 * Tests the plugin against the in-memory store: turning flask and python-run configurations into
 * python tasks, a debug launch, the version ordering of toolchains and reading the conda path from
 * host settings.
 */
package fleet.workspace.python

import com.jetbrains.rhizomedb.entity
import fleet.api.HostId
import fleet.common.debug.DebugSessionEntity
import fleet.common.run.api.RunNodeEntity
import fleet.common.run.api.RunNodeStatus
import fleet.common.topology.Host
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.waitFor
import fleet.protocol.run.RunTask
import fleet.python.common.condaSettingsKey
import fleet.python.protocol.PythonTask
import fleet.schema.protocol.AbsoluteExistingFilePath
import fleet.toolchain.protocol.ToolchainDescription
import fleet.workspace.debug.SessionInfoEntity
import fleet.workspace.run.api.RunTaskPreprocessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.test.Test
import kotlin.test.assertEquals

class PythonPluginTest {
    companion object {
        /**
         * Created and loaded once in the companion, so every test shares one set of preprocessors
         * in the store.
         */
        val plugin = PythonPlugin(PluginScope(CoroutineScope(Dispatchers.Default))).also { runBlocking { it.load() } }
    }

    /**
     * Finds the preprocessor by the configuration's type, checks that it yields a python task and
     * returns that task's arguments paired with its environment.
     */
    private fun preprocess(configuration: String, environment: Map<String, String> = emptyMap()) = runBlocking {
        val task = Json.parseToJsonElement(configuration)
        val type = task.jsonObject.getValue("type").jsonPrimitive.content
        val runTask = requireNotNull(RunTaskPreprocessor.typeAttr.entity(type)).preprocess(RunTask(type, task, environment))
        assertEquals(PythonTask.TYPE, runTask.type)
        Json.decodeFromJsonElement(PythonTask.serializer(), runTask.task).arguments to runTask.environment
    }

    @Test
    fun flaskConfigurationRunsFlaskWithItsTarget() {
        // A flask target becomes FLASK_APP, added to the caller's variables, and extra arguments
        // follow -m flask run.
        assertEquals(listOf("-m", "flask", "run", "--debug") to mapOf("A" to "1", "FLASK_APP" to "app.py"),
            preprocess("""{"type": "flask", "target": "app.py", "arguments": ["--debug"]}""", mapOf("A" to "1")))
        // A blank target sets no FLASK_APP, and with no arguments given the list stays -m flask
        // run.
        assertEquals(listOf("-m", "flask", "run") to emptyMap(), preprocess("""{"type": "flask", "target": " "}"""))
    }

    @Test
    fun pythonConfigurationRunsFileOrModule() {
        // When both file and module are given, the file wins and the arguments follow it.
        assertEquals(listOf("hello.py", "a", "b"), preprocess("""{"type": "python-run", "file": "hello.py", "module": "m", "arguments": ["a", "b"]}""").first)
        assertEquals(listOf("-m", "http.server", "a"), preprocess("""{"type": "python-run", "module": "http.server", "arguments": ["a"]}""").first)
        // With neither a file nor a module the result is empty, and the arguments are dropped too.
        assertEquals(emptyList(), preprocess("""{"type": "python-run", "arguments": ["a"]}""").first)
    }

    @Test
    fun debugLaunchRunsOnTheSessionsRunNodeAndStopsIt() = runBlocking {
        val runNode = change { new(RunNodeEntity) { it[RunNodeEntity.statusAttr] = RunNodeStatus.Running } }
        val session = change { new(DebugSessionEntity) { it[DebugSessionEntity.parentAttr] = runNode } }
        // The child exits with the code in CODE, so an exit value of 3 proves that the task
        // environment reaches the process.
        val code = PythonTask(listOf("-c", "import os, sys; sys.exit(int(os.environ['CODE']))"))
        val runTask = RunTask(PythonTask.TYPE, Json.encodeToJsonElement(PythonTask.serializer(), code), mapOf("CODE" to "3"))
        // Run in async so that a launch still waiting for the session's info cannot block the next
        // line, which creates that info.
        val process = async { plugin.launcher.launch(runTask, session) }
        change { new(SessionInfoEntity) { it[SessionInfoEntity.sessionEntityAttr] = session } }
        assertEquals(3, process.await().waitFor())
        // The exit hook must mark the session's parent run node as stopped.
        waitFor { runNode.status == RunNodeStatus.Stopped }
    }

    @Test
    fun toolchainsAreOrderedNewestFirstWithUnreadableVersionsLast() {
        // Compared as numbers, 10 beats 9, so 3.12.1, 3.10 and 3.9.18 must come in that order,
        // with 'unknown' last; a text comparison would put 3.9 before 3.10.
        val toolchains = listOf("Python 3.9.18", "unknown", "Python 3.12.1", "Python 3.10").map { ToolchainDescription("/bin/python", it) }
        val comparators = listOf<Comparator<ToolchainDescription>>(
            PythonToolchainCondaInterpreterProviderInvokeSuspendLambdaInlinedSortedByDescendingClosure1x1x2x4x1(PythonVersion),
            PythonToolchainProjectBoundWrapperVirtualEnvInterpreterProviderInvokeSuspendLambdaInlinedSortedByDescendingClosure1x2x1(PythonVersion),
            PythonToolchainSystemInterpreterProviderInvokeSuspendInlinedSortedByDescendingClosure1x1(PythonVersion),
            PythonToolchainVenvProviderInvokeSuspendLambdaInlinedSortedByDescendingClosure1x1x2x2x1(PythonVersion),
        )
        // Each of the four comparators, all built from PythonVersion, must give the same order.
        for (comparator in comparators) {
            assertEquals(listOf("Python 3.12.1", "Python 3.10", "Python 3.9.18", "unknown"), toolchains.sortedWith(comparator).map { it.version })
        }
    }

    @Test
    fun condaPathIsReadFromTheHostSettings() = runBlocking {
        val host = change { new(Host) { it[Host.hostIdAttr] = HostId("conda-host"); it[Host.settingsAttr] = emptyMap() } }
        // The closure reads the host setting on every call: first it gives the key's default, then
        // the path set in the change below.
        val condaPath = PythonToolchainCondaInterpreterProviderClosure1x1x1(host)
        assertEquals("", condaPath())
        change { host[Host.settingsAttr] = mapOf(condaSettingsKey.key to AbsoluteExistingFilePath("/opt/conda/bin/conda")) }
        assertEquals("/opt/conda/bin/conda", condaPath())
    }
}
