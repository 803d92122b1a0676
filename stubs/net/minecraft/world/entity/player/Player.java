// Stand-in de Minecraft (net.minecraft.world.entity.player): un jugador, lo que dan los eventos de jugador.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {}
