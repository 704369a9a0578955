/*
 * Health check that walks each registered proxy's original registration capabilities and adds one
 * warning per capability whose version is null, empty or whitespace, naming the proxy id and
 * browser; the scan goes on past each warning, so several can be added.
 */
package org.openqa.grid.selenium.dorsadex.grid.web.health;

import org.apache.commons.lang3.StringUtils;
import org.openqa.grid.internal.ProxySet;
import org.openqa.grid.internal.Registry;

public class VersionCheck implements HealthCheck {
    private final Registry registry;

    public VersionCheck(Registry registry) {
        this.registry = registry;
    }

    @Override
    public void checkInner(ModuleHealth moduleHealth) {
        ProxySet proxies = registry.getAllProxies();

        proxies.forEach(proxy -> proxy.getOriginalRegistrationRequest().getConfiguration().capabilities
                .forEach(cap -> {
                    String version = cap.getVersion();
                    if (StringUtils.isBlank(version)) {
                        moduleHealth
                                .addWarning(String.format("Node %s driver %s have empty version.", proxy.getId(), cap.getBrowserName()));
                    }
                }));
    }
}
