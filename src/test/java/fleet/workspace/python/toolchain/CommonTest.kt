/*
 * Tests toolExecutableFlow and executeSafe against the in-memory store. Each flow test turns the
 * flow into a channel and cancels it at the end, since the flow goes on watching the setting and
 * runBlocking would otherwise not return.
 */
package fleet.workspace.python.toolchain

import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.exists
import fleet.api.FileAddress
import fleet.api.FileSystem
import fleet.api.HostId
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.settings.SettingsKey
import fleet.common.topology.Host
import fleet.kernel.change
import fleet.kernel.waitForNotNull
import fleet.python.common.PythonMissingToolchainExecutableNotificationPayload
import fleet.python.common.PythonToolchainErrorNotificationPayload
import fleet.schema.protocol.AbsoluteExistingFilePath
import fleet.workspace.python.VenvEntity
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull

class CommonTest {
  private val key = SettingsKey("test.tool.path", AbsoluteExistingFilePath(""))

  /**
   * Creates a host and its project root in one change and returns both; setting is stored as the
   * path under the test key.
   */
  private suspend fun newHost(name: String, setting: String) = change {
    val hostId = HostId(name)
    new(Host) {
      it[Host.hostIdAttr] = hostId
      it[Host.fsAttr] = FileSystem(hostId)
      it[Host.settingsAttr] = mapOf(key.key to AbsoluteExistingFilePath(setting))
    } to new(SharedProjectRootEntity) { it[SharedProjectRootEntity.fileAddressAttr] = FileAddress(hostId, "/project") }
  }

  @Test
  fun settingPathWinsOverPath() = runBlocking {
    // The set path does not exist, so sh must still be found elsewhere; only its file name is
    // checked, because its directory depends on PATH.
    val (host, root) = newHost("setting-host", "/no/such/sh")
    val found = toolExecutableFlow(key, root, "sh", host.hostId, "No sh").produceIn(this)
    assertEquals("sh", File(found.receive().path).name)
    val tool = Files.createTempFile("tool", "").toString()
    // Once the setting names an existing file, the flow emits exactly that address.
    change { host[Host.settingsAttr] = mapOf(key.key to AbsoluteExistingFilePath(tool)) }
    assertEquals(FileAddress(host.hostId, tool), found.receive())
    found.cancel()
  }

  @Test
  fun missingToolIsFoundOnceAVenvAppears() = runBlocking {
    // With no tool path set and a made-up tool name, the flow raises a missing-executable
    // notification under the test key.
    val (host, root) = newHost("venv-host", "")
    val found = toolExecutableFlow(key, root, "fleet-test-tool", host.hostId, "No tool").produceIn(this)
    val notification = waitForNotNull { PythonMissingToolchainExecutableNotificationPayload.settingsKeyAttr.entities(key.key).firstOrNull() }
    val venv = Files.createTempDirectory("venv").toString()
    // The file is created without asking for execute permission, which the venv search does not
    // check.
    File(venv, "bin/fleet-test-tool").apply { parentFile.mkdirs() }.createNewFile()
    change {
      new(VenvEntity) {
        it[VenvEntity.addressAttr] = FileAddress(host.hostId, venv)
        it[VenvEntity.projectRootAddressAttr] = root.fileAddress
      }
    }
    // Adding a venv for this project root makes the flow emit the tool's bin path and removes the
    // notification.
    assertEquals(FileAddress(host.hostId, "$venv/bin/fleet-test-tool"), found.receive())
    assertFalse(notification.exists())
    found.cancel()
  }

  @Test
  fun executeSafeRetriesOnRequestAndGivesUpWhenDismissed() = runBlocking {
    val executable = FileAddress(HostId("safe-host"), "/bin/tool")
    // Matches only a notification with this description that is not yet marked for retry, so each
    // wait sees the failure just raised.
    val notification = { description: String ->
      PythonToolchainErrorNotificationPayload.executableAddressAttr.entity(executable)?.takeIf { it.description == description && !it.waitingForRetry }
    }
    var calls = 0
    // The action fails on calls 1 and 2 and succeeds on call 3; each failure is retried by setting
    // waitingForRetry.
    val retried = async { executeSafe(executable, "Tool failed") { if (++calls < 3) error("failure $calls") else "done" } }
    for (failure in 1..2) {
      val failed = waitForNotNull { notification("failure $failure") }
      change { failed[PythonToolchainErrorNotificationPayload.waitingForRetryAttr] = true }
    }
    assertEquals("done", retried.await())
    val dismissed = async { executeSafe(executable, "Tool failed") { calls++; error("failure") } }
    val failed = waitForNotNull { notification("failure") }
    // Deleting the notification dismisses it, so executeSafe returns null after one more call,
    // making 4 calls in all.
    change { delete(failed) }
    assertNull(dismissed.await())
    assertEquals(4, calls)
  }
}
