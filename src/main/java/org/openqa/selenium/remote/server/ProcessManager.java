/*
 * Finds a root process id from a URL, then collects that process's child pids and force-kills
 * them. The child list starts empty, so findChildPids must run before killChildProcesses, or
 * nothing is killed.
 */
package org.openqa.selenium.remote.server;

import com.google.common.collect.Lists;
import com.dorsadex.common.utils.ProcessUtils;
import com.dorsadex.mfw.bridge.NativeAccess;
import com.dorsadex.mfw.model.dto.ProcessInfoDTO;

import java.net.URL;
import java.util.Collections;
import java.util.List;

public class ProcessManager {

    private int rootPid;
    private List<Integer> childPids;

    public ProcessManager(URL url) {
        rootPid = ProcessUtils.getProcessByPort(url);
        childPids = Collections.emptyList();
    }

    public List<Integer> findChildPids() {
        // For a root pid of zero or below, no lookup is made and the stored list, empty at first,
        // is returned.
        if (rootPid > 0) {
            ProcessInfoDTO processInfo = NativeAccess.Process.get(rootPid);
            if (processInfo != null) {
                // If the lookup gives null, the previously stored list is kept.
                childPids = processInfo.getChildProcesses();
            }
        }
        return childPids;
    }

    public void killChildProcesses() {
        // Walks the stored list backwards and skips pids of zero or below: for [10, 20] it kills
        // 20, then 10.
        Lists.reverse(childPids).stream()
                .filter(pid -> pid > 0)
                .forEach(ProcessUtils::forceKillProcessByPid);
    }
}
