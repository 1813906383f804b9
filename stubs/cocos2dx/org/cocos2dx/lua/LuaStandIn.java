// Stand-in for the Lua game (cocos2d-x Lua engine): the native bridge hands it each call; it prints and keeps them.
package org.cocos2dx.lua;

import java.util.ArrayList;
import java.util.List;

public final class LuaStandIn {
    /** One call of a Lua global function: its name, code and argument. */
    public static final class Call {
        public final String cmd;
        public final int code;
        public final String arg;

        Call(String cmd, int code, String arg) {
            this.cmd = cmd;
            this.code = code;
            this.arg = arg;
        }

        @Override
        public String toString() {
            return cmd + " " + code + " " + arg;
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    private LuaStandIn() {
    }

    // Called from the native library (native/cocos2dlua.c) for each GameHelper.nativeCallLuaFunc.
    static void onCall(String cmd, int code, String arg) {
        Call call = new Call(cmd, code, arg);
        System.out.println("lua <- " + call);
        synchronized (calls) {
            calls.add(call);
        }
    }

    /** The calls so far, oldest first. */
    public static List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
    }
}
