package com.fenreren.product;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ProgressIndicatorTest
{
	@Test
	void percentDoneAcrossNestedSubTasks()
	{
		ProgressIndicator progress = new ProgressIndicator(2);
		assertEquals(0, progress.currentPercentDone());
		progress.setNbSubTasks(4);              // first half in 4 steps
		progress.subTaskDone();
		// One of 4 steps in the first half is 50 / 4 = 12.5, truncated to 12.
		assertEquals(12, progress.currentPercentDone());
		for (int i = 0; i<3; i++) progress.subTaskDone();
		assertEquals(50, progress.currentPercentDone());
		progress.subTaskDone();                 // back to the top: its first task is done
		// Ending the sub-tasks counts the first top task once, so the value stays at 50.
		assertEquals(50, progress.currentPercentDone());
		progress.setNbSubTasks(2);              // second half in 2 steps
		progress.subTaskDone();
		assertEquals(75, progress.currentPercentDone());
		progress.setNbSubTasks(2);              // its last step in 2 steps
		progress.subTaskDone();
		// 75 + 25 / 2 = 87.5, truncated to 87.
		assertEquals(87, progress.currentPercentDone());
		progress.subTaskDone();
		assertEquals(100, progress.currentPercentDone());
	}
}
