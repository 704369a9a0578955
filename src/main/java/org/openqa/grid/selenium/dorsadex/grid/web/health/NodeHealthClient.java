/*
 * Health check that queries every registered node in parallel and stores one NodeHealth per node
 * in the hub report. Each proxy becomes a NodeHealthTask run on a shared pool, and the results, in
 * proxy order, replace the report's component list.
 */
package org.openqa.grid.selenium.dorsadex.grid.web.health;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.openqa.grid.internal.Registry;

public class NodeHealthClient implements HealthCheck {

    private final Registry registry;
    private final NodeHttpClient nodeHttpClient;

    /**
     * Ten named threads shared by all instances; Guava's exiting executor makes them daemon
     * threads, so the pool does not keep the JVM alive.
     */
    private static ExecutorService executor = MoreExecutors.getExitingExecutorService(
            (ThreadPoolExecutor) Executors.newFixedThreadPool(10, new ThreadFactoryBuilder().setNameFormat("health-check-thread-%d").build())
    );

    public NodeHealthClient(Registry registry, NodeHttpClient nodeHttpClient) {
        this.registry = registry;
        this.nodeHttpClient = nodeHttpClient;
    }

    @Override
    public void checkInner(ModuleHealth moduleHealth) {
        HubHealth hubHealth = (HubHealth) moduleHealth;

        try {
            // invokeAll blocks until every task has finished and returns the futures in task
            // order; NodeHealthTask turns its own failures into an error entry, so a node that is
            // down still yields an entry here.
            List<NodeHealth> components = executor.invokeAll(getNodeHealthTasks())
                    .stream()
                    .map(future -> {
                        try {
                            return future.get();
                        } catch (InterruptedException | ExecutionException e) {
                            throw new IllegalStateException(e);
                        }
                    })
                    .collect(Collectors.toList());

            hubHealth.setComponents(components);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Callable<NodeHealth>> getNodeHealthTasks() {
        return StreamSupport.stream(registry.getAllProxies().spliterator(), false)
                .map(proxy -> new NodeHealthTask(new NodeInfoReader(proxy), nodeHttpClient))
                .collect(Collectors.toList());
    }
}
