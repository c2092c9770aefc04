/*
 * Groups shared constants in inner classes: a key named programs, direction codes that
 * DPadNavigator passes to fragments, and font file paths.
 */
package org.bitbucket.talbebex.talbebex.utils;

public class Constants {
    public class Path{
        public static final String SERIALIZABLE_PROGRAMS = "programs";
    }

    public class Direction{
        /**
         * The values only need to be distinct. DPadNavigator passes them to the shown fragment's
         * onDirectionKey.
         */
        public static final int UP = 1;
        public static final int DOWN = 2;
        public static final int LEFT = 3;
        public static final int RIGHT = 4;
    }

    public class Font{
        public static final String ARIAL = "fonts/Arial.ttf";
        public static final String ROBOTO_CONDENSED_LIGHT = "fonts/RobotoCondensed-Light.ttf";
        public static final String ROBOTO_CONDENSED = "fonts/RobotoCondensed-Regular.ttf";
        public static final String ROBOTO_LIGHT = "fonts/Roboto-Light.ttf";
        public static final String ROBOTO = "fonts/Roboto-Regular.ttf";
        public static final String ROBOTO_BOLD = "fonts/Roboto-Bold.ttf";
    }

}
