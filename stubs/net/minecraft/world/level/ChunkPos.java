// Stand-in de Minecraft (net.minecraft.world.level): la posición de un chunk.
package net.minecraft.world.level;

public final class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    @Override
    public String toString() { return "[" + x + ", " + z + "]"; }
}
