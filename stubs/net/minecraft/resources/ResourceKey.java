// Stand-in de Minecraft (net.minecraft.resources): la clave de un registro, aquí la de una dimensión.
package net.minecraft.resources;

public record ResourceKey(ResourceLocation location) {}
