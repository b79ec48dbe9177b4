// Stand-in for Bukkit's plug-in manager: loads and enables plug-ins as a server does, and calls their event handlers.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	//Loads the plug-in whose plugin.yml the loader holds, with its data folder in pluginsFolder, and enables it
	public void loadPlugin(ClassLoader loader, File pluginsFolder) {
		Bukkit.getScheduler().callSync(() -> {
			PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
			JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
			plugin.init(description, new File(pluginsFolder, description.getName()));
			plugins.add(plugin);
			Bukkit.getLogger().info("Enabling " + description.getName() + " v" + description.getVersion());
			plugin.onEnable();
			return null;
		});
	}

	//Disables and forgets every plug-in and its listeners, as the console's stop does
	public void disablePlugins() {
		Bukkit.getScheduler().callSync(() -> {
			for (JavaPlugin plugin : plugins) {
				Bukkit.getLogger().info("Disabling " + plugin.getDescription().getName());
				plugin.onDisable();
			}
			plugins.clear();
			listeners.clear();
			return null;
		});
	}

	public JavaPlugin[] getPlugins() {
		return plugins.toArray(new JavaPlugin[0]);
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	//Calls each listener method marked @EventHandler whose parameter takes the event
	public void callEvent(Object event) throws ReflectiveOperationException {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getDeclaredMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					method.setAccessible(true);
					method.invoke(listener, event);
				}
			}
		}
	}
}
