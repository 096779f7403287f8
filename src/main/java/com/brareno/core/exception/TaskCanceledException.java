package com.brareno.core.exception;

/**
 * A task was cancelled before it gave a result.
 */
public class TaskCanceledException extends PPException {

	private static final long serialVersionUID = 1L;

	public TaskCanceledException() {
		super("task canceled");
	}
}
