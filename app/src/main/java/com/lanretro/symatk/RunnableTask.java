package com.lanretro.symatk;

/**
 * Base task for TaskExecutor: run() calls onStart, doTask and onFinish in that order on the same
 * thread, and subclasses override those hooks.
 */
class RunnableTask implements Comparable<RunnableTask>, Runnable{
	public enum TaskCategory { SingleTask, BatchTask}
	
	public static final int LOW_PRIORITY = 0;
	public static final int MEDIUM_PRIORITY = 8;
	public static final int HIGH_PRIORITY = 16;
	private TaskCategory category = TaskCategory.BatchTask;
	private int priority = LOW_PRIORITY;
	
	@Override
	public int compareTo(RunnableTask another) {
		// Ordering follows priority, ascending; the values stay between 0 and 16, so the
		// subtraction cannot overflow.
		return (this.priority-another.priority);
	}

	public RunnableTask(TaskCategory cat){
		category = cat;
	}
	
	protected void doTask(){
		//TODO Override, implement actual work here
	}
	
	@Override
	public boolean equals(Object o){
		// Any instance of this runtime class (or a subclass) counts as equal, whatever its
		// priority or category.
		return this.getClass().isInstance(o);
	}

	public int getPriority() {
		return priority;
	}
	
	public TaskCategory getType(){
		return category;
	}
	
	public void onCancel(){
		//TODO override, when cancels
	}

	protected void onFinish() {
		//TODO override, to be called when doTask is finished.
	}

	protected void onStart() {
		//TODO override, to be called prior to doTask.
	}

	@Override
	public void run() {
		onStart();
		doTask();
		onFinish();
	}
	
	public void setPriority(int p){
		this.priority = p;
	}
}
