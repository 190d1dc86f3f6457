/*
 * The root object of the task file; its task list is filled from the task elements in file order.
 */
package com.galdario.quartz;

import java.util.ArrayList;
import java.util.List;

/**
 * TaskInfo.xml 的根：定时调度常规任务的任务列表
 */
public class TaskInfo {

	private List<Task> taskList = new ArrayList<Task>();

	public List<Task> getTaskList() {
		// A null field yields a fresh empty list that is not stored, so anything added to it is
		// lost.
		return taskList == null ? new ArrayList<Task>() : taskList;
	}
}
