// Stand-in for the Bukkit API's plug-in manager: plug-ins by name, listeners by event type and priority.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;

public class SimplePluginManager implements PluginManager {
    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Registration> handlers = new CopyOnWriteArrayList<>();

    public SimplePluginManager(Server server) {
        this.server = server;
    }

    private static final class Registration {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler handler;

        Registration(Plugin plugin, Listener listener, Method method, EventHandler handler) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.handler = handler;
        }
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        server.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        // No PluginEnableEvent is fired, unlike Bukkit's manager, which calls one after enabling.
        try {
            PluginClassLoader.setEnabled((JavaPlugin) plugin, true);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), e);
            disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        server.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            PluginClassLoader.setEnabled((JavaPlugin) plugin, false);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), e);
        }
        // Services are not unregistered and no PluginDisableEvent is fired here, unlike Bukkit's
        // manager.
        server.getScheduler().cancelTasks(plugin);
        handlers.removeIf(registration -> registration.plugin == plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException here, not IllegalStateException.
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        for (Method method : listener.getClass().getMethods()) {
            register(listener, plugin, method);
        }
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (!java.lang.reflect.Modifier.isPublic(method.getModifiers())) {
                register(listener, plugin, method);
            }
        }
        handlers.sort(Comparator.comparing(registration -> registration.handler.priority()));
    }

    private void register(Listener listener, Plugin plugin, Method method) {
        EventHandler handler = method.getAnnotation(EventHandler.class);
        if (handler == null || method.isBridge() || method.getParameterCount() != 1
                || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
            return;
        }
        method.setAccessible(true);
        handlers.add(new Registration(plugin, listener, method, handler));
    }

    /** Removes every handler of one listener, as HandlerList.unregisterAll(listener) does. */
    public void unregister(Listener listener) {
        handlers.removeIf(registration -> registration.listener == listener);
    }

    @Override
    public void callEvent(Event event) {
        // There is no thread check here; Bukkit rejects an asynchronous event fired from the
        // server thread and a synchronous one fired from another thread.
        for (Registration registration : new ArrayList<>(handlers)) {
            if (!registration.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            if (registration.handler.ignoreCancelled() && event instanceof Cancellable
                    && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                registration.method.invoke(registration.listener, event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.plugin.getDescription().getFullName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
