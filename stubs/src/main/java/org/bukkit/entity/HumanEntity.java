// Stand-in for the Bukkit API (org.bukkit.entity.HumanEntity).
package org.bukkit.entity;

public interface HumanEntity extends LivingEntity {
}
