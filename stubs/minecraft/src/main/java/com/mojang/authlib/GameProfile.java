// Stand-in for Mojang's authlib GameProfile: a player's id and name.
package com.mojang.authlib;

import java.util.UUID;

/**
 * Unlike authlib's GameProfile, this stub keeps no property map, only the id and name.
 */
public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GameProfile other && java.util.Objects.equals(id, other.id) && java.util.Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "GameProfile{id=" + id + ", name=" + name + "}";
    }
}
