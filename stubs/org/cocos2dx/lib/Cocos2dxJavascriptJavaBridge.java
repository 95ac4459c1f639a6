package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos engine's JavaScript bridge: hands each script to the JS side, which here
 * is the start command or a test.
 */
public class Cocos2dxJavascriptJavaBridge {
    public interface JsSide {
        void evalString(String script);
    }

    public static volatile JsSide jsSide = System.out::println;

    public static int evalString(String script) {
        jsSide.evalString(script);
        return 0;
    }
}
