package scheduler;

import io.reactivex.Scheduler;

/**
 * The schedulers a view model subscribes on (io) and observes on (ui).
 */
public interface SchedulerProvider {
    Scheduler io();

    Scheduler ui();
}
