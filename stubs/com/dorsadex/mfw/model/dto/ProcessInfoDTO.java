// Stand-in for the vendor's native bridge's process record, which can't be had: only what
// ProcessManager reads of it.
package com.dorsadex.mfw.model.dto;

import java.util.List;

public class ProcessInfoDTO {
    private final List<Integer> childProcesses;

    public ProcessInfoDTO(List<Integer> childProcesses) {
        this.childProcesses = childProcesses;
    }

    public List<Integer> getChildProcesses() {
        return childProcesses;
    }
}
