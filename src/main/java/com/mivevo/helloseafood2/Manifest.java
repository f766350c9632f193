package com.mivevo.helloseafood2;

public final class Manifest {
    
    /**
     * Permissions declared in your application manifest as &lt;permission&gt;
     * elements, and implicitly as a result of requesting them with
     * &lt;uses-permission&gt;.
     */
    public static final class permission {
        /**
         * The GCM receive permission; its name is the application package plus
         * ".permission.C2D_MESSAGE".
         */
        public static final String C2D_MESSAGE="com.mivevo.helloseafood2.permission.C2D_MESSAGE";
    }
    
}
