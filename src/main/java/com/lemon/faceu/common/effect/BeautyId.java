/*
 * Wraps a nullable selection id to test whether it means the default.
 */
package com.lemon.faceu.common.effect;

/**
 * A beauty selection id. The thin-face node 90001 is the default selection; no selection (null or
 * -1) counts as default too.
 */
public class BeautyId {

    public static final long DEFAULT_ID = 90001L;

    private final Long id;

    private BeautyId(Long id) {
        this.id = id;
    }

    public static BeautyId of(Long id) {
        return new BeautyId(id);
    }

    public boolean isDefault() {
        // Unboxing compares values, and the null check comes first so it cannot throw; for
        // example, of(90001L) and of(-1L) are default and of(5L) is not.
        return id == null || id == -1L || id == DEFAULT_ID;
    }
}
