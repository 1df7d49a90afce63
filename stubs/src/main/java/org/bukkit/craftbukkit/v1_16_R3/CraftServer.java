// Stand-in for the Minecraft server: loads plug-ins by their plugin.yml, runs ticks, and turns console lines into
// what players do. It is not the real server: no network, no world simulation.
package org.bukkit.craftbukkit.v1_16_R3;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_16_R3.block.CraftBlock;
import org.bukkit.craftbukkit.v1_16_R3.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemFactory;
import org.bukkit.craftbukkit.v1_16_R3.scheduler.CraftScheduler;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.SimpleServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;

public class CraftServer implements Server {
    public static final String MINECRAFT_VERSION = "1.16.5";

    private final Logger logger = Logger.getLogger("Server");
    private final PrintStream out;
    private final File root;
    private final SimplePluginManager pluginManager = new SimplePluginManager(this);
    private final CraftScheduler scheduler = new CraftScheduler(logger);
    private final CraftConsoleCommandSender console = new CraftConsoleCommandSender(this);
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final List<World> worlds = new ArrayList<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, PermissionDefault> permissionDefaults = new LinkedHashMap<>();
    private boolean running = true;

    public CraftServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        logger.setUseParentHandlers(false);
        for (var handler : logger.getHandlers()) {
            logger.removeHandler(handler);
        }
        ConsoleHandler handler = new ConsoleHandler() {
            {
                setOutputStream(out);
            }
        };
        handler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord record) {
                String text = "[" + record.getLevel() + "] " + formatMessage(record) + System.lineSeparator();
                if (record.getThrown() != null) {
                    text += "  " + record.getThrown() + System.lineSeparator();
                }
                return text;
            }
        });
        logger.addHandler(handler);
        worlds.add(new CraftWorld(this, "world"));
        Bukkit.setServer(this);
    }

    /** Starts a server in root and loads and enables the plug-ins (jars or class folders holding plugin.yml). */
    public static CraftServer start(File root, PrintStream out, List<Path> pluginSources) {
        CraftServer server = new CraftServer(root, out);
        server.loadPlugins(pluginSources);
        return server;
    }

    public void loadPlugins(List<Path> sources) {
        Map<String, PluginDescriptionFile> descriptions = new LinkedHashMap<>();
        Map<String, Path> origins = new LinkedHashMap<>();
        for (Path source : sources) {
            try {
                PluginDescriptionFile description = PluginClassLoader.readDescription(source);
                descriptions.put(description.getName(), description);
                origins.put(description.getName(), source);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not load '" + source + "'", e);
            }
        }
        List<JavaPlugin> loaded = new ArrayList<>();
        Set<String> done = new LinkedHashSet<>();
        boolean progress = true;
        while (progress) {
            progress = false;
            for (PluginDescriptionFile description : descriptions.values()) {
                String name = description.getName();
                if (done.contains(name)) {
                    continue;
                }
                // Only depend and softdepend set the order here. The real plug-in manager also
                // honours loadbefore and the startup or postworld load setting. This stub enables
                // every loaded plug-in together, after all of them are loaded.
                List<String> waiting = new ArrayList<>(description.getDepend());
                description.getSoftDepend().stream().filter(descriptions::containsKey).forEach(waiting::add);
                if (!done.containsAll(waiting)) {
                    continue;
                }
                done.add(name);
                progress = true;
                for (String dependency : description.getDepend()) {
                    if (pluginManager.getPlugin(dependency) == null) {
                        logger.severe("Could not load '" + origins.get(name) + "': Unknown dependency " + dependency);
                        name = null;
                        break;
                    }
                }
                if (name == null) {
                    continue;
                }
                try {
                    JavaPlugin plugin = PluginClassLoader.load(this, origins.get(name), description, new File(root, "plugins"));
                    register(plugin, description);
                    plugin.onLoad();
                    loaded.add(plugin);
                } catch (Throwable e) {
                    logger.log(Level.SEVERE, "Could not load '" + origins.get(name) + "'", e);
                }
            }
        }
        // Any plug-ins still waiting at this point are all reported as an unknown dependency. That
        // includes two plug-ins that only softdepend on each other, which the real manager loads
        // anyway. Where a cycle cannot be broken, the real manager reports a circular dependency
        // instead.
        descriptions.keySet().stream().filter(name -> !done.contains(name))
                .forEach(name -> logger.severe("Could not load '" + origins.get(name) + "': Unknown dependency"));
        for (JavaPlugin plugin : loaded) {
            pluginManager.enablePlugin(plugin);
        }
    }

    private void register(JavaPlugin plugin, PluginDescriptionFile description) {
        pluginManager.addPlugin(plugin);
        for (String name : description.getCommands().keySet()) {
            PluginCommand command = plugin.getCommand(name);
            commands.putIfAbsent(name.toLowerCase(), command);
            for (String alias : command.getAliases()) {
                commands.putIfAbsent(alias.toLowerCase(), command);
            }
        }
        description.getPermissions().forEach((name, body) -> permissionDefaults.put(name.toLowerCase(),
                PermissionDefault.getByName(String.valueOf(body.getOrDefault("default", "op")))));
    }

    public PermissionDefault permissionDefault(String permission) {
        return permissionDefaults.getOrDefault(permission, PermissionDefault.OP);
    }

    /** Prints what reached a player or the console, with the receiver's name. */
    public void deliver(String receiver, String message) {
        out.println("[" + receiver + "] " + message);
    }

    public File getRoot() {
        return root;
    }

    public void tick() {
        scheduler.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void shutdown() {
        if (!running) {
            return;
        }
        running = false;
        for (CraftPlayer player : new ArrayList<>(players.values())) {
            quit(player);
        }
        Plugin[] plugins = pluginManager.getPlugins();
        for (int i = plugins.length - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins[i]);
        }
        scheduler.shutdown();
        logger.info("Server stopped");
    }

    // ---- what players do --------------------------------------------------------------------------------------

    public CraftPlayer join(String name) {
        CraftPlayer player = new CraftPlayer(this, name, worlds.get(0).getSpawnLocation());
        players.put(name.toLowerCase(), player);
        ((CraftWorld) worlds.get(0)).addEntity(player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null) {
            broadcastMessage(event.getJoinMessage());
        }
        return player;
    }

    public void quit(CraftPlayer player) {
        PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
        pluginManager.callEvent(event);
        remove(player);
        if (event.getQuitMessage() != null) {
            broadcastMessage(event.getQuitMessage());
        }
    }

    public void kick(CraftPlayer player, String reason) {
        PlayerKickEvent event = new PlayerKickEvent(player, reason, player.getName() + " left the game");
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        deliver(player.getName(), "Kicked: " + event.getReason());
        remove(player);
        if (event.getLeaveMessage() != null) {
            broadcastMessage(event.getLeaveMessage());
        }
    }

    private void remove(CraftPlayer player) {
        players.remove(player.getName().toLowerCase());
        ((CraftWorld) player.getWorld()).removeEntity(player);
        player.setOnline(false);
    }

    public void chat(CraftPlayer player, String message) {
        // The event is fired on the calling thread with its asynchronous flag off. The real server
        // fires player chat off the main thread.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, player, message, new LinkedHashSet<>(players.values()));
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        String line = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
        logger.info(line);
        for (Player recipient : event.getRecipients()) {
            recipient.sendMessage(line);
        }
    }

    public void move(CraftPlayer player, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            player.teleport(event.getTo());
        }
    }

    public void hit(CraftPlayer damager, Entity target) {
        // The damage is always 1.0, whatever the player holds. The real server works it out from
        // the weapon, enchantments and effects.
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, target, DamageCause.ENTITY_ATTACK, 1.0);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && target instanceof LivingEntity) {
            ((CraftLivingEntity) target).setKiller(damager);
            ((LivingEntity) target).damage(event.getDamage());
        }
    }

    /** A player by name, or else an entity by id or custom name. */
    public Entity findEntity(String key) {
        Player player = getPlayerExact(key);
        if (player != null) {
            return player;
        }
        for (World world : worlds) {
            for (Entity entity : world.getEntities()) {
                if (String.valueOf(entity.getEntityId()).equals(key) || key.equals(entity.getCustomName())) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * One console line: a server command, a player's action (join NAME, quit NAME, NAME: /command, NAME: chat,
     * NAME tp X Y Z, NAME hit OTHER, NAME click SLOT [left|right|middle], NAME close, NAME place|break MATERIAL,
     * NAME kill OTHER, NAME give MATERIAL [AMOUNT]), or else a plug-in's console command.
     */
    public void handleConsoleLine(String line) {
        String text = line.trim();
        if (text.isEmpty()) {
            return;
        }
        String[] words = text.split("\\s+");
        int colon = text.indexOf(": ");
        if (colon > 0 && !words[0].contains("/") && words[0].endsWith(":")) {
            CraftPlayer player = onlinePlayer(words[0].substring(0, words[0].length() - 1));
            String said = text.substring(colon + 2);
            if (player != null) {
                if (said.startsWith("/")) {
                    player.performCommand(said.substring(1));
                } else {
                    player.chat(said);
                }
            }
            return;
        }
        switch (words[0].toLowerCase()) {
            case "stop":
                shutdown();
                return;
            case "join":
                if (words.length == 2) {
                    join(words[1]);
                    return;
                }
                break;
            case "quit":
                if (words.length == 2) {
                    CraftPlayer player = onlinePlayer(words[1]);
                    if (player != null) {
                        quit(player);
                    }
                    return;
                }
                break;
            case "op":
            case "deop":
                if (words.length == 2) {
                    setOp(words[1], words[0].equalsIgnoreCase("op"));
                    console.sendMessage("Made " + words[1]
                            + (words[0].equalsIgnoreCase("op") ? " a server operator" : " no longer a server operator"));
                    return;
                }
                break;
            default:
                break;
        }
        if (words.length >= 2 && getPlayerExact(words[0]) != null && playerVerb(onlinePlayer(words[0]), words)) {
            return;
        }
        dispatchCommand(console, text);
    }

    /** Verbs that stand in for what a player does in a client. */
    protected boolean playerVerb(CraftPlayer player, String[] words) {
        switch (words[1].toLowerCase()) {
            case "tp":
                if (words.length == 5) {
                    move(player, new Location(player.getWorld(), Double.parseDouble(words[2]),
                            Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                            player.getLocation().getYaw(), player.getLocation().getPitch()));
                    return true;
                }
                return false;
            case "hit":
                if (words.length == 3) {
                    Entity target = findEntity(words[2]);
                    if (target == null) {
                        console.sendMessage("No entity " + words[2]);
                    } else {
                        hit(player, target);
                    }
                    return true;
                }
                return false;
            case "click":
                if ((words.length == 3 || words.length == 4) && words[2].matches("\\d+")
                        && (words.length == 3 || words[3].matches("(?i)left|right|middle"))) {
                    click(player, Integer.parseInt(words[2]),
                            ClickType.valueOf(words.length == 4 ? words[3].toUpperCase() : "LEFT"));
                    return true;
                }
                return false;
            case "close":
                player.closeInventory();
                return true;
            case "place":
            case "break":
                if (words.length == 3 && Material.getMaterial(words[2].toUpperCase()) != null) {
                    block(player, Material.getMaterial(words[2].toUpperCase()), words[1].equalsIgnoreCase("place"));
                    return true;
                }
                return false;
            case "kill":
                if (words.length == 3) {
                    Entity target = findEntity(words[2]);
                    if (target instanceof LivingEntity) {
                        kill(player, (LivingEntity) target);
                    } else {
                        console.sendMessage("No living entity " + words[2]);
                    }
                    return true;
                }
                return false;
            case "give":
                if ((words.length == 3 || (words.length == 4 && words[3].matches("\\d+")))
                        && Material.getMaterial(words[2].toUpperCase()) != null) {
                    player.getInventory().addItem(new ItemStack(Material.getMaterial(words[2].toUpperCase()),
                            words.length == 4 ? Integer.parseInt(words[3]) : 1));
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private CraftPlayer onlinePlayer(String name) {
        CraftPlayer player = players.get(name.toLowerCase());
        if (player == null) {
            console.sendMessage("No player " + name + " online");
        }
        return player;
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    public void setOp(String name, boolean value) {
        if (value) {
            ops.add(name.toLowerCase());
        } else {
            ops.remove(name.toLowerCase());
        }
    }

    // ---- Server ----------------------------------------------------------------------------------------------

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public String getName() {
        // This is a fixed name; the real server reports its own implementation name here.
        return "Stand-in";
    }

    @Override
    public String getVersion() {
        return "git-Stand-in (MC: " + MINECRAFT_VERSION + ")";
    }

    @Override
    public String getBukkitVersion() {
        return MINECRAFT_VERSION + "-R0.1-SNAPSHOT";
    }

    @Override
    public SimplePluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public CraftConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Collection<CraftPlayer> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    @Override
    public CraftPlayer getPlayer(String name) {
        CraftPlayer exact = players.get(name.toLowerCase());
        if (exact != null) {
            return exact;
        }
        // This returns the first prefix match in join order. Among names starting with the text,
        // the real server picks the one whose length is closest to it. So there, "al" finds "alex"
        // before "alexander" whichever joined first.
        for (CraftPlayer player : players.values()) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())) {
                return player;
            }
        }
        return null;
    }

    @Override
    public CraftPlayer getPlayer(UUID id) {
        for (CraftPlayer player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public CraftPlayer getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    @Override
    public World getWorld(String name) {
        for (World world : worlds) {
            // Names must match exactly, case included; the real server looks worlds up
            // case-insensitively.
            if (world.getName().equals(name)) {
                return world;
            }
        }
        return null;
    }

    @Override
    public int broadcast(String message, String permission) {
        int count = 0;
        for (CraftPlayer player : getOnlinePlayers()) {
            if (player.hasPermission(permission)) {
                player.sendMessage(message);
                count++;
            }
        }
        console.sendMessage(message);
        return count;
    }

    @Override
    public int broadcastMessage(String message) {
        // Every online player gets the message, and the count is all of them. The real server
        // sends only to holders of the bukkit.broadcast.user permission and counts those.
        for (CraftPlayer player : getOnlinePlayers()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
        return players.size();
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] words = line.trim().split("\\s+");
        // Only plug-in commands and their aliases are known here. The real server also has
        // built-in commands, such as help, plugins and version, that reach this lookup.
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable e) {
            // An exception from the command is logged and reported to the sender, and the call
            // still returns true. The real server wraps it in a CommandException that reaches the
            // caller of dispatchCommand.
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in plugin "
                    + command.getPlugin().getDescription().getFullName(), e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    // ---- services, inventories, items ------------------------------------------------------------------------

    private final SimpleServicesManager servicesManager = new SimpleServicesManager();

    @Override
    public SimpleServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new CraftInventory(owner, size, title);
    }

    @Override
    public ItemFactory getItemFactory() {
        return CraftItemFactory.instance();
    }

    /** The player online under that name, or else one known only by name and offline id. */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        CraftPlayer online = getPlayerExact(name);
        return online != null ? online : new CraftOfflinePlayer(name);
    }

    // ---- inventories, blocks, deaths -------------------------------------------------------------------------

    /**
     * A click on a raw slot of the player's open view (the top inventory's slots first, then the player's storage
     * and hotbar). Unless a listener cancels it, a left or right click swaps the slot with the cursor, or piles the
     * cursor onto a stack of the same item.
     */
    public void click(CraftPlayer player, int rawSlot, ClickType type) {
        InventoryView view = player.getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
        pluginManager.callEvent(event);
        Inventory clicked = event.getClickedInventory();
        // A right click is treated like a left click below. In the real server, a right click
        // places one item from the cursor or picks up half the stack.
        if (event.isCancelled() || clicked == null || type == ClickType.MIDDLE) {
            return;
        }
        int slot = event.getSlot();
        ItemStack here = clicked.getItem(slot);
        ItemStack cursor = player.getItemOnCursor();
        if (here != null && cursor != null && here.isSimilar(cursor)) {
            // Stacks always top out at 64 here. The real server caps each item at its own maximum
            // stack size, such as 16 for ender pearls or 1 for tools.
            int moved = Math.min(cursor.getAmount(), 64 - here.getAmount());
            here.setAmount(here.getAmount() + moved);
            cursor.setAmount(cursor.getAmount() - moved);
            player.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
        } else {
            clicked.setItem(slot, cursor);
            player.setItemOnCursor(here);
        }
    }

    /** The player places or breaks a block of the kind where they stand. */
    public void block(CraftPlayer player, Material type, boolean place) {
        CraftBlock block = new CraftBlock(type, player.getLocation());
        pluginManager.callEvent(place ? new BlockPlaceEvent(block, player) : new BlockBreakEvent(block, player));
    }

    /** The player kills a player (who respawns at once) or a mob (which is gone). */
    public void kill(CraftPlayer killer, LivingEntity target) {
        ((CraftLivingEntity) target).setKiller(killer);
        target.setHealth(0);
        if (target instanceof CraftPlayer) {
            PlayerDeathEvent event = new PlayerDeathEvent((CraftPlayer) target, new ArrayList<>(),
                    target.getName() + " was slain by " + killer.getName());
            pluginManager.callEvent(event);
            if (event.getDeathMessage() != null) {
                broadcastMessage(event.getDeathMessage());
            }
            target.setHealth(target.getMaxHealth());
        } else {
            pluginManager.callEvent(new EntityDeathEvent(target, new ArrayList<>()));
            target.remove();
        }
    }
}
