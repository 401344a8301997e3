/*
 * An empty package-private abstract class with no members or behavior.
 */
package app.executor;

abstract class ExecutorBase {}
