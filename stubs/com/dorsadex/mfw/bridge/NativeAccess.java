// Stand-in for the vendor's native bridge, which can't be had: only the process lookup that
// ProcessManager calls, done with java.lang.ProcessHandle.
package com.dorsadex.mfw.bridge;

import com.dorsadex.mfw.model.dto.ProcessInfoDTO;

import java.util.stream.Collectors;

public final class NativeAccess {
    private NativeAccess() {
    }

    public static final class Process {
        private Process() {
        }

        /**
         * The running process with this pid, with every process below it as its children; null
         * when no such process runs.
         */
        public static ProcessInfoDTO get(int pid) {
            return ProcessHandle.of(pid)
                    .map(process -> new ProcessInfoDTO(process.descendants()
                            .map(child -> (int) child.pid())
                            .collect(Collectors.toList())))
                    .orElse(null);
        }
    }
}
