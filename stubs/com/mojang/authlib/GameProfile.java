// Stand-in de authlib (com.mojang.authlib): el perfil de un jugador, solo su nombre.
package com.mojang.authlib;

public final class GameProfile {
    private final String name;

    public GameProfile(String name) { this.name = name; }

    public String getName() { return name; }
}
