/*
 * One rank read from ranks.toml, with its speed stored as float.
 */
package com.welvilio.flyregion;

record RankDefinition(
        String id,
        String displayName,
        String permission,
        int priority,
        boolean enabled,
        float flightSpeed) {}
