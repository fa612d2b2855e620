package com.ibm.aurora.visCoach.core;

public class VisCoachException extends Exception{

	private static final long serialVersionUID = 1L;

	private String _message;

	/**
	 * Get the Exception's message
	 */
	@Override
	public String getMessage() {
		return _message;
	}

    /**
     * Set the Exception's message
     */
	protected void setMessage(String message)
	{
		_message = message;
	}

}
