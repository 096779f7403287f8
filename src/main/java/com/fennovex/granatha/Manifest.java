package com.fennovex.granatha;

/**
 * Holds a permission name string built on the package name com.fennovex.granatha.
 */
public final class Manifest {

     public static final class permission {
         public static final String C2D_MESSAGE="com.fennovex.granatha.permission.C2D_MESSAGE";
     }
 }
