/*
 * Declares an empty final class that holds an empty nested permission class.
 */
package com.syvarix.universalnewsfeed;

public final class Manifest {
    public static final class permission {
    }
}
