// Stand-in de Minecraft (net.minecraft.world.entity): una entidad viva, lo que da LivingFallEvent.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {}
