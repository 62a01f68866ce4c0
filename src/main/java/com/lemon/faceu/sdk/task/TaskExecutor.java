package com.lemon.faceu.sdk.task;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs named tasks on background threads, one serial queue per {@link TaskType}.
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final Map<TaskType, ExecutorService> queues = new EnumMap<>(TaskType.class);

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /** Runs the task on the BACKGROUND queue. */
    public static void runInBackground(Runnable task, String name) {
        getInstance().execute(task, name, TaskType.BACKGROUND);
    }

    public void execute(final Runnable task, final String name, TaskType type) {
        queueOf(type).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Logger.e("TaskExecutor", "task " + name + " failed", e);
                }
            }
        });
    }

    private synchronized ExecutorService queueOf(final TaskType type) {
        ExecutorService queue = queues.get(type);
        if (queue == null) {
            queue = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "task-" + type.name().toLowerCase());
                    t.setDaemon(true);
                    return t;
                }
            });
            queues.put(type, queue);
        }
        return queue;
    }
}
