/*
 * Routes log calls through one forwarding tree, which passes each message and its arguments to
 * every Tree in the current trees array. The static verbose, info and warn methods, and the tree
 * returned by tag, all use that forwarder. The trees array starts empty, so with no trees every
 * call does nothing.
 */
package log;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"ConstantConditions", "unused"}) public final class Logger {

  // Shared zero-length starting value for trees, so the forwarding loops run zero times instead of
  // meeting null.
  private static final Tree[] EMPTY_TREES = new Tree[0];

  private static final List<Tree> FOREST = new ArrayList<>();
  // Volatile so that a newly assigned array is seen by the next read on any thread.
  static volatile Tree[] trees = EMPTY_TREES;

  /**
   * A tree that forwards every call to all installed trees.
   */
  private static final Tree forest = new Tree() {
    @Override
    public void debug(String message, Object... args) {
      // Reading the field once keeps the whole loop on one array even if trees is reassigned
      // meanwhile.
      Tree[] forestAsArray = trees;
      for (Tree tree : forestAsArray) {
        tree.debug(message, args);
      }
    }

    @Override
    public void info(String message, Object... args) {
      Tree[] forestAsArray = trees;
      for (Tree tree : forestAsArray) {
        tree.info(message, args);
      }
    }
    @Override
    public void warn(String message, Object... args) {
      Tree[] forestAsArray = trees;
      for (Tree tree : forestAsArray) {
        tree.warn(message, args);
      }
    }

    @Override
    public void verbose(String message, Object... args) {
      Tree[] forestAsArray = trees;
      for (Tree tree : forestAsArray) {
        tree.verbose(message, args);
      }
    }
    @Override
    public void error(String message, Object... args) {
      Tree[] forestAsArray = trees;
      for (Tree tree : forestAsArray) {
        tree.error(message, args);
      }
    }
  };

  /** Sets the tag on every installed tree and returns the forwarding tree. */
  public static Tree tag(String tag) {
    Tree[] forestAsArray = trees;
    for (Tree tree : forestAsArray) {
      // The tag goes into a ThreadLocal, so only the calling thread's tag changes on each tree.
      tree.currentTag.set(tag);
    }
    return forest;
  }

  public static void verbose(String message, Object... args) {
    forest.verbose(message, args);
  }

  public static void info(String message, Object... args) {
    forest.info(message, args);
  }

  public static void warn(String message, Object... args) {
    forest.warn(message, args);
  }

  /**
   * Base class for a log destination; the tag set through {@link Logger#tag(String)} is kept per thread.
   */
  public abstract static class Tree {
    final ThreadLocal<String> currentTag = new ThreadLocal<>();


    public abstract void verbose(String message, Object... args);


    public abstract void debug(String message, Object... args) ;


    public abstract void info(String message, Object... args);


    public abstract void warn(String message, Object... args);


    public abstract void error(String message, Object... args);

  }
}
