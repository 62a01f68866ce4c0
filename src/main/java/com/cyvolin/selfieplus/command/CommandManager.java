/*
 * Keeps a table of named developer commands and runs one from a typed line: the first word picks
 * the command and the rest of the line, if any, is its argument. init fills the table, so execute
 * finds nothing before init has run. Table access is locked on the class, while the command itself
 * runs outside the lock.
 */
package com.cyvolin.selfieplus.command;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.util.AssistHelper;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Developer commands, typed as "name value": init registers the built-in ones, execute runs one.
 * "log_to_logcat true|false" sets the debug preference the next launch reads;
 * "developer_mode 1|0" shows or hides the developer entry in the settings.
 */
public class CommandManager {

    public interface Command {
        void run(String arg);
    }

    private static final Map<String, Command> commands = new HashMap<>();

    public static synchronized void init() {
        commands.put("log_to_logcat", new Command() {
            @Override
            public void run(String arg) {
                AssistHelper.setPref(GlobalEnv.getInstance().getContext(), "beauty_pref_log_to_logcat", arg);
            }
        });
        commands.put("developer_mode", new Command() {
            @Override
            public void run(String arg) {
                // Any argument other than exactly "1", the empty one included, stores 0.
                GlobalEnv.getInstance().getPreferences().setInt("developer_mode", "1".equals(arg) ? 1 : 0);
            }
        });
    }

    /** @return false when the line names no command */
    public static boolean execute(String line) {
        if (line == null) {
            return false;
        }
        // Splits at the first run of blanks only, so "developer_mode 1" gives the name
        // "developer_mode" and the argument "1", and an argument may itself hold spaces. An empty
        // line gives the name "", which matches no command.
        String[] parts = line.trim().split("\\s+", 2);
        Command command;
        synchronized (CommandManager.class) {
            command = commands.get(parts[0]);
        }
        if (command == null) {
            Logger.w("CommandManager", "unknown command %s", parts[0]);
            return false;
        }
        // A command typed without a value gets the empty string, never null.
        command.run(parts.length > 1 ? parts[1] : "");
        return true;
    }
}
