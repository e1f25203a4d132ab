/*
 * A repeating job: run does one round, and getPeriod gives the wait before the next one.
 */
package com.vellalia.base.task;

public interface ITask {
    void run();

    long getPeriod();
}
