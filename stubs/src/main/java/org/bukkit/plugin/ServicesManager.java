// Stand-in for the Bukkit API (org.bukkit.plugin.ServicesManager): services that plug-ins provide to each other.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    void unregisterAll(Plugin plugin);

    /** The provider of highest priority, or null. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);

    <T> T load(Class<T> service);
}
