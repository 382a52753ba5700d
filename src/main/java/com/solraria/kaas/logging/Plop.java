package com.solraria.kaas.logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's log: every line goes to each planted tree whose level it reaches, and the tree hands it
 * to its Logger.
 */
public final class Plop {

    public enum Level { VERBOSE, DEBUG, WARN }

    public static class Tree {
        private final Level level;
        private final Logger logger;

        public Tree(Level level, Logger logger) {
            this.level = level;
            this.logger = logger;
        }

        void log(Level lineLevel, String tag, String format, Object... args) {
            if (lineLevel.compareTo(level) < 0) return;
            // Plop writes lines at these two levels
            if (lineLevel == Level.DEBUG) logger.d(tag, format, args);
            else logger.w(tag, format, args);
        }
    }

    private static final List<Tree> forest = new CopyOnWriteArrayList<>();

    public static void plant(Tree tree) {
        forest.add(tree);
    }

    public static void d(String tag, String format, Object... args) {
        log(Level.DEBUG, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(Level.WARN, tag, format, args);
    }

    private static void log(Level level, String tag, String format, Object... args) {
        for (Tree tree : forest) tree.log(level, tag, format, args);
    }
}
