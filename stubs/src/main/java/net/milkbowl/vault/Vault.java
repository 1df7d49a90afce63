// Stand-in for the Vault plug-in with an economy behind it: registers an in-memory Economy provider, serves
// %vault_eco_balance% (whole units) when PlaceholderAPI runs, and changes balances by the console commands
// `eco set NAME AMOUNT` and `eco take NAME AMOUNT`, as economy plug-ins have.
package net.milkbowl.vault;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
    private final MemoryEconomy economy = new MemoryEconomy();
    private PlaceholderExpansion expansion;

    @Override
    public void onEnable() {
        // Vault registers no Economy of its own and only bridges to an economy plug-in, but this
        // stub registers its in-memory economy itself at Normal priority.
        getServer().getServicesManager().register(Economy.class, economy, this, ServicePriority.Normal);
        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            expansion = new PlaceholderExpansion() {
                @Override
                public String getIdentifier() {
                    return "vault";
                }

                @Override
                public String getAuthor() {
                    return "stand-in";
                }

                @Override
                public String getVersion() {
                    return getDescription().getVersion();
                }

                @Override
                public String onRequest(OfflinePlayer player, String params) {
                    return player != null && params.equals("eco_balance")
                            ? String.valueOf((long) Math.floor(economy.getBalance(player))) : null;
                }
            };
            expansion.register();
        }
    }

    @Override
    public void onDisable() {
        if (expansion != null) {
            expansion.unregister();
        }
        getServer().getServicesManager().unregisterAll(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 3 || !(args[0].equalsIgnoreCase("set") || args[0].equalsIgnoreCase("take"))) {
            sender.sendMessage("Usage: /eco set|take <player> <amount>");
            return true;
        }
        double amount;
        try {
            amount = Double.parseDouble(args[2]);
        } catch (NumberFormatException e) {
            sender.sendMessage("Not a number: " + args[2]);
            return true;
        }
        OfflinePlayer player = Bukkit.getOfflinePlayer(args[1]);
        if (args[0].equalsIgnoreCase("set")) {
            economy.setBalance(player, amount);
        } else if (!economy.withdrawPlayer(player, amount).transactionSuccess()) {
            sender.sendMessage(player.getName() + " has not " + args[2]);
            return true;
        }
        sender.sendMessage("Balance of " + player.getName() + ": " + economy.getBalance(player));
        return true;
    }
}
