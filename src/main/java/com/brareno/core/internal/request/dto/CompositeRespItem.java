package com.brareno.core.internal.request.dto;

/**
 * Result of one sub-request of a composite request: its value, and whether it succeeded.
 */
public class CompositeRespItem<T> {

	private final T resultObject;

	private final boolean success;

	public CompositeRespItem(T resultObject, boolean success) {
		this.resultObject = resultObject;
		this.success = success;
	}

	/**
	 * The item of a parsed sub-result; a null result (a failed sub-request) gives a null value.
	 */
	public static <T> CompositeRespItem<T> create(JsonResult<T> result, boolean success) {
		return new CompositeRespItem<T>(result == null ? null : result.getValue(), success);
	}

	public T getResultObject() {
		return resultObject;
	}

	@Override
	public String toString() {
		return "CompositeRespItem [success=" + success + ", resultObject=" + resultObject + "]";
	}
}
