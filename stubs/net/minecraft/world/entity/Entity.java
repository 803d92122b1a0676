// Stand-in de Minecraft (net.minecraft.world.entity): cualquier entidad, lo que da CommandSourceStack.getEntity().
package net.minecraft.world.entity;

public abstract class Entity {}
