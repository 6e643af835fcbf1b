package com.fenreren.product;

public class ProgressIndicator {
	/**
	 * the sub task that is currently done
	 */
	public ProgressTask currentTask;
	
	/**
	 * The default indicator assumes 1 task to be done
	 */
	public ProgressIndicator() {
		this(1);
	}
	
	public ProgressIndicator(int nbSubTasks) {
		ProgressTask firstTask = new ProgressTask(null);
		firstTask.setNbSubTasks(nbSubTasks);
		currentTask = firstTask;
	}

	
	/**
	 * This resets also the state of the current indicator
	 */
	public final void setNbSubTasks(int nbSubTasks) {
		// Moves down one level: the task returned by currentSubTask becomes currentTask and takes
		// the new count.
		currentTask = currentTask.currentSubTask();
		currentTask.setNbSubTasks(nbSubTasks);
	}
	
	public void subTaskDone() {
		ProgressTask task = currentTask;
		// A finished task hands control back to its parent, which then advances. The assert
		// expects the top task never to finish here.
		if(task.done()) {
			assert task.parent != null;
			currentTask = task.parent;
		}
		
		currentTask.nextCurrentTask();
	}
	
	public int currentPercentDone() {
		return currentTask.currentPercentDone();
	}

}
