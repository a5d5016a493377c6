package org.sytavik.wbpalmstar.widgetone.uex11324063.dto;

/**
 * Error body of a failed request: {"state":..,"message":..}.
 */
public class ErrorDTO {

	private String	message;

	public String getMessage() {
		return message;
	}

}
