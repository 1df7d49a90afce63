/*
 * Builds a confirm-or-cancel menu for buying a clan level and handles clicks in it. The
 * constructor lays out the configured decor plus the buy and cancel items, tagging the buy item
 * with the offered level's exp. onInventoryClick later reads that tag back to learn which level
 * was offered. Clan lookups and the purchase run on an async task, which hands inventory opening,
 * closing and console commands back to the main thread.
 */
package drasano.inventory;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Config;
import drasano.configuration.MenuBuy;
import drasano.configuration.Messages;
import drasano.objects.Level;
import drasano.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class BuyHolder implements InventoryHolder {

	private final Inventory inventory;
	/**
	 * NBT key under which the buy item stores the offered level's exp as decimal text.
	 */
	public static final String BUY_ITEM_TAG = "clans_getBuyItem()";
	
	public BuyHolder(Level level) {
		inventory = Bukkit.createInventory(this, MenuBuy.getSize(), MenuBuy.getName());
		// Decor stacks are cloned so the menu never holds the same ItemStack objects as the
		// MenuBuy decor map.
		for (Map.Entry<Integer, ItemStack> decor : MenuBuy.getDecor().entrySet())
			inventory.setItem(decor.getKey(), decor.getValue().clone());

		if(MenuBuy.getBuyItem() != null) {
			ItemStack item = new ItemStack(MenuBuy.getBuyItem().getMaterial(), MenuBuy.getBuyItem().getAmount());
			ItemMeta meta = item.getItemMeta();
			// HIDE_ENCHANTS hides the enchantment, so the buy item shows only the enchant glint.
			meta.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
			meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_DYE, ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_POTION_EFFECTS);
			// Both {level} and {price} are filled in. For example, a level 3 costing 5000 turns
			// "Buy {level} for {price}" into "Buy 3 for 5000".
			meta.setDisplayName(MenuBuy.getBuyItem().getName().replace("{level}", String.valueOf(level.getLevel())).replace("{price}", String.valueOf(level.getBuy_price())));
			List<String> lore = new ArrayList<>();
			for (String lores : MenuBuy.getBuyItem().getLore()) {
				lore.add(lores.replace("{level}", String.valueOf(level.getLevel())).replace("{price}", String.valueOf(level.getBuy_price())));
			}
			meta.setLore(lore);
			item.setItemMeta(meta);
			// the buy item carries the level's exp in its NBT tag
			Utils.addItemNBT(item, BUY_ITEM_TAG, String.valueOf(level.getExp()));

			inventory.setItem(MenuBuy.getBuyItem().getSlot(), item);
		}
		if(MenuBuy.getCancelItem() != null) {
			ItemStack item = new ItemStack(MenuBuy.getCancelItem().getMaterial(), MenuBuy.getCancelItem().getAmount());
			ItemMeta meta = item.getItemMeta();
			meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_DYE, ItemFlag.HIDE_POTION_EFFECTS);
			// Only {level} is substituted here, so a {price} placeholder in the cancel item's name
			// or lore stays literal.
			meta.setDisplayName(MenuBuy.getCancelItem().getName().replace("{level}", String.valueOf(level.getLevel())));
			List<String> lore = new ArrayList<>();
			for (String lores : MenuBuy.getCancelItem().getLore()) {
				lore.add(lores.replace("{level}", String.valueOf(level.getLevel())));
			}
			meta.setLore(lore);
			item.setItemMeta(meta);
			
			inventory.setItem(MenuBuy.getCancelItem().getSlot(), item);
		}	
	}
	
	@Override
	public Inventory getInventory() {
		return inventory;
	}
	
	public void onInventoryClick(InventoryClickEvent event) {
	    int slot = event.getSlot();
	    // The click is cancelled before the inventory check, so clicks anywhere in the open view,
	    // including the player's own inventory, move no items.
	    event.setCancelled(true);
	    
	    Player player = (Player) event.getWhoClicked();
	    if (event.getClickedInventory() == null || event.getClickedInventory() != inventory)
	      return; 
	    if (slot == MenuBuy.getCancelItem().getSlot()) {
	    	// Cancel reopens the UpgradeHolder menu for the player's clan, or just closes this one
	    	// if the player has no clan.
	    	Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
	    		Clan clan = ClanManager.getClanPlayer(player);
    			if(clan == null) {
    				Bukkit.getScheduler().runTask(Clans.getInstance(), ()-> player.closeInventory());
    				return;
    			}
    	  		Inventory inv = new UpgradeHolder(clan.getClan_name()).getInventory();
    	  		Bukkit.getScheduler().runTask(Clans.getInstance(), ()-> player.openInventory(inv));
	    	});
	    }
	    else if(slot == MenuBuy.getBuyItem().getSlot()) {
	    	Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
	    		// Reads the stack back from this inventory and stops unless it still carries the
	    		// buy tag.
	    		ItemStack item = inventory.getItem(slot);
	    		if(item == null || item.getType().isAir())
	    			return;
	  	        if(!Utils.hasItemNBT(item, BUY_ITEM_TAG))
	  	        	return;
	  	        String item_level_int = Utils.getItemNBTValue(item, BUY_ITEM_TAG);
	  	        Level item_level = Utils.getClanLevel(Long.parseLong(item_level_int));
	  	        // The balance comes from the configured placeholder and must resolve to plain
	  	        // integer text. Otherwise parseLong throws and the task ends with nothing bought.
	  	        long balance = Long.parseLong(PlaceholderAPI.setPlaceholders(player, Config.money_placeholder));

	  	        // With too little money, the player goes back to the upgrade menu, or the menu
	  	        // closes if there is no clan. Then the no-money messages and sound play.
	  	        if(balance < item_level.getBuy_price()) {
	  	        	Clan clan = ClanManager.getClanPlayer(player);
	  	        	if(clan == null) {
	  	        		Bukkit.getScheduler().runTask(Clans.getInstance(), ()-> player.closeInventory());
	  	        	} else {
	  	        		Inventory inv = new UpgradeHolder(clan.getClan_name()).getInventory();
	  	        		Bukkit.getScheduler().runTask(Clans.getInstance(), ()-> player.openInventory(inv));
	  	        	}
	  	        	for(String send : Messages.no_money)
	  		        	player.sendMessage(send);
	  	        	player.playSound(player.getLocation(), Config.sounds_no_money.getSound(), Config.sounds_no_money.getVolume(), Config.sounds_no_money.getPitch());
	  	        	return;
	  	        }
	  	        Clan clan = ClanManager.getClanPlayer(player);
	  			if(clan == null) {
	  				Bukkit.getScheduler().runTask(Clans.getInstance(), ()-> player.closeInventory());
	  				return;
	  			}
	  			Level clan_level = Utils.getClanLevel(clan.getExp());
	  			// Only a level above the clan's current one is applied. An equal or lower level
	  			// does nothing and leaves this menu open.
	  			if(item_level.getLevel() > clan_level.getLevel()) {
	  				clan.setExp(item_level.getExp(), true);
	  				Inventory inv = new UpgradeHolder(clan.getClan_name()).getInventory();
		  			Bukkit.getScheduler().runTask(Clans.getInstance(), ()-> {
		  				player.openInventory(inv);
			  			// Each configured take-money command runs as the console with {player} and
			  			// {amount} replaced, after the clan's exp has already been set.
			  			for(String perform : Config.take_money_commands)
			  				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), perform
			  		  				.replace("{player}", player.getName())
			  		  				.replace("{amount}", String.valueOf(item_level.getBuy_price())));
		  			});
		  			for(String send : Messages.menus_success_buy)
			        	player.sendMessage(send);
	  			}
	    	});
	    }
	}
}
