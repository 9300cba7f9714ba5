/*
 * Holds a cipher type code and a key array for SecurityUtil. A type of 0 turns encryption off, and
 * the no-argument constructor builds exactly that disabled policy.
 */
package com.quaralia.core.util.security;

/**
 * 安全策略：加密类型(0为不加密)与密钥
 */
public class SecurityParam {

    private final int type;
    private final String[] keys;

    public SecurityParam() {
        this(0, null);
    }

    public SecurityParam(int type, String[] keys) {
        this.type = type;
        // A null key array becomes an empty one, so callers can read getKeys().length without a
        // null check.
        this.keys = keys == null ? new String[0] : keys;
    }

    public boolean isSecurityEnable() {
        return type != 0;
    }

    public int getType() {
        return type;
    }

    public String[] getKeys() {
        return keys;
    }
}
