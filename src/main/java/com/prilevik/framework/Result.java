/*
 * Carries an operation's outcome as a success flag, an integer code and a message, with
 * constructors that can format the message from printf-style arguments.
 */
package com.prilevik.framework;

public class Result
{
	private boolean isSuccessed = false;
	
	private int code = 0;
	
	private String message = "";
	
	public Result()
	{
		this.isSuccessed = false;
		this.code = 0;
		this.message = "";
	}

	public Result(boolean isSuccessed, int code, String message,
			Object... args)
	{
		this.isSuccessed = isSuccessed;
		// A success always stores code 1 whatever was passed, so new Result(true, 5, "ok") reports
		// getCode() 1.
		this.code = isSuccessed ? 1 : code;

		if (args.length <= 0)
		{
			this.message = message;
		} else
		{
			// Formatting runs only when arguments exist and the message is non-empty: "Can't find
			// the %s file!" with "a.xml" gives "Can't find the a.xml file!".
			this.message = message.equals("") ? "" : String.format(
					message, args);
		}
	}

	public Result(boolean isSuccessed, String message,
			Object... args)
	{
		this.isSuccessed = isSuccessed;
		this.code = isSuccessed ? 1 : 0;

		if (args.length <= 0)
		{
			this.message = message;
		} else
		{
			this.message = message.equals("") ? "" : String.format(
					message, args);
		}
	}

	public boolean getIsSuccessed()
	{
		return isSuccessed;
	}

	public void setIsSuccessed(boolean value)
	{
		isSuccessed = value;
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(int value)
	{
		code = value;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String value)
	{
		message = value;
	}

	public String ToString()
	{
		
		return String.format("RESULT:[{0}]{1}:{2}", isSuccessed ? "O" : "X",
				code, message);
	}
}
