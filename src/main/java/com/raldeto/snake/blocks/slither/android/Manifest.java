/*
 * Holds one app-specific permission name as a constant string for reference.
 */
package com.raldeto.snake.blocks.slither.android;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.raldeto.snake.blocks.slither.android.permission.C2D_MESSAGE";
    }

}
