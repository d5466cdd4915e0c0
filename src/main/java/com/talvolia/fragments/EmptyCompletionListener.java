package com.talvolia.fragments;

import com.mivaren.context.CompletionListener;

/**
 * For calls whose outcome is not needed. Success and failure are both dropped.
 */
public final class EmptyCompletionListener implements CompletionListener {

	@Override
	public void OnSuccess() {
		// We do nothing
	}

	@Override
	public void OnFail(int code, String errorMessage) {
		// We do nothing
	}

}
