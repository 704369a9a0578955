package com.dorsadex.common.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Process lookups through Linux's /proc.
 */
public final class ProcessUtils {
    private static final String TCP_LISTEN = "0A";

    private ProcessUtils() {
    }

    /**
     * The pid of the process listening on the URL's TCP port, or -1 when none is found. The
     * listening socket's inode is read from /proc/net/tcp and tcp6, then looked up among the open
     * files of every process.
     */
    public static int getProcessByPort(URL url) {
        String port = String.format(":%04X", url.getPort());
        Set<String> sockets = new HashSet<>();
        for (String table : Arrays.asList("/proc/net/tcp", "/proc/net/tcp6")) {
            for (String line : readLines(Paths.get(table))) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length > 9 && fields[1].endsWith(port) && TCP_LISTEN.equals(fields[3])) {
                    sockets.add("socket:[" + fields[9] + "]");
                }
            }
        }
        if (sockets.isEmpty()) {
            return -1;
        }
        try (Stream<Path> processes = Files.list(Paths.get("/proc"))) {
            return processes
                    .filter(p -> p.getFileName().toString().matches("\\d+"))
                    .filter(p -> holdsAny(p.resolve("fd"), sockets))
                    .mapToInt(p -> Integer.parseInt(p.getFileName().toString()))
                    .findFirst()
                    .orElse(-1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void forceKillProcessByPid(int pid) {
        ProcessHandle.of(pid).ifPresent(ProcessHandle::destroyForcibly);
    }

    private static boolean holdsAny(Path fds, Set<String> sockets) {
        try (Stream<Path> links = Files.list(fds)) {
            return links.anyMatch(link -> {
                try {
                    return sockets.contains(Files.readSymbolicLink(link).toString());
                } catch (IOException e) {
                    // closed meanwhile
                    return false;
                }
            });
        } catch (IOException e) {
            // the process ended or is not ours to read
            return false;
        }
    }

    private static Iterable<String> readLines(Path path) {
        try {
            return Files.readAllLines(path);
        } catch (IOException e) {
            // no such table, e.g. without IPv6
            return Collections.emptyList();
        }
    }
}
