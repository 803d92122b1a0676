// Stand-in de Minecraft (net.minecraft.world.entity.player): las habilidades de vuelo de un jugador.
package net.minecraft.world.entity.player;

public final class Abilities {
    public boolean mayfly;
    public boolean flying;
    private float flyingSpeed = 0.05F;

    public float getFlyingSpeed() { return flyingSpeed; }

    public void setFlyingSpeed(float speed) { flyingSpeed = speed; }
}
