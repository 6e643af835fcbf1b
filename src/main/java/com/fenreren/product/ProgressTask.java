package com.fenreren.product;

/**
 * A tree of tasks in which each node counts how many of its sub tasks are done.
 */
class ProgressTask {
	public ProgressTask parent;
	
	/**
	 * The sub tasks of this task
	 */
	public ProgressTask[] subTasks;
	
	/**
	 * The index of the sub task that is performed
 	 */
	public int currentTaskPtr;
	
	public ProgressTask(ProgressTask parent) {
		this.parent = parent;
		subTasks = new ProgressTask[0];
	}
	
	/**
	 * Forces the indicator to this total number of tasks
	 * even if it is already initialized.
	 */
	public void setNbSubTasks(int nbSubTasks) {
		// This replaces the existing sub tasks with fresh ones whose progress is zero.
		ProgressTask[] subTasks = new ProgressTask[nbSubTasks];
		for(int i=nbSubTasks;--i>=0;){
			subTasks[i] = new ProgressTask(this);
		}
		this.subTasks = subTasks;
	}
	
	/**
	 * moves to the next sub task
	 */
	public void nextCurrentTask() {
		currentTaskPtr++;
	}
	
	/**
	 * the percentage is calculated regarding the totality
	 * of the sub-tree below this node.
	 */
	public int currentPercentDone() {
		return computePercentDone(0,1);
	}

	private int computePercentDone(int previousTasksDone, int previousTotalTasks) {
		// The counts are scaled by each ancestor's number of sub tasks. For example, with 1 of 2
		// done in the current child and 1 of 4 done at the root, the result is (1 + 2*1)/(2*4) =
		// 3/8, giving 37%.
		int tasksDone = (previousTasksDone + previousTotalTasks * currentTaskPtr);
		int totalTasks = previousTotalTasks * subTasks.length;
		if(parent == null) return tasksDone*100/totalTasks;
		else return parent.computePercentDone(tasksDone, totalTasks);
	}
	
	public ProgressTask currentSubTask() {
		return subTasks[currentTaskPtr];
	}
	
	public boolean done() {
		return currentTaskPtr == subTasks.length;
	}
}
